import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Glyphs are 16 pixels wide, two bytes per row with the most significant bit leftmost; e.g. 32
 * bytes give 16 rows.
 */
public class BitmapFont {

    private Hashtable glyphs;
    private int cache[];
    private int glyphSize;
    private int advance;
    private int glyphRows;
    private boolean cached;

    public BitmapFont(String s, boolean flag) {
        cached = flag;
        glyphs = new Hashtable();
        load(s);
    }

    private void load(String fileName) {
        InputStream inputStream = getClass().getResourceAsStream(fileName);
        DataInputStream dataInput = new DataInputStream(inputStream);
        try {
            Object obj = null;
            Object obj1 = null;
            byte byteData[] = null;
            short charCount = dataInput.readShort();
            glyphSize = dataInput.readByte();
            // The pen advance equals the row count; e.g. a 32-byte glyph advances 16 pixels.
            advance = glyphSize / 2;
            glyphRows = glyphSize / 2;
            if (cached) {
                cache = new int[16 * glyphRows];
            }
            for (int i = 0; i < charCount; i++) {
                // Keys are the character code as a Short; drawChar makes the same cast, so both
                // sides agree.
                Short char1 = new Short(dataInput.readShort());
                byteData = new byte[glyphSize];
                dataInput.read(byteData);
                glyphs.put(char1, byteData);
            }

        } catch (IOException ioexception) {
            System.out.println("FontLib.loadFont() error!");
            ioexception.printStackTrace();
        } finally {
            try {
                dataInput.close();
            } catch (IOException e) {
            }
        }
    }

    public void drawChar(char c, int i, int j, int k, Graphics g) {
        byte fontData[] = (byte[]) glyphs.get(new Short((short) c));
        if (fontData == null) {
            return;
        }
        g.setColor(k);
        for (int l = 0; l < glyphRows; l++) {
            for (int i1 = 0; i1 < 2; i1++) {
                for (int j1 = 0; j1 < 8; j1++) {
                    // The shift binds tighter than the AND, so this tests bit j1 counted from the
                    // left.
                    if ((fontData[(l << 1) + i1] & 128 >> j1) != 0) {
                        g.drawLine(i + (i1 << 3) + j1, j + l, i + (i1 << 3) + j1, j + l);
                    }
                }

            }

        }

    }

    public void drawString(String s, int i, int j, int k, Graphics g) {
        if (s == null) {
            return;
        }
        char ac[] = s.toCharArray();
        for (int l = 0; l < ac.length; l++) {
            drawChar(ac[l], i, j, k, g);
            // Every character, including ones without a glyph, moves the pen by the same fixed
            // advance.
            i += getAdvance();
        }

        ac = null;
    }

    public int getAdvance() {
        return advance;
    }
}
