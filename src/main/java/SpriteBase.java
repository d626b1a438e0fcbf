import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite drawn from SpriteData: its frame is getState(), its place getX(), getY().
 */
public abstract class SpriteBase {

    protected SpriteData data;

    public SpriteBase(SpriteData data) {
        this.data = data;
    }

    public abstract void tick();

    public abstract void onAttach();

    public abstract byte getState();

    public abstract int getX();

    public abstract int getY();

    public abstract void setPosition(int x, int y);

    /**
     * Draws each record of the frame (tile, x offset, y offset, flags) with the tile's rectangle
     * out of the image of the group in bits 3-7 of its flags; records with bit 0 set are skipped.
     */
    public void paint(Graphics g) {
        // frameRanges holds a start and an end for each frame, so frame f uses entries 2f and 2f +
        // 1. Each record is four shorts.
        int frame = getState() << 1;
        for (int i = data.frameRanges[frame]; i < data.frameRanges[frame + 1]; i += 4) {
            // tileRects has four shorts per tile: x, y, width, height.
            int tile = data.frameRecords[i] << 2;
            int flags = data.frameRecords[i + 3];
            if ((flags & 1) != 0) {
                continue;
            }
            // Only the first image of the group is drawn.
            Image img = ((Image[]) data.entries.elementAt((flags & 0xf8) >> 3))[0];
            g.drawRegion(img, data.tileRects[tile], data.tileRects[tile + 1],
                    data.tileRects[tile + 2], data.tileRects[tile + 3], Sprite.TRANS_NONE,
                    getX() + data.frameRecords[i + 1], getY() + data.frameRecords[i + 2],
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
