/*
 * Draws text from a bitmap font resource in which every glyph is a grid of 1-bit pixels, two bytes
 * (16 pixels) to a row. The constructor reads all glyphs into a table keyed by character code.
 * drawChar looks one glyph up and plots its set bits one point at a time, and drawString repeats
 * that along a line, stepping right by the advance after each character.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {

    private Hashtable glyphs;
    private int cache[];
    private int glyphSize;
    private int advance;
    private int glyphRows;
    private boolean cached;

    public BitmapFont(String fileName, boolean cached) {
        this.cached = cached;
        glyphs = new Hashtable();
        load(fileName);
    }

    private void load(String fileName) {
        InputStream inputStream = getClass().getResourceAsStream(fileName);
        DataInputStream dataInput = new DataInputStream(inputStream);
        try {
            byte byteData[] = null;
            short charCount = dataInput.readShort();
            glyphSize = dataInput.readByte();
            // Both values come from the byte count per glyph: a 32-byte glyph gives 16 rows of two
            // bytes and an advance of 16 pixels.
            advance = glyphSize / 2;
            glyphRows = glyphSize / 2;
            if (cached) {
                cache = new int[16 * glyphRows];
            }
            for (int i = 0; i < charCount; i++) {
                // Codes are stored as signed shorts and drawChar casts the char to short before
                // the lookup, so keys match for every char value, including those above 0x7FFF.
                Short code = new Short(dataInput.readShort());
                byteData = new byte[glyphSize];
                dataInput.read(byteData);
                glyphs.put(code, byteData);
            }

        } catch (IOException ioexception) {
            // Glyphs read before the error stay in the table; the remaining characters simply have
            // no glyph.
            System.out.println("BitmapFont.load() error!");
            ioexception.printStackTrace();
        } finally {
            try {
                dataInput.close();
            } catch (IOException e) {
            }
        }
    }

    public void drawChar(char c, int x, int y, int color, Graphics g) {
        byte fontData[] = (byte[]) glyphs.get(new Short((short) c));
        // A character without a glyph draws nothing, but drawString still advances past it.
        if (fontData == null) {
            return;
        }
        g.setColor(color);
        for (int row = 0; row < glyphRows; row++) {
            for (int half = 0; half < 2; half++) {
                for (int bit = 0; bit < 8; bit++) {
                    // The shift binds tighter than the AND, so this tests the bit counted from the
                    // left.
                    if ((fontData[(row << 1) + half] & 128 >> bit) != 0) {
                        // A line from a point to itself plots one pixel; the second byte of a row
                        // covers columns 8 to 15.
                        g.drawLine(x + (half << 3) + bit, y + row, x + (half << 3) + bit, y + row);
                    }
                }

            }

        }

    }

    public void drawString(String s, int x, int y, int color, Graphics g) {
        if (s == null) {
            return;
        }
        char chars[] = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            drawChar(chars[i], x, y, color, g);
            x += getAdvance();
        }
    }

    public int getAdvance() {
        return advance;
    }
}
