/*
 * Both public methods set up the paint from the item and split the text with the same paginate
 * call, so countFrames matches the frames renderFrames can give. drawPage draws a page into a
 * fresh bitmap one character at a time, each in its own colour from SpanColors.fillColors. It then
 * applies rotation. The class holds no state.
 */
package text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import app.text.SpanColors;
import app.text.TextLayout;
import app.text.TextRenderItem;

/**
 * Draws a laid-out text into the frames a text area plays. In the page mode (effect mode 0) each
 * frame is one page of the canvas size, holding as many lines as fit (lineCount when it is set).
 * The moving effects (modes 1 and 2) get one frame holding the whole text on one line, at least
 * the canvas wide.
 */
public class TextRenderer {

    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    private TextRenderer() {
    }

    /**
     * Renders frame index, or every frame when index is negative. Returns false when nothing was
     * drawn.
     */
    public static boolean renderFrames(TextRenderItem item, int width, int height, int index,
                                       FrameCallback callback) {
        if (item == null || width <= 0 || height <= 0 || item.content == null || item.content.isEmpty()) {
            return false;
        }
        TextPaint paint = new TextPaint();
        TextLayout.applyPaint(paint, item);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = lineHeight(paint, item);
        List<List<CharSequence>> pages = paginate(item, height, lineHeight);
        // Page mode keeps the canvas width; the moving effects take the wider of the canvas and
        // item.width.
        int frameWidth = item.effectMode == 0 ? width : Math.max(width, item.width);

        boolean drawn = false;
        for (int p = 0; p < pages.size(); p++) {
            // A non-negative index picks one page; an index past the last page draws nothing and
            // returns false.
            if (index >= 0 && p != index) {
                continue;
            }
            Bitmap frame = drawPage(pages.get(p), item, paint, fm, lineHeight, frameWidth, height);
            callback.onFrame(frame);
            drawn = true;
        }
        return drawn;
    }

    /**
     * The number of frames renderFrames gives for the item in a canvas of that height.
     */
    public static int countFrames(TextRenderItem item, int width, int height) {
        if (item == null || item.content == null || item.content.isEmpty()) {
            return 0;
        }
        TextPaint paint = new TextPaint();
        TextLayout.applyPaint(paint, item);
        return paginate(item, height, lineHeight(paint, item)).size();
    }

    private static int lineHeight(TextPaint paint, TextRenderItem item) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Glyph height rounded up, plus the item's spacing: a 14.3-pixel font box with lineSpacing
        // 2 gives 15 + 2 = 17.
        return (int) Math.ceil(fm.descent - fm.ascent) + item.lineSpacing;
    }

    private static List<List<CharSequence>> paginate(TextRenderItem item, int height, int lineHeight) {
        List<List<CharSequence>> pages = new ArrayList<>();
        if (item.effectMode == 0 && item.lines != null && !item.lines.isEmpty()) {
            // A positive lineCount wins; otherwise as many whole lines as fit, at least one:
            // height 40 and line height 17 give 2 per page, so 5 lines make pages of 2, 2 and 1.
            int perPage = item.lineCount > 0 ? item.lineCount : Math.max(1, height / Math.max(1, lineHeight));
            for (int i = 0; i < item.lines.size(); i += perPage) {
                pages.add(new ArrayList<>(item.lines.subList(i, Math.min(item.lines.size(), i + perPage))));
            }
        } else {
            List<CharSequence> single = new ArrayList<>();
            // Other modes, or page mode without lines, draw the whole content as one line, with
            // newlines turned into spaces.
            single.add(item.content.replace('\n', ' '));
            pages.add(single);
        }
        return pages;
    }

    private static Bitmap drawPage(List<CharSequence> lines, TextRenderItem item, TextPaint paint,
                                   Paint.FontMetrics fm, int lineHeight, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(item.transparent ? Color.TRANSPARENT : item.bgColor);
        if (item.mirror) {
            canvas.scale(-1, 1, width / 2f, 0);
        }
        // The spacing after the last line is removed: 3 lines at 17 with spacing 2 make a 49-pixel
        // block.
        int textHeight = lineHeight * lines.size() - item.lineSpacing;
        // The high byte picks the vertical place (256 top, 768 bottom, anything else centred) and
        // the low byte the horizontal (1 left, 3 right, else centred).
        int vAlign = item.align & 0xFF00;
        float top;
        if (vAlign == 256) {
            top = 0;
        } else if (vAlign == 768) {
            top = height - textHeight;
        } else {
            top = (height - textHeight) / 2f;
        }
        top += item.centerCorrection;
        int hAlign = item.align & 0xFF;
        for (int l = 0; l < lines.size(); l++) {
            CharSequence line = lines.get(l);
            int[] colors = line.length() == 0 ? new int[0] : SpanColors.fillColors(line, item.fontColor, null);
            float lineWidth = 0;
            // Summed per character exactly as the drawing loop advances x, so alignment matches
            // what is drawn; it includes one letterSpacing after the last character.
            for (int i = 0; i < line.length(); i++) {
                lineWidth += paint.measureText(line, i, i + 1) + item.letterSpacing;
            }
            float x;
            if (hAlign == 1) {
                x = 0;
            } else if (hAlign == 3) {
                x = width - lineWidth;
            } else {
                x = (width - lineWidth) / 2f;
            }
            float baseline = top + l * lineHeight - fm.ascent;
            for (int i = 0; i < line.length(); i++) {
                paint.setColor(colors[i]);
                canvas.drawText(line, i, i + 1, x, baseline, paint);
                x += paint.measureText(line, i, i + 1) + item.letterSpacing;
            }
        }
        if (item.canvasRotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(item.canvasRotate);
            // The rotated bitmap is the bounding box and may differ in size, so it is centred in a
            // frame of the original size and the overflow is cut: 64x32 turned 90 degrees is
            // 32x64, drawn at (16, -16).
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(fitted).drawBitmap(rotated, (width - rotated.getWidth()) / 2f,
                    (height - rotated.getHeight()) / 2f, null);
            bitmap = fitted;
        }
        return bitmap;
    }
}
