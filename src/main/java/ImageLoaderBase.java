/*
 * Base for classes that supply images by file name and group. loadSprite reads a sprite file
 * through SpriteLoader, which calls back into this object's getImage once for each image group.
 */
import javax.microedition.lcdui.Image;

public abstract class ImageLoaderBase  {
    
    public abstract Image getImage(String fileName, int group);
        
    public SpriteData loadSprite(String fileName) {
        try {
            return SpriteLoader.loadSprite(fileName, false, DefaultImageLoader.getInstance(), this);
        }catch(Exception e) {
            System.out.println("load sprite("+fileName+") data error.");
            e.printStackTrace();
        }
        // Any exception while reading gives null after the message and stack trace are printed.
        return null;        
    }
}
