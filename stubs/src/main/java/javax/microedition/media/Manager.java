/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (microemu-midp), which it
 * shadows: stubs come before microemu-midp on the classpath. That Manager makes no video player
 * (it answers null for video types), and its MIDI and sampled players fail on a machine with no
 * sound device. Here a video type gets a TimedPlayer with a VideoControl that plays for the
 * clip's length without drawing frames; audio goes to MicroEmulator's own players as before,
 * and when one of them can't open the host's sound device, to a silent TimedPlayer that plays
 * for the data's length. A capture:// locator (the camera) gets a video TimedPlayer too. Every
 * public member of the original is kept.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /** Length given to data whose own length can't be read, in microseconds. */
    private static final long DEFAULT_DURATION = 3000000L;

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // The camera: a viewfinder that runs until it is stopped (an hour at most), drawing no frames.
        // A phone whose supports.video.capture property is "false" has none.
        if (locator.startsWith("capture://") && !"false".equals(System.getProperty("supports.video.capture"))) {
            Player player = new TimedPlayer("video/x-camera", 3600000000L, true);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        boolean sampled = type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg");
        boolean midi = type.equals("audio/midi");
        if (!sampled && !midi && !type.startsWith("video/")) {
            return null;
        }
        byte[] data = readAll(stream);
        Player player = null;
        if (sampled) {
            SampledAudioPlayer host = new SampledAudioPlayer();
            if (opens(() -> host.open(new ByteArrayInputStream(data), type))) {
                player = host;
            }
        } else if (midi) {
            MidiAudioPlayer host = new MidiAudioPlayer();
            if (opens(() -> host.open(new ByteArrayInputStream(data), type))) {
                player = host;
            }
        }
        if (player == null) {
            long duration = midi ? midiDuration(data) : sampled ? sampledDuration(data) : -1;
            if (duration < 0 && !midi && !sampled) {
                duration = mp4Duration(data);
            }
            player = new TimedPlayer(type, duration < 0 ? DEFAULT_DURATION : duration, !midi && !sampled);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    private interface Opening {
        boolean open() throws Exception;
    }

    /** True when MicroEmulator's player got hold of the host's sound device. */
    private static boolean opens(Opening opening) {
        try {
            return opening.open();
        } catch (Exception e) {
            return false;
        }
    }

    private static long midiDuration(byte[] data) {
        try {
            return MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
        } catch (Exception e) {
            return -1;
        }
    }

    private static long sampledDuration(byte[] data) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            if (format.getFrameLength() < 0) {
                return -1;
            }
            return (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The movie's length from the MP4 header (the mvhd box inside moov); -1 without one. */
    private static long mp4Duration(byte[] data) {
        try {
            int end = data.length;
            for (int at = 0; at + 8 <= end; ) {
                long size = uint32(data, at);
                String box = new String(data, at + 4, 4, StandardCharsets.ISO_8859_1);
                int header = 8;
                if (size == 1) {
                    size = uint32(data, at + 8) << 32 | uint32(data, at + 12);
                    header = 16;
                } else if (size == 0) {
                    size = end - at;
                }
                if (size < header) {
                    return -1;
                }
                if (box.equals("moov")) {
                    end = (int) Math.min(end, at + size);
                    at += header;
                } else if (box.equals("mvhd")) {
                    int fields = at + header + 4;
                    boolean wide = data[at + header] == 1;
                    long scale = uint32(data, fields + (wide ? 16 : 8));
                    long duration = wide ? uint32(data, fields + 20) << 32 | uint32(data, fields + 24)
                            : uint32(data, fields + 12);
                    return scale > 0 ? duration * 1000000L / scale : -1;
                } else {
                    at += size;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // a header cut short states no length
        }
        return -1;
    }

    private static long uint32(byte[] data, int at) {
        return (data[at] & 0xffL) << 24 | (data[at + 1] & 0xffL) << 16 | (data[at + 2] & 0xffL) << 8 | data[at + 3] & 0xffL;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
