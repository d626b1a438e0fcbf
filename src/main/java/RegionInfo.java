/**
 * One slot of Searcher's table: the depth, the bound kind, the score, the move and the lock of the
 * position that stored it.
 */
public class RegionInfo {

    public byte offsetX;
    public byte offsetY;
    public short advance;
    public int width;
    public int height;
}
