public class Searcher {

    /**
     * Each gap is three times the previous plus one. Index 0 is never used as a gap, and a sorted
     * range must not be longer than 1093.
     */
    public static final int shellGaps[] = {
        0, 1, 4, 13, 40, 121, 364, 1093
    };
    public Board board;
    public int nodeCount;
    public int bestMove;
    public int history[] = new int[4096];
    public int killers[][] = new int[64][2];
    public TableEntry table[];
    public TableEntry initialTable[] = new TableEntry[4096];
    public TableEntry emptyEntry;

    public Searcher() {
        table = initialTable;
        initialTable = null;
        System.gc();
        for (int i = 0; i < 4096; i++) {
            emptyEntry = new TableEntry();
            table[i] = emptyEntry;
        }
        emptyEntry = null;
        System.gc();
    }

    // Shell sort of both arrays in [i, j), descending by the values in the second array
    public static void insertionSort(int ai[], int ai1[], int i, int j) {
        int k;
        // Finds the first gap not below the range length; the step back then starts from the
        // largest gap smaller than it.
        for (k = 1; shellGaps[k] < j - i; k++) {
        }
        for (k--; k > 0; k--) {
            int l = shellGaps[k];
            for (int i1 = i + l; i1 < j; i1++) {
                int j1 = ai[i1];
                int k1 = ai1[i1];
                int l1;
                for (l1 = i1 - l; l1 >= i && k1 > ai1[l1]; l1 -= l) {
                    ai[l1 + l] = ai[l1];
                    ai1[l1 + l] = ai1[l1];
                }
                ai[l1 + l] = j1;
                ai1[l1 + l] = k1;
            }
        }
    }

    public TableEntry currentEntry() {
        // The low 12 bits of zobristKey pick one of the 4096 slots; positions sharing a slot are
        // told apart by zobristLock.
        return table[board.zobristKey & 0xfff];
    }

    // returns 1001 when the table holds no usable value for this position
    public int probeEntry(int i, int j, int k, int ai[]) {
        TableEntry entry = currentEntry();
        // A different lock means another position owns this slot.
        if (entry.lock != board.zobristLock) {
            return 1001;
        }
        // The stored move is handed back for move ordering even when the score turns out to be
        // unusable.
        ai[0] = entry.move;
        boolean flag = false;
        int score = entry.score;
        // Mate scores were stored with the ply distance added; subtracting it gives the value at
        // the current ply. Mate scores are accepted whatever depth they were stored at.
        if (score > 900) {
            score -= board.distance;
            flag = true;
        } else if (score < -900) {
            score += board.distance;
            flag = true;
        }
        if (entry.depth >= k || flag) {
            // Kind 2 is a lower bound, used only if it reaches beta (j). Kind 1 is an upper bound,
            // used only if it stays at or below alpha (i). Any other kind is exact.
            if (entry.bound == 2) {
                return score >= j ? score : 1001;
            }
            if (entry.bound == 1) {
                return score <= i ? score : 1001;
            } else {
                return score;
            }
        } else {
            return 1001;
        }
    }

    /**
     * An entry from a deeper search is never overwritten by a shallower one. The depth is cast to
     * byte and the score to short.
     */
    public void storeEntry(int i, int j, int k, int l) {
        TableEntry entry = currentEntry();
        if (entry.depth > k) {
            return;
        }
        entry.bound = (byte) i;
        entry.depth = (byte) k;
        if (j > 900) {
            entry.score = (short) (j + board.distance);
        } else if (j < -900) {
            entry.score = (short) (j - board.distance);
        } else {
            entry.score = (short) j;
        }
        entry.move = l;
        entry.lock = board.zobristLock;
    }

    /**
     * Quiescence search. Outside check it stands pat on the static evaluation and tries only
     * captures; in check it searches every move, ordered by history.
     */
    public int alphaBeta(int i, int j) {
        nodeCount++;
        int k = board.mateValue();
        if (k >= j) {
            return k;
        }
        k = board.repetitionStatus();
        if (k > 0) {
            return board.repetitionValue(k);
        }
        // At the ply limit of 64 the evaluation is returned without further search.
        if (board.distance == 64) {
            return board.evaluate();
        }
        // -1000 means nothing has been scored yet; if it survives, the side had no legal move and
        // mateValue() is returned.
        int l = -1000;
        int i1 = i;
        // Move lists hold at most 128 entries, so the generators must never produce more.
        int j1[] = new int[128];
        int k2;
        if (!board.inCheck()) {
            k = board.evaluate();
            if (k > l) {
                if (k >= j) {
                    return k;
                }
                l = k;
                i1 = Math.max(k, i1);
            }
            int k1[] = new int[128];
            k2 = board.generateCaptures(j1, k1);
            insertionSort(j1, k1, 0, k2);
            for (int l1 = 0; l1 < k2; l1++) {
                // The captures are sorted by score, so the list is cut at the first one that is
                // neither worth 20 or more, nor worth 10 or more with a destination outside the
                // mover's home half.
                if (k1[l1] >= 10 && (k1[l1] >= 20 || !Board.isHomeHalf(Board.destination(j1[l1]), board.side))) {
                    continue;
                }
                k2 = l1;
                break;
            }

        } else {
            k2 = board.generateMoves(j1);
            int ai[] = new int[128];
            for (int i2 = 0; i2 < k2; i2++) {
                ai[i2] = history[board.historyIndex(j1[i2])];
            }

            insertionSort(j1, ai, 0, k2);
        }
        for (int j2 = 0; j2 < k2; j2++) {
            // When makeMove returns false, the move is skipped and undoMakeMove is not called for
            // it.
            if (!board.makeMove(j1[j2])) {
                continue;
            }
            k = -alphaBeta(-j, -i1);
            board.undoMakeMove();
            if (k > l) {
                if (k >= j) {
                    return k;
                }
                l = k;
                i1 = Math.max(k, i1);
            }
        }

        return l == -1000 ? board.mateValue() : l;
    }

    public int searchPlain(int i, int j, int k) {
        return searchDepth(i, j, k, true);
    }

    public int searchNullMove(int i, int j, int k) {
        return searchDepth(i, j, k, false);
    }

    /**
     * flag true forbids a null move at this node. The null-move reply is searched through
     * searchPlain, so two null moves never follow each other.
     */
    public int searchDepth(int i, int j, int k, boolean flag) {
        int l;
        if (k <= 0) {
            return alphaBeta(i, j);
        }
        nodeCount++;
        l = board.mateValue();
        if (l >= j) {
            return l;
        }
        l = board.repetitionStatus();
        if (l > 0) {
            return board.repetitionValue(l);
        }
        int ai[] = new int[1];
        // ai[0] receives the stored move only when the lock matches; otherwise it stays 0.
        l = probeEntry(i, j, k, ai);
        if (l != 1001) {
            return l;
        }
        if (!flag && !board.inCheck() && board.nullOkay()) {
            board.nullMove();
            // A zero-window search reduced by 2 plies plus the usual 1; for example, k=5 searches
            // to depth 2, and k<3 falls straight into quiescence.
            l = -searchPlain(-j, 1 - j, (k - 2) - 1);
            board.undoNullMove();
            // The cutoff needs both nullSafe() and a full-depth verification search, without a
            // null move, that also reaches beta.
            if (l >= j && board.nullSafe() && searchPlain(i, j, k) >= j) {
                return l;
            }
        }
        int i1 = 1;
        int j1 = -1000;
        int k1 = i;
        int l1 = 0;
        MoveIterator moveiterator = new MoveIterator(this, ai[0]);
        int j2;
        while ((j2 = moveiterator.nextMove()) > 0) {
            if (!board.makeMove(j2)) {
                continue;
            }
            // A move that gives check keeps the full depth.
            int k2 = board.inCheck() ? k : k - 1;
            // Only the first move gets the full window. Later moves are tried with a zero window
            // around k1 and searched again only if they land strictly between k1 and beta.
            if (j1 == -1000) {
                l = -searchNullMove(-j, -k1, k2);
            } else {
                l = -searchNullMove(-k1 - 1, -k1, k2);
                if (l > k1 && l < j) {
                    l = -searchNullMove(-j, -k1, k2);
                }
            }
            board.undoMakeMove();
            if (l <= j1) {
                continue;
            }
            j1 = l;
            if (l >= j) {
                // Bound kinds match probeEntry: 1 means no move raised alpha, 2 is a beta cutoff,
                // 3 is exact.
                i1 = 2;
                l1 = j2;
                break;
            }
            if (l > k1) {
                k1 = l;
                i1 = 3;
                l1 = j2;
            }
        }
        // Only the root records the move to play.
        if (board.distance == 0) {
            bestMove = l1;
        }
        if (j1 == -1000) {
            return board.mateValue();
        }
        storeEntry(i1, j1, k, l1);
        if (l1 > 0) {
            // The history bonus grows with depth squared, e.g. depth 4 adds 16. The killer slots
            // shift only when the move is not already first, so the two slots never hold the same
            // move from here.
            history[board.historyIndex(l1)] += k * k;
            int ai1[] = killers[board.distance];
            if (ai1[0] != l1) {
                ai1[1] = ai1[0];
                ai1[0] = l1;
            }
        }
        return j1;
    }

    public void think(int i) {
        // A book move is kept unless repetitionCount(3) is nonzero after playing it.
        bestMove = board.bookMove();
        if (bestMove > 0) {
            board.makeMove(bestMove);
            if (board.repetitionCount(3) == 0) {
                board.undoMakeMove();
                return;
            }
            board.undoMakeMove();
        }
        int j = 0;
        int ai[] = new int[128];
        int l = board.generateMoves(ai);
        // Counts the legal moves; with exactly one, it is played without searching.
        for (int i1 = 0; i1 < l; i1++) {
            if (board.makeMove(ai[i1])) {
                board.undoMakeMove();
                bestMove = ai[i1];
                j++;
            }
        }

        if (j == 1) {
            return;
        }
        // The table, killers and history are cleared before every search.
        for (int k = 0; k < 4096; k++) {
            TableEntry entry = table[k];
            entry.bound = 0;
            entry.depth = 0;
            entry.score = 0;
            entry.lock = 0;
            entry.move = 0;
        }

        for (int l1 = 0; l1 < 64; l1++) {
            int ai1[] = killers[l1];
            killers[l1][1] = 0;
            ai1[0] = 0;
        }

        for (int i2 = 0; i2 < 4096; i2++) {
            history[i2] = 0;
        }

        board.distance = 0;
        nodeCount = 0;
        long l2 = System.currentTimeMillis();
        // Iterative deepening. It stops on a mate score, or once the time of i seconds has passed;
        // time is checked only between iterations, so the last iteration can run over.
        for (int j2 = 1; j2 <= 64; j2++) {
            int k2 = searchPlain(-1000, 1000, j2);
            if (k2 > 900 || k2 < -900) {
                break;
            }
            if (System.currentTimeMillis() - l2 > i * 1000) {
                break;
            }
        }

    }
}
