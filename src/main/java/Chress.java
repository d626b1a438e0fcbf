/*
 * MIDlet entry point that builds the game canvas once at construction and shows it whenever the
 * platform starts or resumes the app. It keeps a static reference to itself so that quit() can end
 * the app from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Chress extends MIDlet {

    public static Chress instance;
    GameCanvas canvas;

    public Chress() {
        instance = this;
        canvas = new GameCanvas(this);
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }
}
