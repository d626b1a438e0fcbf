/**
 * One slot of Searcher's table: the depth, the bound kind, the score, the move and the lock of the
 * position that stored it.
 */
public class TableEntry {

    /**
     * byte and short limit depth to 127 and score to 32767 in magnitude.
     */
    public byte depth;
    public byte bound;
    public short score;
    public int move;
    public int lock;
}
