/*
 * Stand-in for the phone's media API (MMAPI), which MicroEmulator does not provide in full:
 * only what SoundPlayer calls. It makes no sound (these machines have no audio device): a player
 * reads its clip's length with Java Sound, goes through the MMAPI states, and "plays" for that
 * length times its loop count, then stops by itself.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1;) {
            clip.write(buffer, 0, n);
        }
        return new ClipPlayer(length(clip.toByteArray(), type));
    }

    // The clip's length in microseconds.
    static long length(byte clip[], String type) throws IOException, MediaException {
        try {
            if ("audio/midi".equals(type)) {
                return MidiSystem.getSequence(new ByteArrayInputStream(clip)).getMicrosecondLength();
            }
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(clip));
            return (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new MediaException("cannot play " + type + ": " + e);
        }
    }

    static class ClipPlayer implements Player, VolumeControl {

        final long duration;
        int state = UNREALIZED;
        int loops = 1;
        long mediaTime;
        long startedAt;
        int level = 100;
        boolean muted;

        ClipPlayer(long duration) {
            this.duration = duration;
        }

        void notClosed() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        public void realize() {
            notClosed();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() {
            prefetch();
            if (state == PREFETCHED) {
                state = STARTED;
                startedAt = System.currentTimeMillis() * 1000 - mediaTime;
            }
        }

        // Microseconds played since the start of the first loop; ends the play when all are done.
        long played() {
            long played = System.currentTimeMillis() * 1000 - startedAt;
            // The play ends only when getState or stop reads the clock here, unlike MMAPI, whose
            // player stops at the end of media on its own and sends END_OF_MEDIA to its listeners.
            if (loops > 0 && played >= duration * loops) {
                state = PREFETCHED;
                mediaTime = duration;
                return -1;
            }
            return played;
        }

        public void stop() {
            notClosed();
            if (state == STARTED) {
                long played = played();
                if (played >= 0) {
                    mediaTime = duration == 0 ? 0 : played % duration;
                    state = PREFETCHED;
                }
            }
        }

        public void deallocate() {
            stop();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public void close() {
            // Close only sets the state here; in MMAPI it also releases the player's resources and
            // sends CLOSED to its listeners.
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            notClosed();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
            boolean started = state == STARTED;
            stop();
            mediaTime = Math.max(0, Math.min(now, duration));
            if (started) {
                start();
            }
            return mediaTime;
        }

        public int getState() {
            if (state == STARTED) {
                played();
            }
            return state;
        }

        public void setLoopCount(int count) {
            if (getState() == STARTED || state == CLOSED) {
                throw new IllegalStateException("state " + state);
            }
            if (count == 0) {
                throw new IllegalArgumentException("loop count 0");
            }
            loops = count;
        }

        public Control getControl(String controlType) {
            notClosed();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
            return controlType.endsWith("VolumeControl") ? this : null;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(level, 100));
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }
    }
}
