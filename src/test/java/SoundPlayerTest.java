/*
 * Drives SoundPlayer against the silent stub player: volume and mute, how long a looped clip
 * plays, stopping and releasing, and that a missing file leaves every later call working without a
 * sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void playsTheMoveSoundForItsLoops() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.load("/move.wav");
        // The stub's player is its own VolumeControl, so this sees the level and mute that
        // SoundPlayer sets.
        VolumeControl volume = (VolumeControl) sound.player.getControl("VolumeControl");
        sound.setVolume(0);
        assertTrue(volume.isMuted());
        sound.setVolume(60);
        assertEquals(60, volume.getLevel());
        assertFalse(volume.isMuted());

        // the clip lasts half a second: two loops play for one
        sound.setLoopCount(2);
        sound.play();
        assertTrue(sound.isPlaying());
        // At 700 ms of the one-second play it still runs; by 1300 ms it has ended.
        Thread.sleep(700);
        assertTrue(sound.isPlaying());
        Thread.sleep(600);
        assertFalse(sound.isPlaying());

        sound.play();
        sound.stop();
        assertFalse(sound.isPlaying());
        sound.release();
        // With the player gone, isPlaying must still answer false rather than fail.
        assertNull(sound.player);
        assertFalse(sound.isPlaying());
    }

    @Test
    public void aMissingSoundStaysSilent() {
        SoundPlayer sound = new SoundPlayer();
        sound.load("/none.wav");
        sound.setVolume(50);
        sound.play();
        assertFalse(sound.isPlaying());
    }
}
