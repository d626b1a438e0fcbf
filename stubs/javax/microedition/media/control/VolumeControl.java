/*
 * Stand-in for the phone's media API (MMAPI), which MicroEmulator does not provide in full:
 * only what SoundPlayer calls. It makes no sound (these machines have no audio device).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);

    int getLevel();

    void setMute(boolean mute);

    boolean isMuted();
}
