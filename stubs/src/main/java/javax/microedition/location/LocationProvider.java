// Stand-in for the JSR-179 (Location API) javax.microedition.location.LocationProvider, which
// MicroEmulator 2.0.4 lacks. The GPS it gives replays the track file named by the system
// property "location.track": one "latitude longitude [course speed]" line a second, in degrees,
// degrees and metres a second, over and over. Without that file there is no provider.
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {
    public static final int AVAILABLE = 1;

    private final List<double[]> track;
    private LocationListener listener;
    private Thread replay;

    private LocationProvider(List<double[]> track) {
        this.track = track;
    }

    /**
     * The Criteria is ignored, where JSR-179 matches it against its providers and returns null
     * when none fits.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String file = System.getProperty("location.track");
        if (file == null) {
            throw new LocationException("no track file set in location.track");
        }
        List<double[]> track = new ArrayList<double[]>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts[0].startsWith("#")) {
                    continue;
                }
                double[] point = new double[4];
                for (int i = 0; i < parts.length && i < 4; i++) {
                    point[i] = Double.parseDouble(parts[i]);
                }
                track.add(point);
            }
        } catch (IOException e) {
            throw new LocationException(e.toString());
        }
        return new LocationProvider(track);
    }

    /**
     * Interval, timeout and maxAge are ignored, which JSR-179 honours: reports always come about
     * one a second.
     */
    public synchronized void setLocationListener(LocationListener l, int interval, int timeout,
            int maxAge) {
        listener = l;
        if (l != null && replay == null && !track.isEmpty()) {
            replay = new Thread(this::replay, "location-track");
            replay.setDaemon(true);
            replay.start();
        }
    }

    /**
     * This only ends the replay, where JSR-179's reset aborts pending location requests.
     */
    public void reset() {
        Thread t = replay;
        replay = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void replay() {
        int i = 0;
        while (replay == Thread.currentThread()) {
            double[] p = track.get(i++ % track.size());
            LocationListener l = listener;
            if (l != null) {
                l.locationUpdated(this, new Location(new QualifiedCoordinates(p[0], p[1], 0f, 10f, 10f),
                        (float) p[2], (float) p[3]));
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
