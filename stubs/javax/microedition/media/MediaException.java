/*
 * Stand-in for the phone's media API (MMAPI), which MicroEmulator does not provide in full:
 * only what SoundPlayer calls. It makes no sound (these machines have no audio device).
 */
package javax.microedition.media;

public class MediaException extends Exception {

    public MediaException(String reason) {
        super(reason);
    }
}
