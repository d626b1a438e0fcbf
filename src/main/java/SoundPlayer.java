/*
 * Wraps one MMAPI Player for a sound resource. load creates and prefetches the player and fetches
 * its volume control. play restarts it from the beginning, and release or dispose close it and
 * drop the reference. Most methods return quietly when there is no player, and several swallow
 * exceptions, so a failed load leaves a silent object.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    Player player; // 播放,停止
    private VolumeControl volume;

    public final void load(String filename) {
        try {
            InputStream is = getClass().getResourceAsStream(filename);
            String type = null;
            // The type comes from an extension found anywhere in the name, in all-lower or
            // all-upper case only. Any other name passes a null type to Manager.createPlayer.
            if (filename.indexOf(".mid") != -1 || filename.indexOf(".MID") != -1) {
                type = "audio/midi";
            } else if (filename.indexOf(".wav") != -1 || filename.indexOf(".WAV") != -1) {
                type = "audio/x-wav";
            } else if (filename.indexOf(".mp3") != -1 || filename.indexOf(".MP3") != -1) {
                type = "audio/mpeg";
            }
            player = Manager.createPlayer(is, type);
            player.realize();
            player.prefetch();
            // getControl gives null when the player has no volume control; setVolume then does
            // nothing.
            volume = (VolumeControl) player.getControl("VolumeControl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setLoopCount(int loopcount) {
        if (player == null) {
            return;
        }
        // Player.setLoopCount is not allowed on a started or closed player, so the request is
        // ignored in those states.
        if (player.getState() == Player.CLOSED || player.getState() == Player.STARTED) {
            return;
        }
        player.setLoopCount(loopcount);
    }

    public final void play() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                return;
            }
            // stop rewinds to time 0, so each play starts from the beginning rather than from
            // where it stopped.
            stop();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.getState() == Player.STARTED;
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
            player.setMediaTime(0L);
        } catch (Exception e) {
        }
    }

    public final void release() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                player.deallocate();
                player.close();
                player = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    public void setVolume(int level) {
        if (volume == null) {
            return;
        }
        volume.setLevel(level);
        if (level == 0) {
            volume.setMute(true);
        } else {
            volume.setMute(false);
        }
    }

    /**
     * Unlike release, this neither stops a running player first nor catches exceptions from
     * deallocate or close.
     */
    public final void dispose() {
        if (player == null) {
            return;
        }
        player.deallocate();
        player.close();
        player = null;
        System.gc();
    }
}
