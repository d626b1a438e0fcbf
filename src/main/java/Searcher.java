/**
 * Alpha-beta search over the shared Board. think clears per-search state and runs iterative
 * deepening through searchDepth. searchDepth consults a 4096-slot transposition table, tries a
 * verified null move, walks moves from a MoveIterator with zero-window re-searches, and drops into
 * quiescence at depth 0. Scores stay within -1000..1000, and magnitudes above 900 are treated as
 * mates. History scores and per-ply killers learned from best moves feed move ordering, and
 * bestMove is set only at distance 0.
 */
public class Searcher {

    /**
     * The leading 0 acts as a stop: the sort loop runs only while the gap index is above 0.
     */
    public static final int shellGaps[] = {
        0, 1, 4, 13, 40, 121, 364, 1093
    };
    public Board board;
    public int nodeCount;
    public int bestMove;
    public int history[] = new int[4096];
    /**
     * One pair of killers per ply, indexed by board.distance, so MoveIterator needs distance below
     * 64.
     */
    public int killers[][] = new int[64][2];
    /**
     * Slots are chosen by the low 12 bits of board.zobristKey; zobristLock tells apart positions
     * that land in the same slot.
     */
    public TableEntry table[] = new TableEntry[4096];

    public Searcher() {
        for (int i = 0; i < 4096; i++) {
            table[i] = new TableEntry();
        }
        System.gc();
    }

    // Shell sort of both arrays in [from, to), descending by the scores
    public static void shellSort(int moves[], int scores[], int from, int to) {
        int k;
        // Finds the first gap not smaller than the range length, and the k-- below starts one gap
        // lower. For a range of 10 the loop stops at 13, so gaps 4 then 1 are used. A range of 0
        // or 1 stops at k = 1 and sorts nothing. The range may be at most 1093 long.
        for (k = 1; shellGaps[k] < to - from; k++) {
        }
        for (k--; k > 0; k--) {
            int gap = shellGaps[k];
            for (int i = from + gap; i < to; i++) {
                int move = moves[i];
                int score = scores[i];
                int j;
                for (j = i - gap; j >= from && score > scores[j]; j -= gap) {
                    moves[j + gap] = moves[j];
                    scores[j + gap] = scores[j];
                }
                moves[j + gap] = move;
                scores[j + gap] = score;
            }
        }
    }

    public TableEntry currentEntry() {
        return table[board.zobristKey & 0xfff];
    }

    // returns 1001 when the table holds no usable value for this position
    public int probeEntry(int alpha, int beta, int depth, int hashMove[]) {
        TableEntry entry = currentEntry();
        if (entry.lock != board.zobristLock) {
            return 1001;
        }
        hashMove[0] = entry.move;
        boolean mate = false;
        int score = entry.score;
        // storeEntry adds the current distance to mate scores, and this subtracts it again on the
        // way out. For example, 995 stored at distance 3 becomes 998, and read back at distance 5
        // it gives 993. Mate scores are used whatever their stored depth.
        if (score > 900) {
            score -= board.distance;
            mate = true;
        } else if (score < -900) {
            score += board.distance;
            mate = true;
        }
        if (entry.depth >= depth || mate) {
            // Kind 2 is a lower bound, used only if it reaches beta. Kind 1 is an upper bound,
            // used only if it stays at or below alpha. Any other kind is exact.
            if (entry.bound == 2) {
                return score >= beta ? score : 1001;
            }
            if (entry.bound == 1) {
                return score <= alpha ? score : 1001;
            } else {
                return score;
            }
        } else {
            return 1001;
        }
    }

    public void storeEntry(int bound, int score, int depth, int move) {
        TableEntry entry = currentEntry();
        // An entry from a deeper search is kept; one of equal or lesser depth is overwritten, even
        // by a different position.
        if (entry.depth > depth) {
            return;
        }
        entry.bound = (byte) bound;
        entry.depth = (byte) depth;
        // Reverse of the distance adjustment in probeEntry.
        if (score > 900) {
            entry.score = (short) (score + board.distance);
        } else if (score < -900) {
            entry.score = (short) (score - board.distance);
        } else {
            entry.score = (short) score;
        }
        entry.move = move;
        entry.lock = board.zobristLock;
    }

    public int quiescence(int alpha, int beta) {
        nodeCount++;
        int value = board.mateValue();
        if (value >= beta) {
            return value;
        }
        value = board.repetitionStatus();
        if (value > 0) {
            return board.repetitionValue(value);
        }
        // Ply cap: at distance 64 the static evaluation is returned without searching further.
        if (board.distance == 64) {
            return board.evaluate();
        }
        int best = -1000;
        int moves[] = new int[128];
        int count;
        if (!board.inCheck()) {
            // Out of check the side to move may stand pat: the static evaluation serves as a lower
            // bound and can cause a cutoff on its own.
            value = board.evaluate();
            if (value > best) {
                if (value >= beta) {
                    return value;
                }
                best = value;
                alpha = Math.max(value, alpha);
            }
            int scores[] = new int[128];
            count = board.generateCaptures(moves, scores);
            shellSort(moves, scores, 0, count);
            for (int i = 0; i < count; i++) {
                // Captures are sorted by their generated score, highest first. The list is cut at
                // the first capture scoring below 10, or scoring 10 to 19 and landing on
                // board.side's home half. Captures after it are dropped even if they would pass;
                // if all of them pass, count keeps its full value.
                if (scores[i] >= 10 && (scores[i] >= 20 || !Board.isHomeHalf(Board.destination(moves[i]), board.side))) {
                    continue;
                }
                count = i;
                break;
            }

        } else {
            // In check, every move is searched in history order and no stand-pat score is taken.
            count = board.generateMoves(moves);
            int scores[] = new int[128];
            for (int i = 0; i < count; i++) {
                scores[i] = history[board.historyIndex(moves[i])];
            }

            shellSort(moves, scores, 0, count);
        }
        for (int i = 0; i < count; i++) {
            // makeMove returning false means the move was not made, so there is nothing to undo. A
            // true result must be paired with undoMakeMove.
            if (!board.makeMove(moves[i])) {
                continue;
            }
            value = -quiescence(-beta, -alpha);
            board.undoMakeMove();
            if (value > best) {
                if (value >= beta) {
                    return value;
                }
                best = value;
                alpha = Math.max(value, alpha);
            }
        }

        // best stays -1000 only when no move was made and no stand-pat score beat it; mateValue
        // then scores the node.
        return best == -1000 ? board.mateValue() : best;
    }

    public int searchPlain(int alpha, int beta, int depth) {
        return searchDepth(alpha, beta, depth, true);
    }

    public int searchNullMove(int alpha, int beta, int depth) {
        return searchDepth(alpha, beta, depth, false);
    }

    /**
     * noNull true forbids a null move at this node. The null-move reply is searched through
     * searchPlain, so two null moves never follow each other.
     */
    public int searchDepth(int alpha, int beta, int depth, boolean noNull) {
        int value;
        if (depth <= 0) {
            return quiescence(alpha, beta);
        }
        nodeCount++;
        value = board.mateValue();
        if (value >= beta) {
            return value;
        }
        value = board.repetitionStatus();
        if (value > 0) {
            return board.repetitionValue(value);
        }
        int hashMove[] = new int[1];
        // hashMove[0] receives the stored move only when the lock matches; otherwise it stays 0.
        value = probeEntry(alpha, beta, depth, hashMove);
        if (value != 1001) {
            return value;
        }
        if (!noNull && !board.inCheck() && board.nullOkay()) {
            board.nullMove();
            // A zero-window search reduced by 2 plies plus the usual 1; for example, depth 5
            // searches to depth 2, and depth < 3 falls straight into quiescence.
            value = -searchPlain(-beta, 1 - beta, (depth - 2) - 1);
            board.undoNullMove();
            // A null-move cutoff is taken only if board.nullSafe() holds and a normal full-depth
            // search of this node, with null moves barred here, also reaches beta. Otherwise the
            // moves are searched as usual below.
            if (value >= beta && board.nullSafe() && searchPlain(alpha, beta, depth) >= beta) {
                return value;
            }
        }
        int bound = 1;
        int best = -1000;
        int bestMv = 0;
        MoveIterator moves = new MoveIterator(this, hashMove[0]);
        int mv;
        while ((mv = moves.nextMove()) > 0) {
            if (!board.makeMove(mv)) {
                continue;
            }
            // When board.inCheck() holds after the move, the depth is not reduced, so such lines
            // are searched one ply deeper.
            int newDepth = board.inCheck() ? depth : depth - 1;
            // Only the first move gets the full window. Later moves are tried with a zero window
            // around alpha and searched again only if they land strictly between alpha and beta.
            if (best == -1000) {
                value = -searchNullMove(-beta, -alpha, newDepth);
            } else {
                value = -searchNullMove(-alpha - 1, -alpha, newDepth);
                if (value > alpha && value < beta) {
                    value = -searchNullMove(-beta, -alpha, newDepth);
                }
            }
            board.undoMakeMove();
            if (value <= best) {
                continue;
            }
            best = value;
            if (value >= beta) {
                bound = 2;
                bestMv = mv;
                break;
            }
            if (value > alpha) {
                alpha = value;
                bound = 3;
                bestMv = mv;
            }
        }
        // At the root the result is published; it is 0 when no move raised alpha.
        if (board.distance == 0) {
            bestMove = bestMv;
        }
        if (best == -1000) {
            return board.mateValue();
        }
        storeEntry(bound, best, depth, bestMv);
        if (bestMv > 0) {
            // The bonus grows with the square of the depth: a best move at depth 4 adds 16.
            history[board.historyIndex(bestMv)] += depth * depth;
            int killer[] = killers[board.distance];
            // The newest killer goes first and the older one moves to slot 1, unless bestMv
            // already heads the pair.
            if (killer[0] != bestMv) {
                killer[1] = killer[0];
                killer[0] = bestMv;
            }
        }
        return best;
    }

    public void think(int seconds) {
        // A book move is kept unless making it leaves board.repetitionCount(3) nonzero, in which
        // case the normal search runs instead.
        bestMove = board.bookMove();
        if (bestMove > 0) {
            board.makeMove(bestMove);
            if (board.repetitionCount(3) == 0) {
                board.undoMakeMove();
                return;
            }
            board.undoMakeMove();
        }
        int legal = 0;
        int moves[] = new int[128];
        int count = board.generateMoves(moves);
        for (int i = 0; i < count; i++) {
            // bestMove ends as the last legal move, so with exactly one legal move it is returned
            // without any search.
            if (board.makeMove(moves[i])) {
                board.undoMakeMove();
                bestMove = moves[i];
                legal++;
            }
        }

        if (legal == 1) {
            return;
        }
        // Table, killers and history are wiped so nothing carries over from an earlier search;
        // with every depth back at 0, storeEntry accepts each new entry at first.
        for (int i = 0; i < 4096; i++) {
            TableEntry entry = table[i];
            entry.bound = 0;
            entry.depth = 0;
            entry.score = 0;
            entry.lock = 0;
            entry.move = 0;
        }

        for (int i = 0; i < 64; i++) {
            killers[i][1] = 0;
            killers[i][0] = 0;
        }

        for (int i = 0; i < 4096; i++) {
            history[i] = 0;
        }

        board.distance = 0;
        nodeCount = 0;
        long start = System.currentTimeMillis();
        // Iterative deepening. It stops on a mate score, or once the given seconds have passed;
        // time is checked only between iterations, so the last iteration can run over.
        for (int depth = 1; depth <= 64; depth++) {
            int value = searchPlain(-1000, 1000, depth);
            if (value > 900 || value < -900) {
                break;
            }
            if (System.currentTimeMillis() - start > seconds * 1000) {
                break;
            }
        }

    }
}
