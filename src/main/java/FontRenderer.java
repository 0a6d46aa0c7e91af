/*
 * Draws text from a bitmap font resource onto a MIDP Graphics by building an ARGB 4444 pixel array
 * and blitting it through Nokia DirectGraphics. init loads the glyph tables and must run before
 * any draw call. Each draw method looks up every character's glyph with a binary search, sets
 * pixels in the shared pixelBuffer sized from textWidth, and passes the buffer to blitPixels.
 * drawStyled applies the anchor offsets and dispatches to one of four styles: plain, bordered,
 * shadowed or outlined. Colors go through toColor16, and buffer pixels left at 0 stay fully
 * transparent in the blit.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class FontRenderer {
    public static byte fontSize;
    public static byte bytesPerRow; //字形每行的字节数
    /**
     * Character codes of the stored glyphs, in file order. findGlyph binary-searches this array,
     * so the file must list the codes in ascending signed short order. Position k here is also
     * glyph k in glyphBitmap.
     */
    private static short[] glyphIndex;
    /**
     * Glyph bitmaps stored back to back: fontSize rows of bytesPerRow bytes for each glyph, with
     * each row's pixels packed most significant bit first.
     */
    private static byte[] glyphBitmap; //已分配的字节数据

    private static String fontPath = "/bin/font.bin";
    /**
     * Scratch ARGB 4444 image shared by all draw methods, textWidth(text) wide and fontSize high.
     * It is replaced on every draw call, so it only ever holds the last string drawn.
     */
    private static short[] pixelBuffer;

    /**
     * Per-row colors for drawShadowed, chosen by glyph row j, so that style needs a fontSize of at
     * most 12 rows.
     */
    public static final short[] shadowColors = {
        -1040,
        -1295,
        -1550,
        -1805,
        -2060,
        -2315,
        -2570,
        -2825,
        -3080,
        -3335,
        -3590,
        -3845
    };

    /**
     * Loads the font resource: a byte font size, a short glyph count, that many short character
     * codes, then the bitmaps. Returns at once when GameConfig.useBitmapFont is false, leaving
     * every table null.
     */
    public static void init() {
        if (!GameConfig.useBitmapFont) {
            return;
        }
        int i = 0;
        DataInputStream stream = null;
        try {
            stream = new DataInputStream("".getClass().getResourceAsStream(fontPath));

            fontSize = stream.readByte();
            // Rounds fontSize up to whole bytes: a 12-pixel font gives (11 >> 3) + 1 = 2 bytes per
            // row, a 16-pixel one also gives 2, and a 17-pixel one gives 3.
            bytesPerRow = (byte) ((fontSize - 1 >> 3) + 1);

            short nGlyphs = stream.readShort();
            glyphIndex = new short[nGlyphs];
            for (i = 0; i < nGlyphs; ++i) {
                glyphIndex[i] = stream.readShort();
            }

            // Same size as nGlyphs * fontSize * bytesPerRow; for example, 100 glyphs at size 12
            // take 100 * 12 * 2 = 2400 bytes.
            glyphBitmap = new byte[nGlyphs * (fontSize * ((fontSize - 1 >> 3) + 1))];

            for (i = 0; i < nGlyphs; ++i) {
                // readFully blocks until the whole glyph is read or throws at end of stream, so a
                // short file lands in the catch below.
                stream.readFully(glyphBitmap, i * fontSize * bytesPerRow, fontSize * bytesPerRow);
            }

            stream.close();
            stream = null;
        } catch (Exception e) {
            // A read error is only reported here; fields already assigned keep their values and
            // the later ones stay as they were.
            System.out.println("字库初始化失败！");
        } finally {
            // Closes the stream only on the failure path, since the success path has already
            // closed it and set it to null.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
            stream = null;
        }
    }

    /**
     * Sums widths from right to left: codes below 127 take half the font size and all others take
     * the full size. With fontSize 12, "A中" gives 6 + 12 = 18; an empty string gives 0.
     */
    public static final short textWidth(String text) {
        short w = 0;
        for (int i = text.length() - 1; i >= 0; --i) {
            if (text.charAt(i) < 127) {
                w = (short) (w + (fontSize >> 1));
            } else {
                w = (short) (w + fontSize);
            }
        }
        return w;
    }

    public static void drawStyled(Graphics g, String text, int x, int y, int anchor, int mainColor, int bgColor,
            byte style) {
        // Shifts x and y by the anchor so the text's top-left corner lands where the anchor asks,
        // then draws in the chosen style. A style outside 0 to 3 draws nothing. bgColor is used by
        // styles 1 and 3, and style 2 ignores both colors.
        x -= alignOffsetX(anchor, FontRenderer.textWidth(text));
        y -= alignOffsetY(anchor, fontSize);

        switch (style) {
            case 0: {
                FontRenderer.drawPlain(g, text, x, y, mainColor);
                break;
            }
            case 1: {
                FontRenderer.drawBordered(g, text, x, y, mainColor, bgColor);
                break;
            }
            case 2: {
                FontRenderer.drawShadowed(g, text, x, y);
                break;
            }
            case 3: {
                FontRenderer.drawOutlined(g, text, x, y, mainColor, bgColor);
            }
        }
    }

    /**
     * Draws only the set glyph bits in color, leaving the rest of the text box transparent.
     */
    public static void drawPlain(Graphics g, String text, int x, int y, int color) {
        short glyphData = 0;
        short hPixels = 0; //一个字形的横向像素数量
        int rh = 0;
        int j;
        int i = 0; //偏移量 字符计数 px
        int n = text.length(); //字符长度
        short vPixels = FontRenderer.textWidth(text); //总共实际占用象素
        FontRenderer.pixelBuffer = null;
        // Every pixel starts at 0, which the 4444 blit shows as fully transparent.
        FontRenderer.pixelBuffer = new short[vPixels * FontRenderer.fontSize];

        short color16 = FontRenderer.toColor16(color);
        for (int r = 0; r < n; ++r) {
            char c = text.charAt(r);
            int targetIndex = findGlyph(glyphData = (short) c);
            // Same width rule as textWidth, so the glyphs exactly fill the buffer width.
            hPixels = c < '\u007f' ? (byte) (FontRenderer.fontSize >> 1) : FontRenderer.fontSize; //实际中文和字母占用总宽度
            for (j = FontRenderer.fontSize - 1; j >= 0; --j) {
                for (int idx = hPixels - 1; idx >= 0; --idx) {
                    // The glyph stride is fontSize << 1 bytes, which equals the stored stride
                    // fontSize * bytesPerRow when bytesPerRow is 2, that is, fontSize 9 to 16.
                    // Within a glyph, row j starts j * bytesPerRow bytes in, and column idx sits
                    // in byte idx >> 3.
                    glyphData = FontRenderer.glyphBitmap[targetIndex * (FontRenderer.fontSize << 1)
                            + j * FontRenderer.bytesPerRow + (idx >> 3)];
                    // Tests bit idx & 7 counting from the high bit: column 9 reads byte 1 with
                    // mask 128 >> 1 = 0x40.
                    if ((glyphData & 128 >> (idx & 7)) == 0)
                        continue;
                    // The buffer index is row j times the full text width, plus this glyph's x
                    // offset i, plus the column; rh stays 0.
                    FontRenderer.pixelBuffer[rh + idx + j * vPixels + i] = color16;
                }
            }
            // Moves on to the next glyph's left edge.
            i += hPixels;
        }

        // Blits the whole buffer at the adjusted corner, with scanlength equal to the width.
        blitPixels(g, FontRenderer.pixelBuffer, 0, vPixels, x, y, vPixels, FontRenderer.fontSize);
    }

    /**
     * Works like drawPlain but fills every pixel of each glyph cell, set bits in mainColor and
     * clear bits in outlineColor, which gives a solid box behind the text.
     */
    public static void drawOutlined(Graphics g, String text, int x, int y, int mainColor, int outlineColor) {
        short glyphData = 0;
        short hPixels = 0;
        int rh = 0;
        int j;
        int i = 0; //偏移量 字符计数 px
        int n = text.length(); //字符长度
        short vPixels = FontRenderer.textWidth(text); //总共实际占用象素
        FontRenderer.pixelBuffer = null;
        FontRenderer.pixelBuffer = new short[vPixels * FontRenderer.fontSize];

        short color16 = FontRenderer.toColor16(mainColor);
        short bgColor16 = FontRenderer.toColor16(outlineColor);
        for (int r = 0; r < n; ++r) {
            char c = text.charAt(r);
            int targetIndex = findGlyph(glyphData = (short) c);
            hPixels = c < '\u007f' ? (byte) (FontRenderer.fontSize >> 1) : FontRenderer.fontSize; //实际中文和字母占用总宽度
            for (j = FontRenderer.fontSize - 1; j >= 0; --j) {
                for (int idx = hPixels - 1; idx >= 0; --idx) {
                    glyphData = FontRenderer.glyphBitmap[targetIndex * (FontRenderer.fontSize << 1)
                            + j * FontRenderer.bytesPerRow + (idx >> 3)];
                    if ((glyphData & 128 >> (idx & 7)) != 0) {
                        FontRenderer.pixelBuffer[rh + idx + j * vPixels + i] = color16;
                        continue;
                    }
                    FontRenderer.pixelBuffer[rh + idx + j * vPixels + i] = bgColor16;
                }
            }
            i += hPixels;
        }

        blitPixels(g, FontRenderer.pixelBuffer, 0, vPixels, x, y, vPixels, FontRenderer.fontSize);
    }

    /**
     * Draws set bits in color and paints each of their four neighbors in outlineColor if that
     * neighbor is still 0, which gives a one-pixel border.
     */
    public static void drawBordered(Graphics g, String text, int x, int y, int color, int outlineColor) {
        short glyphData = 0;
        short hPixels = 0;
        int rh = 0;
        int j;
        int i = 0; //偏移量 字符计数 px
        int n = text.length(); //字符长度
        short vPixels = FontRenderer.textWidth(text); //总共实际占用象素
        FontRenderer.pixelBuffer = null;
        FontRenderer.pixelBuffer = new short[vPixels * FontRenderer.fontSize];

        short color16 = FontRenderer.toColor16(color);
        short bgColor16 = FontRenderer.toColor16(outlineColor);
        for (int r = 0; r < n; ++r) {
            char c = text.charAt(r);
            int targetIndex = findGlyph(glyphData = (short) c);
            hPixels = c < '\u007f' ? (byte) (FontRenderer.fontSize >> 1) : FontRenderer.fontSize; //实际中文和字母占用总宽度
            for (j = FontRenderer.fontSize - 1; j >= 0; --j) {
                for (int idx = hPixels - 1; idx >= 0; --idx) {
                    glyphData = FontRenderer.glyphBitmap[targetIndex * (FontRenderer.fontSize << 1)
                            + j * FontRenderer.bytesPerRow + (idx >> 3)];
                    if ((glyphData & 128 >> (idx & 7)) == 0)
                        continue;
                    int ptr = rh + idx + j * vPixels + i;
                    FontRenderer.pixelBuffer[ptr] = color16;
                    // Neighbors are only touched inside the current glyph cell: left and right
                    // stop at the cell's columns, up and down at rows 0 and fontSize - 1, so a
                    // border never spills into the next glyph or out of the buffer. Glyph pixels
                    // are written unconditionally while border pixels only fill zeros, so a later
                    // glyph pixel replaces any border drawn under it.
                    if (idx > 0 && FontRenderer.pixelBuffer[ptr - 1] == 0) {
                        FontRenderer.pixelBuffer[ptr - 1] = bgColor16;
                    }
                    if (idx < hPixels - 1 && FontRenderer.pixelBuffer[ptr + 1] == 0) {
                        FontRenderer.pixelBuffer[ptr + 1] = bgColor16;
                    }
                    if (j > 0 && FontRenderer.pixelBuffer[ptr - vPixels] == 0) {
                        FontRenderer.pixelBuffer[ptr - vPixels] = bgColor16;
                    }
                    if (j >= FontRenderer.fontSize - 1 || FontRenderer.pixelBuffer[ptr + vPixels] != 0)
                        continue;
                    FontRenderer.pixelBuffer[ptr + vPixels] = bgColor16;
                }
            }
            i += hPixels;
        }

        blitPixels(g, FontRenderer.pixelBuffer, 0, vPixels, x, y, vPixels, FontRenderer.fontSize);
    }

    /**
     * Draws set bits with shadowColors[j], so each row of the text takes its own color from the
     * table; these values are already in 4444 form and do not pass through toColor16.
     */
    public static void drawShadowed(Graphics g, String text, int x, int y) {
        short glyphData = 0;
        short hPixels = 0;
        int rh = 0;
        int j;
        int i = 0; //偏移量 字符计数 px
        int n = text.length(); //字符长度
        short vPixels = FontRenderer.textWidth(text); //总共实际占用象素
        FontRenderer.pixelBuffer = null;
        FontRenderer.pixelBuffer = new short[vPixels * FontRenderer.fontSize];

        for (int r = 0; r < n; ++r) {
            char c = text.charAt(r);
            int targetIndex = findGlyph(glyphData = (short) c);
            hPixels = c < '\u007f' ? (byte) (FontRenderer.fontSize >> 1) : FontRenderer.fontSize; //实际中文和字母占用总宽度
            for (j = FontRenderer.fontSize - 1; j >= 0; --j) {
                for (int idx = hPixels - 1; idx >= 0; --idx) {
                    glyphData = FontRenderer.glyphBitmap[targetIndex * (FontRenderer.fontSize << 1)
                            + j * FontRenderer.bytesPerRow + (idx >> 3)];
                    if ((glyphData & 128 >> (idx & 7)) == 0)
                        continue;
                    FontRenderer.pixelBuffer[rh + idx + j * vPixels + i] = shadowColors[j];
                }
            }
            i += hPixels;
        }

        blitPixels(g, FontRenderer.pixelBuffer, 0, vPixels, x, y, vPixels, FontRenderer.fontSize);
    }

    /**
     * 返回byte[]的索引
     * 
     * @param index 字符编码，二分法查找
     */
    private static int findGlyph(short index) {
        // Binary search over glyphIndex, which must be sorted ascending. When the code is absent,
        // it returns the last mid probed, so a nearby glyph is drawn; with an empty table it
        // returns -1.
        int low = 0;
        int high = FontRenderer.glyphIndex.length - 1;
        int mid = -1;
        while (low <= high) {
            mid = low + high >> 1;
            if (FontRenderer.glyphIndex[mid] == index) {
                return mid;
            }
            if (FontRenderer.glyphIndex[mid] > index) {
                high = mid - 1;
                continue;
            }
            if (FontRenderer.glyphIndex[mid] < index) {
                low = mid + 1;
            }
        }
        return mid;
    }

    /**
     * Horizontal shift for MIDP anchor bits: HCENTER (1) moves left by half the width, RIGHT (8)
     * by the full width, and LEFT or no bit by 0. HCENTER wins if both bits are set. A width of 18
     * with HCENTER gives 9.
     */
    private static final int alignOffsetX(int align, int width) {
        if ((align & 1) != 0) {
            return width >> 1;
        }
        if ((align & 8) != 0) {
            return width;
        }
        return 0;
    }

    /**
     * Vertical shift: VCENTER (2) and BASELINE (0x40) both move up by half the height, BOTTOM
     * (0x20) by the full height, and TOP or no bit by 0. The checks run in that order.
     */
    private static final int alignOffsetY(int align, int height) {
        if ((align & 2) != 0) {
            return height >> 1;
        }
        if ((align & 0x20) != 0) {
            return height;
        }
        if ((align & 0x40) != 0) {
            return height >> 1;
        }
        return 0;
    }

    public static void blitPixels(Graphics g, short[] rgb, int offset, int scanlength, int x, int y, int width,
            int height) {
        // Draws the short array with Nokia DirectGraphics in format 4444 (4 bits each of alpha,
        // red, green and blue), with transparency on and no flip or rotation.
        DirectUtils.getDirectGraphics(g).drawPixels(rgb, true, offset, scanlength, x, y, width, height, 0, 4444);
    }

    /**
     * Packs a 0xAARRGGBB int into 0xARGB by keeping the top four bits of each channel. An alpha
     * byte of 0 is treated as opaque. Example: 0xFF0000 becomes 0xFFFF0000, then 0xF000 | 0x0F00 =
     * 0xFF00, which is the short -256.
     */
    public static short toColor16(int c) {
        int a = (c & 0xFF000000) == 0 ? 0xFF000000 | c : c;
        return (short) ((a & 0xFF000000) >>> 24 >> 4 << 12 | (a >> 16 & 0xFF) >> 4 << 8 | (a >> 8 & 0xFF) >> 4 << 4
                | (a & 0xFF) >> 4);
    }
}
