/*
 * Stand-in for a JSR-135 video player, and for MicroEmulator's audio players where the host has
 * no sound device (made by the stand-in Manager). It "plays" for the length it is given, drawing
 * no frames and making no sound, and posts the PlayerListener events in order on its own thread:
 * STARTED, then END_OF_MEDIA at the end or STOPPED on stop(), CLOSED last. Its VolumeControl
 * keeps level and mute; its VideoControl (video types only) keeps the display location, size and
 * visibility it is given, and gives a generated picture as the camera's snapshot.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import org.microemu.MIDletBridge;

final class TimedPlayer implements Player {
    private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";

    private final String type;
    private final long duration;
    private final Vector<PlayerListener> listeners = new Vector<>();
    private final ScheduledThreadPoolExecutor events;
    private final Volume volume = new Volume();
    private final Video video;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int loopsLeft;
    /** The media time while not started, or the one at startedAt while started. */
    private long mediaTime;
    private long startedAt;
    /** Counts every start, seek and stop, so that a superseded end of media is dropped. */
    private int run;

    TimedPlayer(String type, long duration, boolean isVideo) {
        this.type = type;
        this.duration = duration;
        this.video = isVideo ? new Video() : null;
        events = new ScheduledThreadPoolExecutor(1, task -> {
            Thread thread = new Thread(task, "player events");
            thread.setDaemon(true);
            return thread;
        });
        events.setKeepAliveTime(1, TimeUnit.SECONDS);
        events.allowCoreThreadTimeOut(true);
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        loopsLeft = loopCount;
        startedAt = System.nanoTime();
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
        scheduleEnd();
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        halt();
    }

    public synchronized void deallocate() {
        checkOpen();
        halt();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        run++;
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
        events.shutdown();
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is unrealized");
        }
        mediaTime = Math.max(0, Math.min(duration, now));
        if (state == STARTED) {
            startedAt = System.nanoTime();
            scheduleEnd();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.nanoTime() - startedAt) / 1000);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return duration;
    }

    public String getContentType() {
        checkOpen();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("player is started");
        }
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public Control getControl(String name) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is unrealized");
        }
        if (name.startsWith(CONTROL_PACKAGE)) {
            name = name.substring(CONTROL_PACKAGE.length());
        }
        if (name.equals("VolumeControl")) {
            return volume;
        }
        if (name.equals("VideoControl") || name.equals("GUIControl")) {
            return video;
        }
        return null;
    }

    public Control[] getControls() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is unrealized");
        }
        return video == null ? new Control[] {volume} : new Control[] {volume, video};
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player is closed");
        }
    }

    /** Stops a started player where it is, posting STOPPED. */
    private void halt() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            run++;
            state = PREFETCHED;
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    private void scheduleEnd() {
        int current = ++run;
        events.schedule(() -> reachEnd(current), duration - mediaTime, TimeUnit.MICROSECONDS);
    }

    private synchronized void reachEnd(int which) {
        if (state != STARTED || which != run) {
            return;
        }
        post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
        if (loopCount == -1 || --loopsLeft > 0) {
            mediaTime = 0;
            startedAt = System.nanoTime();
            scheduleEnd();
        } else {
            mediaTime = duration;
            state = PREFETCHED;
        }
    }

    /** Hands the event to the listeners on the event thread, after every event posted before it. */
    private void post(String event, Object data) {
        PlayerListener[] to = listeners.toArray(new PlayerListener[0]);
        events.execute(() -> {
            for (PlayerListener listener : to) {
                listener.playerUpdate(this, event, data);
            }
        });
    }

    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            newLevel = Math.max(0, Math.min(100, newLevel));
            if (newLevel != level) {
                level = newLevel;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public int getLevel() {
            return level;
        }
    }

    /** Direct video on a Canvas; the clip states no picture size, so the area is 0x0 until set. */
    private static final class Video implements VideoControl {
        private Canvas canvas;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean visible;
        private boolean fullScreen;

        public Object initDisplayMode(int mode, Object arg) {
            if (canvas != null) {
                throw new IllegalStateException("display mode already set");
            }
            // Only direct video on a Canvas is taken; JSR-135 also defines USE_GUI_PRIMITIVE,
            // which gives an Item to place on a screen.
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
            }
            canvas = (Canvas) arg;
            return null;
        }

        /**
         * This, setVisible, setDisplaySize and the display getters work before initDisplayMode,
         * where JSR-135 throws IllegalStateException; until then the area reads 0x0 at 0,0.
         */
        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getDisplayX() {
            return fullScreen ? 0 : x;
        }

        public int getDisplayY() {
            return fullScreen ? 0 : y;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            if (width < 1 || height < 1) {
                throw new IllegalArgumentException("display size " + width + "x" + height);
            }
            this.width = width;
            this.height = height;
        }

        public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
            if (canvas == null) {
                throw new IllegalStateException("display mode not set");
            }
            this.fullScreen = fullScreen;
        }

        public int getDisplayWidth() {
            return fullScreen ? canvas.getWidth() : width;
        }

        public int getDisplayHeight() {
            return fullScreen ? canvas.getHeight() : height;
        }

        /** A camera's still: a generated 160x120 picture (colour ramps), as PNG whatever the type asked. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            if (canvas == null) {
                throw new IllegalStateException("display mode not set");
            }
            BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 160; x++) {
                    picture.setRGB(x, y, (x * 255 / 159) << 16 | (y * 255 / 119) << 8 | 0x80);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return png.toByteArray();
        }
    }
}
