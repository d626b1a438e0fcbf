/*
 * Starts the Chress MIDlet once in a headless MicroEmulator, then drives it through the emulator's
 * display and reads its fields by reflection. The sprite test builds the MIDlet's classes through
 * its own class loader, while the game test works on the canvas and board the running MIDlet
 * holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Chress in MicroEmulator with no window; its classes live in the emulator's loader.
 */
public class MidletTest {

    static DisplayAccess display;
    static Canvas canvas;
    static ClassLoader midletLoader;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"Chress"});
        // Polls up to 200 times at 100 ms until the MIDlet's current displayable can be read.
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(100);
            if (MIDletBridge.getMIDletAccess() != null) {
                display = MIDletBridge.getMIDletAccess().getDisplayAccess();
                canvas = (Canvas) display.getCurrent();
            }
        }
        // The MIDlet's classes live in the emulator's loader, so classes named by string are
        // loaded through it.
        midletLoader = canvas.getClass().getClassLoader();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds private fields of the object's own class only, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int[] pixels(Image image) {
        int rgb[] = new int[image.getWidth() * image.getHeight()];
        // Row-major: the pixel at (x, y) sits at y * width + x.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static void waitUntil(Object o, String name, int value) throws Exception {
        // Up to 30 s; on time-out it returns quietly and the asserts after it fail. value is boxed
        // to an Integer, so only int fields match.
        for (int i = 0; i < 300 && !field(o, name).equals(value); i++) {
            Thread.sleep(100);
        }
    }

    // Game actions, or the number keys as they are.
    static void press(int... keys) {
        for (int key : keys) {
            // Game actions lie below KEY_NUM0 and become this canvas's key code; number keys go
            // unchanged.
            display.keyPressed(key >= Canvas.KEY_NUM0 ? key : canvas.getKeyCode(key));
        }
    }

    @Test
    public void spriteLoadsAndDrawsItsFrame() throws Exception {
        Class<?> loader = midletLoader.loadClass("GameImageLoader");
        Object data = loader.getMethod("loadSprite", String.class).invoke(loader.newInstance(), "/game.anu");
        Vector<?> entries = (Vector<?>) field(data, "entries");
        assertEquals(2, entries.size());
        assertEquals(3, ((Image[]) entries.elementAt(1))[0].getWidth());
        // Frame 0 spans records 0 to 14 and frame 1 records 16 to 30, four records of four values
        // each.
        assertArrayEquals(new short[] {0, 15, 16, 31}, (short[]) field(data, "frameRanges"));
        assertArrayEquals(new short[] {0, 0, 3, 3, 0, 0, 3, 3}, (short[]) field(data, "tileRects"));

        Class<?> game = midletLoader.loadClass("Game");
        // Reports frame 1 and 10 from every int method, so frame 1 is drawn at (10, 10); void
        // methods get null.
        Object cursor = Proxy.newProxyInstance(midletLoader, new Class<?>[] {game}, (p, m, args) ->
                m.getName().equals("getState") ? (Object) (byte) 1 : m.getReturnType() == int.class ? 10 : null);
        Object sprite = midletLoader.loadClass("SpriteAdapter").getConstructor(data.getClass(), game)
                .newInstance(data, cursor);
        // A new mutable image is white, so undrawn pixels read 0xffffff.
        Image image = Image.createImage(40, 40);
        sprite.getClass().getMethod("paint", Graphics.class).invoke(sprite, image.getGraphics());
        int rgb[] = pixels(image);
        assertEquals(0x00a000, rgb[10 * 40 + 10] & 0xffffff);
        assertEquals(0x00a000, rgb[25 * 40 + 25] & 0xffffff);
        assertEquals(0xffffff, rgb[18 * 40 + 18] & 0xffffff);
        assertEquals(0xffffff, rgb[9 * 40 + 9] & 0xffffff);
    }

    @Test
    public void fontDrawsAPieceName() {
        BitmapFont font = new BitmapFont("/font.bin", false);
        Image image = Image.createImage(32, 16);
        // Black pixels are counted by which 16-pixel half of the width they fall in.
        font.drawString("帥x", 0, 0, 0, image.getGraphics());
        int rgb[] = pixels(image);
        int left = 0;
        int right = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0) {
                if (i % 32 < 16) {
                    left++;
                } else {
                    right++;
                }
            }
        }
        assertTrue(left > 30 && left < 200);
        assertEquals(0, right);
    }

    @Test
    public void playsAMoveWithTheKeysAndExits() throws Exception {
        Object board = field(canvas, "board");
        // Cloned, as moves change the board's array in place.
        byte start[] = ((byte[]) field(board, "squares")).clone();
        // from Red's general up to the cannon on h2, which cannot go to g1; keys are queued, so
        // the step up to g2 shows when the FIRE on g1 before it was handled
        press(Canvas.UP, Canvas.UP, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        press(Canvas.DOWN, Canvas.LEFT, Canvas.FIRE, Canvas.UP);
        // Start (4, 9), up twice, right three times to h2 (7, 7), down, left to g1, up: (6, 7)
        // means every queued key was handled.
        waitUntil(canvas, "cursorX", 6);
        waitUntil(canvas, "cursorY", 7);
        assertArrayEquals(start, (byte[]) field(board, "squares"));
        // on to e2 with the number keys, then Black's reply
        press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        // top reaches 2 with Red's move and Black's reply on the stack.
        waitUntil(board, "top", 2);
        byte squares[] = (byte[]) field(board, "squares");
        // 13 is Red's cannon, 8 + 5.
        assertEquals(13, squares[BoardTest.square("e2")]);
        assertEquals(0, squares[BoardTest.square("h2")]);
        assertEquals(0, field(board, "side"));
        int blackMoved = 0;
        // Squares below 0x80 are ranks y 3 to 7; Red's move touched rank y 10 only, so changes
        // here are Black's.
        for (int sq = 0; sq < 0x80; sq++) {
            blackMoved += squares[sq] != start[sq] ? 1 : 0;
        }
        assertEquals(2, blackMoved);

        Object sound = field(canvas, "sound");
        display.commandAction((Command) field(canvas, "exit"), canvas);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Chress"); i++) {
            Thread.sleep(100);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Chress"));
        // sound was fetched before exit, so its player is read after release.
        assertNull(field(sound, "player"));
    }
}
