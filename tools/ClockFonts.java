/*
 * Writes the single-colour card's clock fonts, src/main/assets/clock_fonts/font<N>.bhf, one for each size
 * of the clock's font-size list (9 to 64, OptionLists.getFontSizeModels; 12 is the readers' fallback), in
 * the format that animation/text/ClockFontReader and cn/fenvinor/singlecolor/util/FontLibrary read:
 * bytes 0-5 zero; 6-7 the dots in each row of the glyph strip (low byte first); 8 the rows, the line
 * height; 9-10 the length of the width table (low byte first); from 11 the width table, one byte for each
 * character the readers look up; then the strip, row after row, a bit a dot, high bit first; then one
 * byte that the readers leave out. The 67 digits, symbols and Latin letters take a narrow cell each, from
 * a monospaced font; the CJK characters a square cell each, from a CJK font.
 *
 * java tools/ClockFonts.java /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf DroidSansFallback.ttf \
 *     src/main/assets/clock_fonts
 * (DroidSansFallback.ttf: fonts/ of the nativeruntime-dist-compat jar that the tests run with.)
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ClockFonts {
    static final String CHARS = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";
    static final int NARROW = 67;
    static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    public static void main(String[] args) throws Exception {
        Font latin = Font.createFont(Font.TRUETYPE_FONT, new File(args[0]));
        Font cjk = Font.createFont(Font.TRUETYPE_FONT, new File(args[1]));
        for (int rows = 9; rows <= 64; rows++) {
            Font[] fonts = {fit(latin, CHARS.substring(0, NARROW), rows, rows), fit(cjk, CHARS.substring(NARROW), rows, rows)};
            float[] baselines = {baseline(fonts[0], CHARS.substring(0, NARROW)), baseline(fonts[1], CHARS.substring(NARROW))};
            int narrow = (int) Math.ceil(fonts[0].getStringBounds("0", FRC).getWidth());
            int width = NARROW * narrow + (CHARS.length() - NARROW) * rows;
            BufferedImage strip = new BufferedImage(width, rows, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = strip.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) rows,
                    (byte) CHARS.length(), (byte) (CHARS.length() >> 8)});
            for (int i = 0, x = 0; i < CHARS.length(); i++) {
                int kind = i < NARROW ? 0 : 1;
                int cell = i < NARROW ? narrow : rows;
                Rectangle2D ink = fonts[kind].createGlyphVector(FRC, CHARS.substring(i, i + 1)).getVisualBounds();
                g.setFont(fonts[kind]);
                g.setClip(x, 0, cell, rows);
                g.drawString(CHARS.substring(i, i + 1), (float) (x + (cell - ink.getWidth()) / 2 - ink.getX()), baselines[kind]);
                out.write(cell);
                x += cell;
            }
            byte[] dots = new byte[(width * rows + 7) / 8 + 1];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < width; x++) {
                    if ((strip.getRGB(x, y) & 0xFFFFFF) != 0) {
                        dots[(y * width + x) / 8] |= 0x80 >> ((y * width + x) % 8);
                    }
                }
            }
            out.write(dots);
            Files.write(Paths.get(args[2], "font" + rows + ".bhf"), out.toByteArray());
        }
    }

    /** The font at the size where the ink of all the characters is the rows high, and none is wider than maxWidth. */
    static Font fit(Font font, String chars, int rows, int maxWidth) {
        Font big = font.deriveFont(100f);
        double widest = 0;
        for (int i = 0; i < chars.length(); i++) {
            widest = Math.max(widest, big.createGlyphVector(FRC, chars.substring(i, i + 1)).getVisualBounds().getWidth());
        }
        Rectangle2D ink = big.createGlyphVector(FRC, chars).getVisualBounds();
        return font.deriveFont(100f * (float) Math.min(rows / ink.getHeight(), maxWidth / widest));
    }

    /** The baseline that puts the top of the highest character on the first row. */
    static float baseline(Font font, String chars) {
        return (float) -font.createGlyphVector(FRC, chars).getVisualBounds().getY();
    }
}
