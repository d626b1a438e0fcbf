import javax.microedition.lcdui.Image;

/**
 * Supplies SpriteLoader with the images of a group, or of one tile when RGB is forced.
 */
public interface ImageLoader {

    Image[] loadImages(String filename, int group, int flags, ImageLoaderBase imgBase);

    /**
     * Takes one tile's rectangle x, y, w, h rather than a whole group.
     */
    Image[] loadImages(String filename, int group, int x, int y, int w, int h, int flags);
}
