/**
 * Hands out the moves of one search node in stages, so that the likeliest cutoffs come first: the
 * transposition-table move, then the two killer moves of the current ply, then all generated moves
 * ordered by history score, and finally 0 when none remain. The stage field records which stage
 * the next call resumes from.
 */
public class MoveIterator {

    public int cursor;
    public int moveCount;
    public int stage;
    public int hashMove;
    public int killer1;
    public int killer2;
    public int moves[];
    public int scores[];
    private final Searcher searcher;

    public int nextMove() {
        if (stage == 0) {
            stage = 1;
            // The hash move is returned without a legality check, while each killer must pass
            // legalMove first.
            if (hashMove > 0) {
                return hashMove;
            }
        }
        if (stage == 1) {
            stage = 2;
            if (killer1 != hashMove && killer1 > 0 && searcher.board.legalMove(killer1)) {
                return killer1;
            }
        }
        if (stage == 2) {
            stage = 3;
            if (killer2 != hashMove && killer2 > 0 && searcher.board.legalMove(killer2)) {
                return killer2;
            }
        }
        if (stage == 3) {
            stage = 4;
            // Generation waits until the first three candidates have been tried, so a cutoff on
            // one of them saves the work.
            moves = new int[128];
            scores = new int[128];
            moveCount = searcher.board.generateMoves(moves);
            for (int i = 0; i < moveCount; i++) {
                scores[i] = searcher.history[searcher.board.historyIndex(moves[i])];
            }

            Searcher.shellSort(moves, scores, 0, moveCount);
            cursor = 0;
        }
        while (cursor < moveCount) {
            int mv = moves[cursor++];
            // Moves equal to the hash move or to either killer are skipped, because they may
            // already have been returned in an earlier stage.
            if (mv != hashMove && mv != killer1 && mv != killer2) {
                return mv;
            }
        }
        return 0;
    }

    public MoveIterator(Searcher searcher, int hashMove) {
        this.searcher = searcher;
        this.hashMove = hashMove;
        killer1 = searcher.killers[searcher.board.distance][0];
        killer2 = searcher.killers[searcher.board.distance][1];
    }
}
