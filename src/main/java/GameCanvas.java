/*
 * Runs the xiangqi screen: keys move a cursor over the 9 x 10 points and, with FIRE, pick up a Red
 * piece and play it on board. A thread started on first show ticks the sprite and repaints every
 * 50 ms, and when thinking is set it lets the searcher play Black's reply. played() follows every
 * move on either thread: it copies the squares into shown for paint, then settles the result and
 * whether Black thinks next. The canvas also serves the sprite as its Game, giving the frame from
 * picked and the place update() works out from the cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: Red (the player) at the bottom, Black played by the computer. The canvas is
 * also the cursor that the sprite draws: its frame is 1 while a piece is picked up.
 */
public class GameCanvas extends Canvas implements Game, CommandListener, Runnable {

    // Piece names by piece - 8: Red's, then Black's after one unused place.
    static final String NAMES = "帥仕相傌俥炮兵 將士象馬車砲卒";

    // Game actions of the keys 2 to 8, as phones give them.
    static final int NUMBER_ACTIONS[] = {UP, 0, LEFT, FIRE, RIGHT, 0, DOWN};

    Board board = new Board();
    Searcher searcher = new Searcher();
    SpriteAdapter sprite;
    BitmapFont font = new BitmapFont("/font.bin", false);
    SoundPlayer sound = new SoundPlayer();
    Command exit = new Command("Exit", Command.EXIT, 1);
    // The position as last played; the search works on board meanwhile.
    byte shown[];
    /**
     * Cursor point, file 0..8 and rank 0..9 from Black's side; (4, 9) is Red's general at the
     * start.
     */
    int cursorX = 4;
    int cursorY = 9;
    int pixelX;
    int pixelY;
    /**
     * Square of the picked-up Red piece, or 0 for none, which is never a board square.
     */
    int picked;
    /**
     * Set only by played(), while the game goes on with Black to move; FIRE is ignored while it
     * holds.
     */
    boolean thinking;
    String result;
    Thread loop;

    public GameCanvas(Chress midlet) {
        board.setup(Board.START);
        // shown starts as board's own array; played() swaps in a copy before any search moves
        // pieces on board.
        shown = board.squares;
        searcher.board = board;
        sprite = new SpriteAdapter(new GameImageLoader().loadSprite("/game.anu"), this);
        sound.load("/move.wav");
        addCommand(exit);
        setCommandListener(this);
    }

    int step() {
        // Point spacing: nine files across, ten ranks over the height less 16 pixels for the
        // status line; on 240 x 320 it is min(26, 30) = 26.
        return Math.min(getWidth() / 9, (getHeight() - 16) / 10);
    }

    int left() {
        // Centres the eight gaps between files: (240 - 208) / 2 = 16 on that screen.
        return (getWidth() - 8 * step()) / 2;
    }

    int top() {
        // Likewise for the nine gaps between ranks: (320 - 16 - 234) / 2 = 35.
        return (getHeight() - 16 - 9 * step()) / 2;
    }

    public byte getState() {
        return (byte) (picked == 0 ? 0 : 1);
    }

    public int getX() {
        return pixelX;
    }

    public int getY() {
        return pixelY;
    }

    public void setPosition(int x, int y) {
        cursorX = Math.max(0, Math.min(x, 8));
        cursorY = Math.max(0, Math.min(y, 9));
    }

    public void update() {
        pixelX = left() + cursorX * step() - 8;
        pixelY = top() + cursorY * step() - 8;
    }

    protected void showNotify() {
        // loop stays set, so a later showNotify starts no second thread.
        if (loop == null) {
            sprite.onAttach();
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        while (Chress.instance != null) {
            if (thinking) {
                // The search runs on this thread, so no tick or repaint happens until think
                // returns.
                searcher.think(1);
                board.makeMove(searcher.bestMove);
                played();
            }
            sprite.tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    // After a move: ends the game when the side to move has lost or the position stood 3 times.
    void played() {
        // A fresh copy, since the next search moves pieces on board.squares while paint reads
        // shown.
        shown = new byte[256];
        System.arraycopy(board.squares, 0, shown, 0, 256);
        sound.play();
        // Count 2 asks for two earlier standings, so the position now stands the third time.
        int repetition = board.repetitionCount(2);
        // No legal move loses for the side to move: with Red (side 0) to move, Black wins.
        if (!board.hasLegalMove()) {
            result = board.side == 0 ? "黑方勝" : "紅方勝";
        } else if (repetition > 0) {
            // The value is for the side to move and lies past 900 only when one side checked all
            // through; a positive value with Red to move gives Red the game, a negative one
            // Black's.
            int value = board.repetitionValue(repetition);
            result = value > -900 && value < 900 ? "和棋"
                    : value > 0 == (board.side == 0) ? "紅方勝" : "黑方勝";
        }
        thinking = result == null && board.side == 1;
        repaint();
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == 0 && keyCode >= KEY_NUM2 && keyCode <= KEY_NUM8) {
            // MicroEmulator gives the number keys no game action
            action = NUMBER_ACTIONS[keyCode - KEY_NUM2];
        }
        if (action == UP || action == DOWN) {
            setPosition(cursorX, cursorY + (action == UP ? -1 : 1));
        } else if (action == LEFT || action == RIGHT) {
            setPosition(cursorX + (action == LEFT ? -1 : 1), cursorY);
        } else if (action == FIRE && !thinking && result == null) {
            // Cursor (4, 9) gives (12 << 4) + 7 = 0xc7, Red's general at the start.
            int sq = ((cursorY + 3) << 4) + cursorX + 3;
            int mv = Board.move(picked, sq);
            // Bit 8 is set only for Red's pieces 8 to 14, so FIRE on any Red piece picks it,
            // replacing an earlier pick.
            if ((board.squares[sq] & 8) != 0) {
                picked = sq;
            } else if (picked != 0 && board.legalMove(mv) && board.makeMove(mv)) {
                picked = 0;
                played();
            }
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            sound.release();
            Chress.quit();
        }
    }

    protected void paint(Graphics g) {
        int step = step();
        int left = left();
        int top = top();
        g.setColor(0xe8c080);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x604020);
        for (int i = 0; i < 10; i++) {
            g.drawLine(left, top + i * step, left + 8 * step, top + i * step);
        }
        for (int i = 0; i < 9; i++) {
            int x = left + i * step;
            boolean edge = i == 0 || i == 8;
            // Edge files run the full height; inner files break at the river, between rows 4 and
            // 5.
            g.drawLine(x, top, x, top + (edge ? 9 : 4) * step);
            g.drawLine(x, top + (edge ? 0 : 5) * step, x, top + 9 * step);
        }
        for (int i = 0; i < 2; i++) {
            // Palace crosses over rows 0 to 2 and 7 to 9, between files 3 and 5.
            int y = top + i * 7 * step;
            g.drawLine(left + 3 * step, y, left + 5 * step, y + 2 * step);
            g.drawLine(left + 5 * step, y, left + 3 * step, y + 2 * step);
        }
        for (int sq = 0x33; sq < 0xcc; sq++) {
            int pc = shown[sq];
            if (pc != 0) {
                int x = left + ((sq & 15) - 3) * step;
                int y = top + ((sq >> 4) - 3) * step;
                int colour = pc < 16 ? 0xc00000 : 0;
                g.setColor(0xf8e8c0);
                g.fillArc(x - step / 2, y - step / 2, step, step, 0, 360);
                g.setColor(colour);
                g.drawArc(x - step / 2, y - step / 2, step - 1, step - 1, 0, 360);
                font.drawChar(NAMES.charAt(pc - 8), x - 8, y - 8, colour, g);
            }
        }
        sprite.paint(g);
        String status = result != null ? result : thinking ? "電腦思考" : "紅方走棋";
        // Centring assumes every character advances by the font's one width.
        font.drawString(status, (getWidth() - status.length() * font.getAdvance()) / 2,
                getHeight() - 16, 0, g);
    }
}
