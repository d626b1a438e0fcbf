import javax.microedition.lcdui.Image;

/**
 * Supplies SpriteLoader with the images of a group, or of one tile when RGB is forced.
 */
public interface ImageLoader {

    Image[] loadImages(String screen, int j, int i, ImageLoaderBase imgBase);

    Image[] loadImages(String filename, int frameNum, int x, int y, int w, int h, int flags);
}
