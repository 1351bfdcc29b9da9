/*
 * Draws text, with a paint built from the parameters, into page or glyph bitmaps in one of four
 * layouts chosen by mode. renderFrames dispatches to a horizontal pager, a vertical pager or a
 * per-character line wrapper that wraps from the start or from the end. Each renderer measures the
 * whole text. When asked for an index outside its range, it writes the number of pages or lines
 * into params.count and returns null, and countPages relies on this by asking for index -1.
 */
package app.animtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.graphics.TextMeasurer;
import app.graphics.TextMetrics;

import cn.fenvinor.cpplibs.util.HBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体渲染器类
 */
public class TextRenderer {

    /**
     * 计算文字页数
     *
     * @param params 字体参数
     * @return 文字页面数
     */
    public static int countPages(TextParams params) {
        // Index -1 is always out of range, so the renderer only records the count; an unknown mode
        // leaves params.count unchanged.
        renderFrames(params, -1);
        return params.count;
    }

    /**
     * Rounds the width, then adds 30 percent (truncated) for italic or one pixel otherwise; 10.4
     * becomes 13 italic or 11 plain.
     */
    private static int padWidth(float w, boolean italic) {
        w = Math.round(w);
        if (italic) {
            w += (int)(w * 0.3f);
        } else {
            w += 1;
        }
        return (int) w;
    }

    private static Bitmap createArgbBitmap(int width, int height) {
        Bitmap bitmap;
        // Catching Throwable also covers running out of memory on large sizes; callers treat null
        // as a failed frame.
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 按换页模式渲染字体
     *
     * @param params 字体参数
     * @param page 页码
     * @return 一页字体位图
     */
    private static Bitmap renderSlice(TextParams params, int page) {
        String text = removeNewlines(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        // Total width is the measured run plus spacing after every character, plus 30 percent of
        // the last glyph's width for italic to make room for the slant.
        float textWidth = paint.measureText(text) + params.spacing * text.length();
        if (params.italic && text.length() > 0) {
            textWidth += paint.measureText(text, text.length() - 1, text.length()) * 0.3f;
        }

        // For textWidth 250 and width 100 there are 3 pages; empty text gives 0 pages, so every
        // index is out of range.
        int pages = (int) Math.ceil(textWidth / params.width);
        if (page < 0 || page >= pages) {
            params.count = pages;
            return null;
        }

        int pageTotalWidth = params.width * page;

        int pageWidth = params.width;
        int pageHeight = params.height;
        Bitmap bitmap;

        // The last page is only as wide as the remaining text: page 2 of the 250-wide example
        // starts at 200 and is 50 wide.
        if (pageTotalWidth + pageWidth > textWidth) {
            pageWidth = (int) Math.ceil(textWidth - pageTotalWidth);
        }
        if ((bitmap = createArgbBitmap(pageWidth, pageHeight)) == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // Shifting the canvas left by the preceding pages lets the loop draw at whole-line
        // coordinates, and glyphs outside the bitmap are clipped.
        canvas.translate(-pageTotalWidth, 0);

        TextMetrics m = TextMeasurer.measureText(text, paint);
        int top = m.getHeight();
        int baseline = m.getBaseline();
        // Centres the text block vertically, then offsetY moves it.
        float y = (canvas.getHeight() - top)/2f + params.offsetY;
        float x = 0;

        // Each glyph's x is recomputed from the measured width of the whole prefix plus one
        // spacing per preceding character, and drawing stops once x passes the page's right edge.
        for (int i = 0; i < text.length(); ++i) {
            if (x - pageTotalWidth > pageWidth) {
                break;
            }
            // 画文字
            canvas.drawText(text, i, i + 1, x, y + baseline, paint);

            // 确定下一个文字的起始位置，考虑字间距
            x = paint.measureText(text, 0, i + 1) + (i + 1) * params.spacing;
        }

        return bitmap;
    }

    /**
     * 渲染单个字符到图片
     *
     * @param paint 画笔
     * @param text 字符串
     * @param charIndex 字符下标
     * @param textHeight 文字高度
     * @param baseline 基线
     * @param italic 是否斜体
     * @return 字符图片
     */
    private static Bitmap renderGlyphBitmap(Paint paint, String text, int charIndex,
                                            int textHeight, int baseline, boolean italic) {
        // A glyph that measures zero or less is given textHeight as its width, so the scratch
        // bitmap is never zero wide.
        float charWidth = paint.measureText(text, charIndex, charIndex + 1);
        if (charWidth <= 0) {
            charWidth = textHeight;
        }
        // The glyph is first drawn at the middle of a scratch bitmap twice its size, so parts
        // beyond its advance width are kept.
        Bitmap charBmp = createArgbBitmap((int) (charWidth * 2), textHeight * 2);
        if (charBmp == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(charBmp);
        canvas.drawText(text, charIndex, charIndex + 1,
                charWidth / 2f, textHeight / 2 + baseline, paint);

        int paddedWidth = padWidth(charWidth, italic);
        int paddedHeight = textHeight + 2;
        Bitmap frameBitmap = createArgbBitmap(paddedWidth, paddedHeight);
        if (frameBitmap == null) {
            return null;
        }
        // The scratch content is centred into a padded frame, horizontally by its drawn bounds and
        // vertically by the scratch height; with paddedWidth 11 and bounds 5 to 13, offsetX is
        // (11-8)/2-5 truncated to -3, and textHeight 20 gives offsetY (22-40)/2 = -9.
        Rect actualBounds = HBitmapUtils.getContentBounds(charBmp);
        int w = actualBounds.right - actualBounds.left;
        int offsetX = (int) (((float) paddedWidth - w) / 2f - actualBounds.left);
        int offsetY = (paddedHeight - charBmp.getHeight()) / 2;

        canvas.setBitmap(frameBitmap);
        canvas.drawBitmap(charBmp, offsetX, offsetY, null);

        return frameBitmap;
    }

    /**
     * 渲染指定帧的字体位图
     *
     * @param params 字体参数
     * @param index 图片帧，>=0
     * @return index指定的帧列表，如果index不合法，返回null
     */
    public static Bitmap[] renderFrames(TextParams params, int index) {
        // 0: 横向分页, 1: 竖排分页, 2/3: 逐字换行（3 为从末尾向前换行）
        if (params.mode == 0) {
            Bitmap bitmap = renderSlice(params, index);
            return bitmap != null ? new Bitmap[]{bitmap} : null;
        } else if (params.mode == 1) {
            Bitmap bitmap = renderVertical(params, index);
            return bitmap != null ? new Bitmap[]{bitmap} : null;
        } else if (params.mode == 2) {
            return renderWrapped(params, index, false);
        } else if (params.mode == 3) {
            return renderWrapped(params, index, true);
        }
        // Any other mode yields null and never sets a count.
        return null;
    }

    private static Bitmap renderVertical(TextParams params, int page) {
        String text = removeNewlines(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        TextMetrics m = TextMeasurer.measureText(text, paint);
        // Each character takes a slot of stringHeight plus spacing; 5 characters with height 22
        // and spacing 3 need 125 pixels, so a page height of 50 gives 3 pages and the last is cut
        // to 25.
        int stringHeight = m.getHeight() + 2;
        float top = m.getBaseline() + 1;

        float textHeight = (params.spacing + stringHeight) * text.length();
        int pages = (int) Math.ceil(textHeight / params.height);
        if (page < 0 || page >= pages) {
            params.count = pages;
            return null;
        }

        int pageTotalHeight = params.height * page;

        int pageWidth = params.width;
        int pageHeight = params.height;
        Bitmap bitmap;

        if (pageTotalHeight + pageHeight > textHeight) {
            // Unlike the horizontal pager, the last page height is truncated, not rounded up.
            pageHeight = (int) (textHeight - pageTotalHeight);
        }
        if ((bitmap = createArgbBitmap(pageWidth, pageHeight)) == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        canvas.translate(0, -pageTotalHeight);

        // Centres a column as wide as the text height.
        float x = (canvas.getWidth() - stringHeight)/2f;
        float y = 0f;

        for (int i = 0; i < text.length(); ++i) {
            if (y - pageTotalHeight > params.height) {
                break;
            }
            // 画文字
            canvas.drawText(text, i, i + 1, x, y + top, paint);

            // 确定下一个文字的起始位置，考虑字间距
            y += stringHeight + params.spacing;
        }

        return bitmap;
    }

    private static Bitmap[] renderWrapped(TextParams params, int row, boolean order) {
        String text = removeNewlines(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        // The row indexes lines as splitLines returns them; with order true, the first line holds
        // the end of the text.
        List<String> lines = splitLines(paint, text, params.width, params.italic, order);
        int rows = lines.size();
        if (row < 0 || row >= rows) {
            params.count = rows;
            return null;
        }

        String line = lines.get(row);
        // One bitmap per character of the row; an entry is null if its allocation failed.
        Bitmap[] bitmaps = new Bitmap[line.length()];
        int baseline, textHeight;
        // Height and baseline come from the whole text, so all glyph frames of every row share one
        // height.
        TextMetrics m = TextMeasurer.measureText(text, paint);
        textHeight = m.getHeight();
        baseline = m.getBaseline();

        for (int i = 0; i < line.length(); ++i) {
            bitmaps[i] = renderGlyphBitmap(paint, line, i,
                    textHeight, baseline, params.italic);
        }

        return bitmaps;
    }

    /**
     * 应用字体参数到画笔
     *
     * @param paint 画笔
     * @param params 字体参数
     */
    private static void applyPaint(Paint paint, TextParams params) {
        paint.setTypeface(params.typeface);
        // Sizes below 12 are raised to 12.
        paint.setTextSize(Math.max(params.textSize, 12));
        paint.setColor(params.color);
        paint.setUnderlineText(params.underline);

        // Fake bold and the -0.25 skew are applied only when the typeface does not already provide
        // bold or italic.
        if (params.fakeBold && !params.typeface.isBold()) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        if (params.italic && !params.typeface.isItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0f);
        }

        if (params.stroke) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Greedy split by summed padded glyph widths. When a glyph pushes the line past maxWidth, the
     * line ends before it and that glyph is measured again to start the next line, unless it is
     * the line's first glyph, which then forms a line alone. With order true the scan runs from
     * the end and lines are listed last part first.
     */
    private static List<String> splitLines(Paint paint, String text, int maxWidth, boolean italic, boolean order) {
        int lineLen = 0;
        List<String> lines = new ArrayList<>();
        if (order) {
            int p0 = text.length();
            for (int x = text.length(); x > 0; --x) {
                int i = x - 1;
                lineLen += padWidth(paint.measureText(text, i, x), italic);
                if (lineLen > maxWidth) {
                    if (p0 == x) {
                        lines.add(text.substring(i, p0));
                        p0 = i;
                        lineLen = 0;
                    } else {
                        lines.add(text.substring(x, p0));
                        p0 = x;
                        lineLen = 0;
                        // The mirror of the forward step: x is raised so the same glyph is
                        // examined again; for abcde with two glyphs per line this gives de, bc, a.
                        x += 1;
                    }
                }
            }
            if (p0 > 0) {
                lines.add(text.substring(0, p0));
            }
        } else {
            int p0 = 0;
            for (int i = 0; i < text.length(); ++i) {
                lineLen += padWidth(paint.measureText(text, i, i+1), italic);
                if (lineLen > maxWidth) {
                    if (p0 == i) {
                        lines.add(text.substring(p0, i+1));
                        p0 = i+1;
                        lineLen = 0;
                    } else {
                        lines.add(text.substring(p0, i));
                        p0 = i;
                        lineLen = 0;
                        // Stepping back makes the loop re-measure glyph i as the first of the new
                        // line; glyphs 11 wide with maxWidth 25 give lines of two.
                        i -= 1;
                    }
                }
            }
            if (p0 < text.length()) {
                lines.add(text.substring(p0));
            }
        }

        return lines;
    }

    /**
     * 去除所有换行符
     *
     * @param text 字符串
     * @return 去除换行符后的字符串
     */
    private static String removeNewlines(String text) {
        // Null text renders as empty; only line feeds are removed, so a carriage return stays and
        // is drawn.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c != '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
