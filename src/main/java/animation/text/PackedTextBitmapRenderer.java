/*
 * Renders text, or encodes given bitmaps, into 1-bit row-packed bytes through BitmapPacker, and
 * measures text with the same typeface. renderText lays out the text, fits it to the target box,
 * and passes it to encodeBitmap, which first pads the width to a multiple of 8. The typeface is
 * looked up once, in the constructor.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

import app.card.FontManager;

import java.util.ArrayList;
import java.util.List;

public class PackedTextBitmapRenderer {
    public int spacing;
    public Context context;
    private Typeface typeface;

    public PackedTextBitmapRenderer(Context c) {
        context = c;
        typeface = FontManager.getInstance(context).getTypeface("宋体");
    }

    private byte[] encodeBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        // 位图按8像素对齐
        int padding = w % 8 != 0 ? 8 - w % 8 : 0;
        Bitmap target;
        if (padding != 0) {
            target = Bitmap.createBitmap(w + padding, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            target = bitmap;
        }
        // This packs monochrome at one bit per pixel: a pixel's bit is set when its red is 128 or
        // more, which is why renderText paints in red.
        return BitmapPacker.packHorizontal(target, 0, 1, null);
    }

    protected byte[] renderText(String text, int textSize, int width, int height) {
        // A zero or negative size gives an empty array, before any bitmap is created.
        if (width <= 0 || height <= 0) {
            return new byte[0];
        }

        SpannableString ss = new SpannableString(text);

        // 居中对齐（横向）
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.RED);

        DynamicLayout dl = new DynamicLayout(ss, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // The canvas is at least the target height. Content shorter than the target is moved down
        // by half the spare space; taller content is drawn whole, and then the middle height rows
        // are cut out. Example: a target height of 16 with a 40-pixel layout gives offsetHeight
        // 12, keeping rows 12 to 27.
        int bmHeight = dl.getHeight() > height ? dl.getHeight() : height;
        Bitmap tmpBitmap = Bitmap.createBitmap(width, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // 若内容小于区域高度，则向下偏移
        int offsetHeight = 0;
        if (bmHeight <= height) {
            canvas.translate(0, (bmHeight - dl.getHeight()) / 2);
        } else {
            offsetHeight = (bmHeight - height) / 2;
        }

        dl.draw(canvas);

        tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, offsetHeight, width, height);

        return encodeBitmap(tmpBitmap);
    }

    /**
     * The packed bytes of each bitmap are joined in list order, and each bitmap is padded to a
     * multiple of 8 on its own.
     */
    protected List<Byte> encodeBitmaps(List<Bitmap> bitmaps) {
        List<Byte> dataList = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            byte[] data = encodeBitmap(bitmap);
            for (byte b : data) {
                dataList.add(b);
            }
        }
        return dataList;
    }

    protected int measureHeight(int textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);

        final Paint.FontMetrics fm = paint.getFontMetrics();
        // The line height is descent minus ascent, rounded to the nearest pixel by adding 0.5
        // before truncating.
        return (int) (fm.descent - fm.ascent + 0.5);
    }

    protected int measureWidth(String text, int textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);

        return (int) (paint.measureText(text) + 0.5);
    }

}
