import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

    /**
     * Converts a point such as "e0" to a square the same way loadBook does. Example: e0 is 0xc7.
     */
    static int square(String point) {
        return ((12 - point.charAt(1) + '0') << 4) + point.charAt(0) - 'a' + 3;
    }

    static Board board(String fen) {
        Board board = new Board();
        board.setup(fen);
        return board;
    }

    // The move sequences of the given depth that makeMove accepts.
    static int perft(Board board, int depth) {
        int mvs[] = new int[128];
        int n = board.generateMoves(mvs);
        int count = 0;
        for (int i = 0; i < n; i++) {
            // Moves that makeMove refuses are not counted, and each accepted one is undone before
            // the next.
            if (board.makeMove(mvs[i])) {
                count += depth == 1 ? 1 : perft(board, depth - 1);
                board.undoMakeMove();
            }
        }
        return count;
    }

    static boolean plays(Board board, String from, String to) {
        int mv = Board.move(square(from), square(to));
        // legalMove checks the piece's rules and makeMove the general's safety. Undoing keeps the
        // position for the next assert.
        if (!board.legalMove(mv) || !board.makeMove(mv)) {
            return false;
        }
        board.undoMakeMove();
        return true;
    }

    @Test
    public void perftFromTheStart() {
        Board board = board(Board.START);
        int key = board.zobristKey;
        assertEquals(44, perft(board, 1));
        assertEquals(1920, perft(board, 2));
        assertEquals(79666, perft(board, 3));
        // Making and undoing every move must bring the key back to its start.
        assertEquals(key, board.zobristKey);
    }

    @Test
    public void pieceRules() {
        // horse on c2 blocked by the soldier on c3, free towards b0, d0, a1, e1
        Board board = board("3k5/9/9/9/9/9/2P6/2N6/9/5K3 w");
        assertFalse(plays(board, "c2", "b4"));
        assertFalse(plays(board, "c2", "d4"));
        assertTrue(plays(board, "c2", "e1"));
        // the cannon takes over one screen, not over none or two
        board = board("3k5/9/9/2r6/9/2p6/9/2C6/9/5K3 w");
        assertTrue(plays(board, "c2", "c6"));
        assertFalse(plays(board, "c2", "c4"));
        board = board("3k5/9/9/2r6/2p6/2p6/9/2C6/9/5K3 w");
        assertFalse(plays(board, "c2", "c6"));
        // the general may not open the file between the generals, nor step onto it
        board = board("4k4/9/9/9/9/9/9/9/4A4/4K4 w");
        assertFalse(plays(board, "e1", "d2"));
        board = board("4k4/9/9/9/9/9/9/9/9/3K5 w");
        assertFalse(plays(board, "d0", "e0"));
        assertTrue(plays(board, "d0", "d1"));
        // the elephant stays on its own half, and its eye must be free
        board = board("3k5/9/9/9/9/2B6/9/9/9/5K3 w");
        assertFalse(plays(board, "c4", "e6"));
        assertTrue(plays(board, "c4", "e2"));
        board = board("3k5/9/9/9/9/2B6/3p5/9/9/5K3 w");
        assertFalse(plays(board, "c4", "e2"));
        // the soldier goes only forward before the river, sideways too after it
        board = board("3k5/9/9/9/9/2P6/9/9/9/5K3 w");
        assertFalse(plays(board, "c4", "b4"));
        assertTrue(plays(board, "c4", "c5"));
        board = board("3k5/9/9/9/2P6/9/9/9/9/5K3 w");
        assertTrue(plays(board, "c5", "b5"));
        assertFalse(plays(board, "c5", "c4"));
    }

    static void play(Board board, String moves) {
        // Moves are five characters apart: four plus a space.
        for (int i = 0; i < moves.length(); i += 5) {
            assertTrue(board.makeMove(Board.move(square(moves.substring(i, i + 2)),
                    square(moves.substring(i + 2, i + 4)))));
        }
    }

    @Test
    public void gameEnds() {
        // horses out and back: a draw
        Board board = board(Board.START);
        play(board, "h0g2 h9g7 g2h0 g7h9");
        // The start position stands once more with no checks, so the value is 0.
        assertEquals(0, board.repetitionValue(board.repetitionStatus()));
        // There is only one earlier occurrence, so a second is not found.
        assertEquals(0, board.repetitionCount(2));
        // Red checks with every move: Black, to move, wins
        board = board("3k5/9/9/9/9/9/9/9/9/R3K4 w");
        play(board, "a0a9 d9d8 a9a8 d8d9 a8a9");
        // Red, the other side, checked every time, so status carries 4 and the value is 950 -
        // distance.
        assertTrue(board.repetitionValue(board.repetitionStatus()) > 900);
        // mated: no legal move
        board = board("4k4/R8/9/9/9/9/9/9/8R/3K5 w");
        assertTrue(board.hasLegalMove());
        play(board, "i1i9");
        assertFalse(board.hasLegalMove());
    }
}
