import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * A xiangqi position with the side to move. Squares are (y << 4) + x on a 16 x 16 array, the
 * board taking files x = 3..11 and ranks y = 3 (Black's back rank) to 12 (Red's). A piece is its
 * side's tag (8 Red, 16 Black) plus its kind: 0 general, 1 advisor, 2 elephant, 3 horse,
 * 4 chariot, 5 cannon, 6 soldier. A move is src + (dst << 8).
 */
public class Board {

    public static final String START =
            "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
    /**
     * ORTH[i] and DIAG[i] are read in the same loop pass, so generate and attacked take the i-th
     * straight and the i-th diagonal step together.
     */
    static final int ORTH[] = {-16, 16, -1, 1};
    static final int DIAG[] = {-17, -15, 15, 17};
    // Values for capture order: general, advisor, elephant, horse, chariot, cannon, soldier.
    static final int CAPTURE_VALUE[] = {50, 10, 10, 20, 40, 20, 10};
    static final int MAX_MOVES = 1024;

    /**
     * Indexed by piece (8..22) and square; rows below 8 stay zero and are never read, since every
     * piece is at least 8.
     */
    static int keyTable[][] = new int[23][256];
    static int lockTable[][] = new int[23][256];
    static int sideKey;
    static int sideLock;
    static Hashtable book;
    static Random random = new Random();

    static {
        // Each slot gets its own draw in this fixed order, so moving one draw changes every key
        // and lock that follows it.
        Rc4Random rc4 = new Rc4Random(new byte[] {0});
        sideKey = rc4.nextInt();
        sideLock = rc4.nextInt();
        for (int pc = 8; pc < 23; pc++) {
            for (int sq = 0; sq < 256; sq++) {
                keyTable[pc][sq] = rc4.nextInt();
                lockTable[pc][sq] = rc4.nextInt();
            }
        }
    }

    /**
     * Only board points ever hold pieces, and the margin around them stays 0. Lookups up to two
     * steps off the board therefore read as empty and stay inside the array.
     */
    public byte squares[] = new byte[256];
    public int side;
    /**
     * Two separate hashes of the placement and side to move: zobristKey feeds the repetition
     * checks and zobristLock keys the book.
     */
    public int zobristKey;
    public int zobristLock;
    /**
     * Plies played since setup, null moves included; mateValue and repetitionValue use it.
     */
    public int distance;
    /**
     * Summed value() of each side's pieces, indexed by pc >> 4: 0 for Red (8..14), 1 for Black
     * (16..22).
     */
    int values[] = new int[2];
    /**
     * Only addPiece sets this; delPiece leaves it, and movePiece adds a moved general back
     * straight away.
     */
    int kings[] = new int[2];
    /**
     * Index of the last move on the stacks. Slot 0 holds move 0, which ends the repetition scan.
     */
    int top;
    int moveStack[] = new int[MAX_MOVES];
    int capturedStack[] = new int[MAX_MOVES];
    int keyStack[] = new int[MAX_MOVES];
    boolean checkStack[] = new boolean[MAX_MOVES];

    /**
     * Example: a move from 0xc7 to 0xb7 is 0xb7c7. src fits the low 8 bits because squares are
     * below 256.
     */
    public static int move(int src, int dst) {
        return src + (dst << 8);
    }

    public static int destination(int mv) {
        return mv >> 8;
    }

    /**
     * Bit 0x80 is set for ranks 8..12, Red's half. Example: 0x77 is on Black's half and 0x87 on
     * Red's.
     */
    public static boolean isHomeHalf(int sq, int side) {
        return ((sq & 0x80) != 0) == (side == 0);
    }

    static boolean inBoard(int sq) {
        int x = sq & 15;
        int y = sq >> 4;
        return x >= 3 && x <= 11 && y >= 3 && y <= 12;
    }

    /**
     * Either palace. Callers step at most one point from inside a palace, so a piece never passes
     * from one to the other.
     */
    static boolean inPalace(int sq) {
        int x = sq & 15;
        int y = sq >> 4;
        return x >= 6 && x <= 8 && (y >= 3 && y <= 5 || y >= 10 && y <= 12);
    }

    /**
     * Lays out a position written rank by rank from Black's side, '/' between ranks, digits for
     * empty points, KABNRCP for Red and kabnrcp for Black, then " w" or " b" for the side to move.
     */
    public void setup(String fen) {
        // A new array clears the border too, keeping every off-board point 0.
        squares = new byte[256];
        side = zobristKey = zobristLock = distance = top = 0;
        values[0] = values[1] = 0;
        // Sentinel for repetitionCount, which stops at a zero move.
        moveStack[0] = 0;
        // Top-left point: x = 3 on Black's back rank, y = 3.
        int sq = 0x33;
        int i = 0;
        for (char c; (c = fen.charAt(i)) != ' '; i++) {
            if (c == '/') {
                // Next rank, back to x = 3. Example: from 0x3c to 0x43.
                sq = (sq & 0xf0) + 0x13;
            } else if (c >= '1' && c <= '9') {
                sq += c - '0';
            } else {
                // Lower case is shifted to upper to find the kind; the case picks the side's tag.
                int kind = "KABNRCP".indexOf(c < 'a' ? c : c - 32);
                addPiece(sq++, kind + (c < 'a' ? 8 : 16));
            }
        }
        // The side letter follows the space that ended the loop.
        if (fen.charAt(i + 1) == 'b') {
            changeSide();
        }
    }

    // Red's view of a piece's worth on a square; Black's is mirrored top to bottom.
    static int value(int pc, int sq) {
        int x = sq & 15;
        // rank counts 0..9 forward from the piece's own back rank. centre is 4 on file x = 7 and 0
        // on the edge files. Generals are worth 0, so values sums only the other pieces.
        int rank = pc < 16 ? 12 - (sq >> 4) : (sq >> 4) - 3;
        int centre = 4 - Math.abs(x - 7);
        switch (pc & 7) {
            case 1:
            case 2:
                return 20;
            case 3:
                return 40 + centre + (rank >= 3 ? 4 : 0);
            case 4:
                // Example: a chariot on its own back rank is 90, and on the far rank 94.
                return 90 + rank / 2;
            case 5:
                return 45 + (x == 7 ? 3 : 0);
            case 6:
                // A soldier gains once it is across the river, at rank 5 or more. Example: a Red
                // soldier on 0x77 has rank 5 and centre 4, so it is worth 24.
                return rank < 5 ? 10 : 20 + centre;
        }
        return 0;
    }

    /**
     * Every change to squares goes through addPiece or delPiece, which keep both hashes and values
     * in step.
     */
    void addPiece(int sq, int pc) {
        squares[sq] = (byte) pc;
        zobristKey ^= keyTable[pc][sq];
        zobristLock ^= lockTable[pc][sq];
        values[pc >> 4] += value(pc, sq);
        if ((pc & 7) == 0) {
            kings[pc >> 4] = sq;
        }
    }

    void delPiece(int sq, int pc) {
        squares[sq] = 0;
        zobristKey ^= keyTable[pc][sq];
        zobristLock ^= lockTable[pc][sq];
        // kings is left unchanged here.
        values[pc >> 4] -= value(pc, sq);
    }

    void changeSide() {
        side ^= 1;
        // The same placement with the other side to move hashes differently.
        zobristKey ^= sideKey;
        zobristLock ^= sideLock;
    }

    /**
     * Whether a piece of side by could move to sq; an open file to by's general counts, so that
     * generals never face each other.
     */
    boolean attacked(int sq, int by) {
        // Pieces of by are tag + kind.
        int tag = 8 << by;
        for (int i = 0; i < 4; i++) {
            int d = ORTH[i];
            int s = sq + d;
            while (inBoard(s) && squares[s] == 0) {
                s += d;
            }
            // A chariot along any line, or the general along a file: the flying-general rule.
            if (inBoard(s) && (squares[s] == tag + 4 || squares[s] == tag && (d & 15) == 0)) {
                return true;
            }
            // Skips past the first piece, the screen, to the next one, which a cannon could take.
            for (s += d; inBoard(s) && squares[s] == 0; s += d) {
            }
            if (inBoard(s) && squares[s] == tag + 5) {
                return true;
            }
            // a horse two points along d and one across, its leg free
            int e = (d & 15) == 0 ? 1 : 16;
            for (int j = -e; j <= e; j += 2 * e) {
                // The attacking horse stands at sq - 2d ± j, and its leg is the point next to it
                // towards sq.
                if (squares[sq - 2 * d - j] == tag + 3 && squares[sq - d - j] == 0) {
                    return true;
                }
            }
            int dd = DIAG[i];
            // Advisors only reach palace points; elephants only reach their own half, and the eye
            // between must be free.
            if (squares[sq + dd] == tag + 1 && inPalace(sq)
                    || squares[sq + 2 * dd] == tag + 2 && squares[sq + dd] == 0 && isHomeHalf(sq, by)) {
                return true;
            }
        }
        // A soldier one step behind sq from by's view, or beside sq once that soldier has crossed
        // the river.
        return squares[sq - (by == 0 ? -16 : 16)] == tag + 6
                || squares[sq - 1] == tag + 6 && !isHomeHalf(sq - 1, by)
                || squares[sq + 1] == tag + 6 && !isHomeHalf(sq + 1, by);
    }

    // Adds src-dst unless an own piece stands on dst; with scores, captures only, with their order.
    int add(int mvs[], int scores[], int n, int src, int dst) {
        int pc = squares[dst];
        // Own pieces carry 8 << side.
        if ((pc & (8 << side)) != 0) {
            return n;
        }
        if (scores != null) {
            if (pc == 0) {
                return n;
            }
            // The victim's value, less the capturer's when dst is covered by the other side.
            // Example: a chariot taking a covered soldier scores 10 + 10 - 40 = -20.
            scores[n] = 10 + CAPTURE_VALUE[pc & 7]
                    - (attacked(dst, side ^ 1) ? CAPTURE_VALUE[squares[src] & 7] : 0);
        }
        mvs[n] = move(src, dst);
        return n + 1;
    }

    int generate(int mvs[], int scores[]) {
        int n = 0;
        // Rows 3..12 of the array; off-board points hold 0 and fail the tag test.
        for (int src = 0x33; src < 0xcc; src++) {
            int pc = squares[src];
            if ((pc & (8 << side)) == 0) {
                continue;
            }
            // Each direction gives every kind one try: general straight, advisor and elephant
            // diagonal, horse by its leg, sliders along lines, soldier forward or sideways.
            for (int i = 0; i < 4; i++) {
                int d = ORTH[i];
                int dd = DIAG[i];
                int dst;
                switch (pc & 7) {
                    case 0:
                    case 1:
                        dst = src + ((pc & 7) == 0 ? d : dd);
                        if (inPalace(dst)) {
                            n = add(mvs, scores, n, src, dst);
                        }
                        break;
                    case 2:
                        dst = src + 2 * dd;
                        // The elephant stays on its own half, and its eye at src + dd must be
                        // empty.
                        if (inBoard(dst) && isHomeHalf(dst, side) && squares[src + dd] == 0) {
                            n = add(mvs, scores, n, src, dst);
                        }
                        break;
                    case 3:
                        // The leg beside the horse must be empty before either jump along d.
                        if (squares[src + d] == 0) {
                            int e = (d & 15) == 0 ? 1 : 16;
                            for (int j = -e; j <= e; j += 2 * e) {
                                if (inBoard(src + 2 * d + j)) {
                                    n = add(mvs, scores, n, src, src + 2 * d + j);
                                }
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        // Empty points along d are quiet moves for both kinds. The loop stops on
                        // the first piece or off the board.
                        for (dst = src + d; inBoard(dst) && squares[dst] == 0; dst += d) {
                            n = add(mvs, scores, n, src, dst);
                        }
                        if ((pc & 7) == 5) {
                            for (dst += d; inBoard(dst) && squares[dst] == 0; dst += d) {
                            }
                        }
                        // dst is now the first piece for a chariot, or the piece past the screen
                        // for a cannon; add drops it if it is an own piece.
                        if (inBoard(dst)) {
                            n = add(mvs, scores, n, src, dst);
                        }
                        break;
                    default:
                        // forward, or sideways once across the river
                        dst = src + (i == 0 ? (side == 0 ? -16 : 16) : d);
                        // i == 1 is skipped for both sides, since forward is always taken at i ==
                        // 0. i == 2 and 3 step sideways only off the home half.
                        if (i != 1 && inBoard(dst) && (i == 0 || !isHomeHalf(src, side))) {
                            n = add(mvs, scores, n, src, dst);
                        }
                }
            }
        }
        return n;
    }

    public int generateMoves(int mvs[]) {
        return generate(mvs, null);
    }

    public int generateCaptures(int mvs[], int scores[]) {
        return generate(mvs, scores);
    }

    /**
     * This only checks that mv is among the generated moves; makeMove still refuses one that
     * leaves the general attacked.
     */
    public boolean legalMove(int mv) {
        int mvs[] = new int[128];
        for (int i = generateMoves(mvs) - 1; i >= 0; i--) {
            if (mvs[i] == mv) {
                return true;
            }
        }
        return false;
    }

    public boolean inCheck() {
        return attacked(kings[side], side ^ 1);
    }

    // Moves the piece on src to dst, taking what stands there, and puts captured back on src.
    void movePiece(int src, int dst, int captured) {
        int moved = squares[src];
        // Clearing dst first keeps the hashes and values right when it held a piece.
        if (squares[dst] != 0) {
            delPiece(dst, squares[dst]);
        }
        delPiece(src, moved);
        addPiece(dst, moved);
        if (captured != 0) {
            addPiece(src, captured);
        }
    }

    public boolean makeMove(int mv) {
        int src = mv & 255;
        int dst = mv >> 8;
        // Pushes before moving, so a refused move pops its own slot.
        top++;
        moveStack[top] = mv;
        // Read before movePiece overwrites dst; undo puts it back.
        capturedStack[top] = squares[dst];
        keyStack[top] = zobristKey;
        movePiece(src, dst, 0);
        // side is still the mover here, so this asks whether the move leaves its own general
        // attacked.
        if (inCheck()) {
            movePiece(dst, src, capturedStack[top--]);
            return false;
        }
        changeSide();
        // After changeSide, this records whether the move checks the opponent, for
        // repetitionCount.
        checkStack[top] = inCheck();
        distance++;
        return true;
    }

    public void undoMakeMove() {
        distance--;
        // keyStack is not needed here, because the XORs in changeSide and movePiece undo
        // themselves in reverse order.
        changeSide();
        int mv = moveStack[top];
        movePiece(mv >> 8, mv & 255, capturedStack[top--]);
    }

    public void nullMove() {
        top++;
        // Move 0 makes repetitionCount stop here.
        moveStack[top] = capturedStack[top] = 0;
        keyStack[top] = zobristKey;
        checkStack[top] = false;
        changeSide();
        distance++;
    }

    public void undoNullMove() {
        distance--;
        changeSide();
        top--;
    }

    public boolean nullOkay() {
        // values excludes generals, so this asks for more than 200 in other pieces.
        return values[side] > 200;
    }

    public boolean nullSafe() {
        return values[side] > 300;
    }

    public int mateValue() {
        // Example: being mated at distance 3 gives -997, so a later mate scores higher.
        return distance - 1000;
    }

    public int evaluate() {
        return values[side] - values[side ^ 1] + 3;
    }

    public int historyIndex(int mv) {
        // Pieces 8..22 give rows 0..14 of 256 destinations. Example: a Red chariot (12) to 0xb7
        // gives 4 * 256 + 183 = 1207.
        return ((squares[mv & 255] - 8) << 8) + (mv >> 8);
    }

    /**
     * Whether the side to move can play a move that leaves its general safe.
     */
    public boolean hasLegalMove() {
        int mvs[] = new int[128];
        for (int i = generateMoves(mvs) - 1; i >= 0; i--) {
            // Generated moves are tried until one keeps the general safe; each is undone.
            if (makeMove(mvs[i])) {
                undoMakeMove();
                return true;
            }
        }
        return false;
    }

    public int repetitionStatus() {
        return repetitionCount(1);
    }

    /**
     * 0 unless the position has stood n times before since the last capture or null move; else
     * 1, plus 2 when the side to move checked with each of its moves since, plus 4 when the other
     * side did.
     */
    public int repetitionCount(int n) {
        boolean mine = false;
        boolean ownCheck = true;
        boolean otherCheck = true;
        // mine starts false because the move at top was made by the other side. An own move's
        // keyStack entry holds the position before it, with the same side to move as now.
        for (int i = top; moveStack[i] > 0 && capturedStack[i] == 0; i--) {
            if (mine) {
                ownCheck &= checkStack[i];
                // n counts down to the n-th earlier match.
                if (keyStack[i] == zobristKey && --n == 0) {
                    return 1 + (ownCheck ? 2 : 0) + (otherCheck ? 4 : 0);
                }
            } else {
                otherCheck &= checkStack[i];
            }
            mine = !mine;
        }
        return 0;
    }

    /**
     * A draw, or a loss past 900 for the side that checked all through the cycle.
     */
    public int repetitionValue(int status) {
        // Example at distance 10: status 3 gives -940, a loss for the side to move; status 5 gives
        // 940; statuses 7 and 1 give 0.
        return ((status & 2) == 0 ? 0 : distance - 950) + ((status & 4) == 0 ? 0 : 950 - distance);
    }

    /**
     * A move from /book.txt, where each line is a game from the start in coordinates (files a-i,
     * ranks 0-9 from Red's side); 0 when the position is not in the book.
     */
    public int bookMove() {
        if (book == null) {
            loadBook();
        }
        // Keyed by the zobristLock of the position before the move.
        Vector mvs = (Vector) book.get(new Integer(zobristLock));
        if (mvs == null) {
            return 0;
        }
        // One of the stored moves, chosen at random.
        return ((Integer) mvs.elementAt(random.nextInt(mvs.size()))).intValue();
    }

    void loadBook() {
        book = new Hashtable();
        Board line = new Board();
        line.setup(START);
        try {
            InputStream in = getClass().getResourceAsStream("/book.txt");
            int token[] = new int[4];
            int n = 0;
            for (int c; (c = in.read()) != -1;) {
                if (c > ' ') {
                    // & 3 keeps the index in range, while n still counts the whole token, so only
                    // four-character tokens become moves.
                    token[n++ & 3] = c;
                    continue;
                }
                // A token counts only once whitespace follows it, so a final token needs a
                // trailing space or newline.
                if (n == 4) {
                    // Files a..i map to x 3..11, and ranks 0..9 to y 12..3. Example: h2 is 0xaa.
                    Integer mv = new Integer(move(((12 - token[1] + '0') << 4) + token[0] - 'a' + 3,
                            ((12 - token[3] + '0') << 4) + token[2] - 'a' + 3));
                    Integer key = new Integer(line.zobristLock);
                    Vector mvs = (Vector) book.get(key);
                    if (mvs == null) {
                        mvs = new Vector();
                        book.put(key, mvs);
                    }
                    // Games that share an opening add each move only once.
                    if (!mvs.contains(mv)) {
                        mvs.addElement(mv);
                    }
                    // The position advances so that the next token is keyed on it.
                    line.makeMove(mv.intValue());
                }
                n = 0;
                if (c == '\n') {
                    // Each line is a game of its own, played from the start.
                    line.setup(START);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
