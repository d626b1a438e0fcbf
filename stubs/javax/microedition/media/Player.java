/*
 * Stand-in for the phone's media API (MMAPI), which MicroEmulator does not provide in full:
 * only what SoundPlayer calls. It makes no sound (these machines have no audio device).
 */
package javax.microedition.media;

/**
 * Unlike MMAPI's Player, this has no listener methods.
 */
public interface Player {

    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();

    long setMediaTime(long now) throws MediaException;

    int getState();

    void setLoopCount(int count);

    Control getControl(String controlType);
}
