/*
 * Shared ImageLoader, created on first request, that loads a whole image group as a one-element
 * array by asking the supplied ImageLoaderBase for that group's image.
 */
import javax.microedition.lcdui.Image;

public class DefaultImageLoader implements ImageLoader {

    private static DefaultImageLoader imageLoader = null;

    // returns the instance for this image loader
    public static DefaultImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new DefaultImageLoader();
        }

        return imageLoader;
    }

    // ImageLoader interface implementation
    public Image[] loadImages(String filename, int group, int flags, ImageLoaderBase imgBase) {
        // The flags argument plays no part in the result; only the file name and group reach
        // getImage.
        Image img[] = new Image[1];
        img[0] = imgBase.getImage(filename, group);
        return img;
    }

    public Image[] loadImages(String filename, int group, int x, int y, int w, int h, int flags) {
        return null;
    }

}
