/*
 * Stand-in for the phone's media engine: a player over bytes, made by the Manager stand-in.
 * No decoding and no sound. Its duration is its byte count at BYTES_PER_SECOND, its media time
 * runs while it is started, and its listeners hear STARTED on start and END_OF_MEDIA when the
 * media time reaches the duration (on each loop that setLoopCount asks for).
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class BytePlayer implements Player {

    /** The nominal byte rate of all media: 32 kbit/s. */
    static final int BYTES_PER_SECOND = 4000;

    private final String type;
    private final long duration;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    /** Media time in microseconds when last set, started or stopped. */
    private long mediaTime = 0;
    private long startedAt = 0;
    private int loops = 1;
    /** Counts starts and stops, so that a timer acts only for the start that made it. */
    private int run = 0;
    private Volume volume;
    private Video video;

    BytePlayer(byte[] content, String type) {
        this.type = type;
        this.duration = content.length * 1000000L / BYTES_PER_SECOND;
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        final int started;
        synchronized (this) {
            prefetch();
            if (state != PREFETCHED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            started = ++run;
        }
        new Thread() {
            public void run() {
                play(started);
            }
        }.start();
        fire(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    /** Waits out the media time left, then ends or loops, while this start lasts. */
    private void play(int started) {
        while (true) {
            boolean ended = false;
            synchronized (this) {
                if (run != started || state != STARTED) {
                    return;
                }
                long left = (duration - getMediaTime()) / 1000;
                if (left > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                ended = true;
                if (loops == 1) {
                    mediaTime = duration;
                    state = PREFETCHED;
                    run++;
                } else {
                    loops = loops > 1 ? loops - 1 : loops;
                    mediaTime = 0;
                    startedAt = System.currentTimeMillis();
                }
            }
            if (ended) {
                fire(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            run++;
            notifyAll();
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        stop();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long now) {
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public synchronized void setLoopCount(int count) {
        loops = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void fire(String event, Object data) {
        Object[] now = listeners.toArray();
        for (int i = 0; i < now.length; i++) {
            ((PlayerListener) now[i]).playerUpdate(this, event, data);
        }
    }

    /** VolumeControl; VideoControl for video types; no MetaDataControl. */
    public synchronized Control getControl(String name) {
        name = name.substring(name.lastIndexOf('.') + 1);
        if (name.equals("VolumeControl")) {
            volume = volume == null ? new Volume() : volume;
            return volume;
        } else if (name.equals("VideoControl") && type.startsWith("video/")) {
            video = video == null ? new Video() : video;
            return video;
        }
        return null;
    }

    public Control[] getControls() {
        return type.startsWith("video/") ? new Control[] { getControl("VolumeControl"), getControl("VideoControl") }
                : new Control[] { getControl("VolumeControl") };
    }

    /** A level from 0 to 100, and mute. */
    private static final class Volume implements VolumeControl {
        private int level = 50;
        private boolean muted = false;

        public synchronized int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public synchronized int getLevel() {
            return level;
        }

        public synchronized void setMute(boolean mute) {
            muted = mute;
        }

        public synchronized boolean isMuted() {
            return muted;
        }
    }

    /** A source of a fixed size, shown where and as large as it is told. */
    private static final class Video implements VideoControl {
        private int x, y, width = 176, height = 144;
        private boolean visible = false;

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public int getSourceWidth() {
            return 176;
        }

        public int getSourceHeight() {
            return 144;
        }

        public synchronized void setDisplayLocation(int newX, int newY) {
            x = newX;
            y = newY;
        }

        public synchronized void setDisplaySize(int newWidth, int newHeight) {
            width = newWidth;
            height = newHeight;
        }

        public synchronized void setVisible(boolean show) {
            visible = show;
        }
    }
}
