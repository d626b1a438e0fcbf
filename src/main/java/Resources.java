import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Resources {

    /**
     * Returns null after printing the error when the image cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            // Image.createImage(String) reads a named resource from the application jar.
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
