import javax.microedition.lcdui.Image;

public abstract class ImageLoaderBase  {
    
    public abstract Image getImage(String s, int i);
        
    /**
     * Returns null after printing the error when the file cannot be read; images come from
     * getImage.
     */
    public SpriteData loadSprite(String s) {
        try {
            return SpriteLoader.loadSprite(s, false, DefaultImageLoader.getInstance(), this);
        }catch(Exception e) {
            System.out.println("load sprite("+s+") data error.");
            e.printStackTrace();
        }
        return null;        
    }
}
