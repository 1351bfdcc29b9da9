/*
 * Draws text into ARGB bitmaps one animation frame at a time, choosing the layout by
 * animationType. Type 0 slices one horizontal line into frameWidth-wide frames, and type 1 stacks
 * the characters vertically and slices by frameHeight. Types 2 and 3 wrap the text into frameWidth
 * lines, each line becoming one frame made of one bitmap per character, with 3 filling lines from
 * the end of the text. Every call re-measures the whole text to derive the frame count; a request
 * outside [0, frameCount) writes the count into style.frameCount and returns null, which
 * getFrameCount relies on. Newlines are removed first, and a failed bitmap allocation yields null.
 */
package animation.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.graphics.TextMeasurer;
import app.graphics.TextMetrics;

import cn.fenvinor.cpplibs.util.HBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapRenderer {

    /**
     * 渲染单色文字，动画方式由style决定，此方法会修改style.frameCount信息。
     *
     * @param style        渲染参数
     * @param requestFrame 表示请求的是第几场(帧)
     */
    public static Bitmap[] renderFrames(TextRenderParams style, int requestFrame) {
        // Types 0 and 1 wrap their single bitmap in a one-element array; an unknown type returns
        // null without touching frameCount.
        if (style.animationType == 0) {
            Bitmap frame = renderHorizontalFrame(style, requestFrame);
            return frame == null ? null : new Bitmap[]{frame};
        } else if (style.animationType == 2) {
            return renderWrappedFrames(style, requestFrame, false);
        } else if (style.animationType == 3) {
            return renderWrappedFrames(style, requestFrame, true);
        } else if (style.animationType == 1) {
            Bitmap frame = renderVerticalFrame(style, requestFrame);
            return frame == null ? null : new Bitmap[]{frame};
        }
        return null;
    }

    /**
     * -1 is never a valid frame, so this only measures and records the count in the params passed
     * in; for an unknown animationType the previous frameCount is returned.
     */
    public static int getFrameCount(TextRenderParams style) {
        renderFrames(style, -1);
        return style.frameCount;
    }

    /**
     * Rounds, then adds 30% (truncated) for italic or 1 px otherwise: 20.4 gives 20, then 26
     * italic or 21 upright.
     */
    private static int adjustWidth(float width, boolean italic) {
        int w = Math.round(width);
        if (italic) {
            w += (int) (w * 0.3f);
        } else {
            w += 1;
        }
        return w;
    }

    /**
     * Any Throwable, including out-of-memory or a zero or negative size, becomes a null return
     * that callers treat as failure.
     */
    private static Bitmap createBlankBitmap(int w, int h) {
        Bitmap ret = null;
        try {
            ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static Bitmap renderHorizontalFrame(TextRenderParams style, int requestFrame) {
        String text = stripNewlines(style.text);
        Paint paint = new Paint();
        applyStyle(paint, style);
        // Letter spacing is counted once per character, the last one included.
        float textWidth = paint.measureText(text) + style.letterSpacing * text.length();
        if (style.italic && text.length() > 0) {
            // 如果是倾斜字体，确保包含最后一个字的右半边
            float lastCharWidth = paint.measureText(text, text.length() - 1, text.length());
            textWidth += lastCharWidth * 0.3f;
        }

        // Example: textWidth 250 with frameWidth 100 gives 3 frames; empty text gives 0, so every
        // request returns null.
        int frameCount = (int) Math.ceil(textWidth / style.frameWidth);
        if (requestFrame < 0 || requestFrame >= frameCount) {
            style.frameCount = frameCount;
            return null;
        }

        int xOffset = style.frameWidth * requestFrame;
        int height = style.frameHeight;
        int width = style.frameWidth;
        // With clipToWidth the last frame is narrowed to the remaining text: frame 2 of the
        // example starts at 200 and becomes ceil(250 - 200) = 50 px wide.
        if (style.clipToWidth && xOffset + width > textWidth) {
            width = (int) Math.ceil(textWidth - xOffset);
        }

        Bitmap frameBitmap = createBlankBitmap(width, height);
        if (frameBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas();
        canvas.setBitmap(frameBitmap);

        // Shifting the canvas left lets every frame draw at the same x positions as the full line.
        canvas.translate(-xOffset, 0);

        TextMetrics textMetrics = TextMeasurer.measureText(text, paint);
        float baseLine = textMetrics.getBaseline();

        // Centres the measured text box vertically, then applies verticalOffset; baseLine is added
        // per glyph.
        float y = (canvas.getHeight() - textMetrics.getHeight()) / 2.0f + style.verticalOffset;
        float x = 0;
        for (int i = 0; i < text.length(); ++i) {
            // Stops once the next glyph would start past this frame's right edge; glyphs
            // overlapping the edge are still drawn and clipped by the bitmap.
            if (x - xOffset > width) {
                break;
            }
            canvas.drawText(text, i, i + 1, x, y + baseLine, paint);
            // Each glyph starts at the measured width of the prefix plus one spacing per preceding
            // character.
            x = paint.measureText(text, 0, i + 1) + (i + 1) * style.letterSpacing;
        }
        return frameBitmap;
    }

    /**
     * Draws one character into a scratch bitmap twice its width and twice textHeight, then copies
     * it into a bitmap adjustWidth wide and textHeight + 2 tall with the drawn pixels centred
     * horizontally; a zero-width glyph uses textHeight as its width.
     */
    private static Bitmap renderRotatedChar(Paint paint, String text, int index, int textHeight, int baseLine, boolean italic) {
        float w = paint.measureText(text, index, index + 1);
        if (w <= 0)
            w = textHeight;
        Bitmap canvasTmpBitmap = createBlankBitmap((int) (w * 2), textHeight * 2);
        if (canvasTmpBitmap == null) {
            return null;
        }
        Canvas textCanvas = new Canvas();
        textCanvas.setBitmap(canvasTmpBitmap);

        textCanvas.drawText(text, index, index + 1, w / 2, textHeight / 2 + baseLine, paint);

        w = adjustWidth(w, italic);

        Bitmap ret = createBlankBitmap((int) w, textHeight + 2);
        if (ret == null) {
            return null;
        }
        int y;
        // Only left and right of the content bounds are used. Example: adjusted width 26 with ink
        // from 10 to 30 gives x = (26 - 20) / 2 - 10 = -7, so the ink lands at 3..23; with
        // textHeight 40, y = (42 - 80) / 2 = -19 centres the scratch bitmap vertically.
        Rect space = HBitmapUtils.getContentBounds(canvasTmpBitmap);
        int l = space.left;
        int r = space.right;
        y = (ret.getHeight() - canvasTmpBitmap.getHeight()) / 2;
        int x = (int) ((w - (r - l)) / 2 - l);
        // The same Canvas is retargeted to the output bitmap.
        textCanvas.setBitmap(ret);
        textCanvas.drawBitmap(canvasTmpBitmap, x, y, null);
        return ret;
    }


    private static Bitmap renderVerticalFrame(TextRenderParams style, int requestFrame) {
        String text = stripNewlines(style.text);
        Paint paint = new Paint();
        applyStyle(paint, style);

        TextMetrics textMetrics = TextMeasurer.measureText(text, paint);
        // Each character gets a cell 2 px taller than the measured text, and the baseline is
        // shifted down by 1 inside it.
        int textHeight = textMetrics.getHeight() + 2;

        int yAlign = textMetrics.getBaseline() + 1;
        // Example: cells of 30 px, spacing 2 and 10 characters give 320 px; frameHeight 100 gives
        // 4 frames, and with clipToWidth the last one is (int) (320 - 300) = 20 px tall.
        float wholeHeight = (textHeight + style.letterSpacing) * text.length();

        int frameCount = (int) Math.ceil(wholeHeight / style.frameHeight);
        if (requestFrame < 0 || requestFrame >= frameCount) {
            style.frameCount = frameCount;
            return null;
        }

        // 创建画布
        int yOffset = style.frameHeight * requestFrame;
        int height = style.frameHeight;
        if (style.clipToWidth && yOffset + height > wholeHeight) {
            height = (int) (wholeHeight - yOffset);
        }

        Bitmap frameBitmap = createBlankBitmap(style.frameWidth, height);
        if (frameBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(frameBitmap);

        // 调整画布位移
        canvas.translate(0, -yOffset);

        // 绘制文字
        int baseLine = yAlign;
        // Centres a column as wide as one cell is tall.
        float originX = (canvas.getWidth() - textHeight) / 2.0f;
        float originY = 0;
        for (int i = 0; i < text.length(); ++i) {
            // Compares against the full frameHeight even when the last frame was clipped shorter.
            if (originY - yOffset > style.frameHeight) {
                break;
            }
            canvas.drawText(text, i, i + 1, originX, originY + baseLine, paint);
            originY += textHeight + style.letterSpacing;
        }
        return frameBitmap;
    }

    private static Bitmap[] renderWrappedFrames(TextRenderParams style, int requestFrame, boolean isInvertedOrder) {
        String originalText = stripNewlines(style.text);
        Paint paint = new Paint();
        applyStyle(paint, style);

        // Frame count is the number of wrapped lines; empty text gives no lines.
        List<String> lines = splitLines(paint, originalText, style.frameWidth, style.italic, isInvertedOrder);

        int frameCount = lines.size();
        if (requestFrame < 0 || requestFrame >= frameCount) {
            style.frameCount = frameCount;
            return null;
        }

        // 绘制文字
        String text = lines.get(requestFrame);
        Bitmap[] chars = new Bitmap[text.length()];

        // textHeight为行高，baseLine是y轴修正量
        TextMetrics textMetrics = TextMeasurer.measureText(originalText, paint);
        int textHeight = textMetrics.getHeight();
        int baseLineY = textMetrics.getBaseline();

        for (int i = 0; i < text.length(); ++i) {
            // A character whose bitmap cannot be allocated leaves a null slot in the array.
            chars[i] = renderRotatedChar(paint, text, i, textHeight, baseLineY, style.italic);
        }
        return chars;
    }

    private static void applyStyle(Paint paint, TextRenderParams style) {
        // A non-null typeface is needed when bold or italic is set, because isBold() or isItalic()
        // is called on it then.
        paint.setTypeface(style.typeface);
        // Font size never goes below 12.
        paint.setTextSize(Math.max(style.fontSize, 12));
        paint.setColor(style.fontColor);
        paint.setUnderlineText(style.underline);
        // Fake bold and the -0.25 skew are applied only when the typeface lacks that style, so it
        // is not doubled.
        if (style.bold && !style.typeface.isBold()) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        if (style.italic && !style.typeface.isItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }
        // Hollow text draws only the outline.
        if (style.hollow) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 根据需要的宽度将文字分割成多行，单行字越多越好。
     *
     * @param paint           字体参数
     * @param text            文字
     * @param maxWidth        最大宽度
     * @param italic          是否需要考虑倾斜的情况
     * @param isInvertedOrder 是否为反序
     * @return 返回分割后的行
     */
    private static List<String> splitLines(Paint paint, String text, int maxWidth, boolean italic, boolean isInvertedOrder) {
        ArrayList<String> lines = new ArrayList<>();

        int w = 0;
        int index = 0;
        // Mirrors the forward pass scanning from the end; lines are added last-first, so
        // lines.get(0) holds the tail of the text, and ++i with the loop's --i retries the same
        // character.
        if (isInvertedOrder) {
            index = text.length();
            for (int i = text.length(); i > 0; --i) {
                float tmpW = paint.measureText(text, i - 1, i);
                tmpW = adjustWidth(tmpW, italic);
                w += tmpW;
                if (w > maxWidth) {
                    if (index == i) {
                        lines.add(text.substring(i - 1, index));
                        index = i - 1;
                        w = 0;
                    } else {
                        lines.add(text.substring(i, index));
                        index = i;
                        w = 0;
                        // 当前字符重试
                        ++i;
                    }
                }
            }
            // The remainder at the start of the text is added last.
            if (index > 0) {
                lines.add(text.substring(0, index));
            }
        } else {
            // Greedy fill: when a character pushes the width past maxWidth, the line ends before
            // it and it is retried on a fresh line; a character wider than maxWidth alone gets a
            // line to itself. Example: widths of 21 with maxWidth 50 give two characters per line,
            // since 21+21+21 = 63 > 50.
            for (int i = 0; i < text.length(); ++i) {
                float tmpW = paint.measureText(text, i, i + 1);
                tmpW = adjustWidth(tmpW, italic);
                w += tmpW;
                if (w > maxWidth) {
                    if (index == i) {
                        lines.add(text.substring(index, i + 1));
                        index = i + 1;
                        w = 0;
                    } else {
                        lines.add(text.substring(index, i));
                        index = i;
                        w = 0;
                        // 当前字符重试
                        --i;
                    }
                }
            }
            if (index < text.length()) {
                lines.add(text.substring(index, text.length()));
            }
        }
        return lines;
    }

    /**
     * 移除文字中的换行符号
     */
    private static String stripNewlines(String text) {
        // Null becomes an empty string; only '\n' is removed, so '\r' stays.
        if (text == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != '\n') {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }
}
