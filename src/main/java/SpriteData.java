import java.util.Vector;

/**
 * What SpriteLoader reads out of an .anu file; entries holds one image entry a group.
 */
public class SpriteData {

    public boolean forceRGB;
    public Vector entries = new Vector();
    public short frameX[];
    public short frameY[];
    /**
     * Start and end in frameRecords for each frame, stored in pairs.
     */
    public short frameRanges[];
    public short frameRecords[];
    /**
     * Four shorts per tile: x, y, width, height.
     */
    public short tileRects[];
    public short anchorPoints[];
    public short groupFirstTiles[];
    public int offsetsX[];
    public int offsetsY[];
    public int delays[];
    public int indices[];

    public SpriteData(boolean forceRGB) {
        this.forceRGB = forceRGB;
    }
}
