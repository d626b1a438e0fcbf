/*
 * Tests the Searcher on positions built from FEN strings of a nine-file, ten-rank board: a one-ply
 * think must find a mate, a forced or book move must come back with no nodes searched, and the
 * table must keep entries apart by position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearcherTest {

    static Searcher searcher(String fen) {
        Searcher searcher = new Searcher();
        searcher.board = BoardTest.board(fen);
        return searcher;
    }

    @Test
    public void findsMateInOne() {
        // The rook on i1 goes to i9 and checks the king on e9 along rank 9, while the rook on a8
        // holds rank 8.
        Searcher searcher = searcher("4k4/R8/9/9/9/9/9/9/8R/3K5 w");
        searcher.think(1);
        assertEquals(Board.move(BoardTest.square("i1"), BoardTest.square("i9")), searcher.bestMove);
    }

    @Test
    public void playsTheOnlyLegalMoveAtOnce() {
        Searcher searcher = searcher("4k4/9/9/9/9/9/9/9/9/3K5 w");
        searcher.think(1);
        assertEquals(Board.move(BoardTest.square("d0"), BoardTest.square("d1")), searcher.bestMove);
        // A node count of 0 shows the searcher answers a single legal move without searching.
        assertEquals(0, searcher.nodeCount);
    }

    @Test
    public void takesABookMoveAtTheStart() {
        Searcher searcher = searcher(Board.START);
        searcher.think(1);
        assertTrue(searcher.board.legalMove(searcher.bestMove));
        assertEquals(0, searcher.nodeCount);
    }

    @Test
    public void tableKeepsEachPositionAndItsMateScore() {
        Searcher searcher = searcher(Board.START);
        Board board = searcher.board;
        int mv = Board.move(BoardTest.square("h2"), BoardTest.square("e2"));
        int hashMove[] = new int[1];
        searcher.storeEntry(0, 50, 3, mv);
        board.makeMove(mv);
        // a mate score at ply 1 reads the same however often it is probed
        searcher.storeEntry(0, 990, 1, 0);
        // The entry was stored at depth 1, yet a depth-5 probe is still expected to return 990.
        assertEquals(990, searcher.probeEntry(-1000, 1000, 5, hashMove));
        assertEquals(990, searcher.probeEntry(-1000, 1000, 5, hashMove));
        board.undoMakeMove();
        // After the undo the board is the start position again, so its depth-3 entry and move come
        // back.
        assertEquals(50, searcher.probeEntry(-1000, 1000, 3, hashMove));
        assertEquals(mv, hashMove[0]);
    }
}
