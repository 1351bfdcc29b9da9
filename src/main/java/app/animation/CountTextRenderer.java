/*
 * Renders a count value with an optional title below it into an offscreen ARGB bitmap that callers
 * fetch with getBitmap. A model must be set with setCount first. setSize then allocates the bitmap
 * and canvas, applies the model's typeface and font size, formats the count text and caches the
 * measured widths of the count and the title. render reads those cached widths to align both
 * lines, clears the bitmap and draws them, and it writes the title position back into the model.
 * After the model's text or font changes, setSize has to run again before render.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.Count;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 基于Canvas渲染计数特效
 */
public class CountTextRenderer {

    private Paint paint;
    private int width;
    private int height;
    private Count countModel;
    private Bitmap bitmap;
    private Canvas canvas;
    private float countWidth;
    private float titleWidth;
    private String countText;

    public CountTextRenderer() {
        paint = new Paint();
    }

    /**
     * The leading argument is the y of the text's top; the baseline is derived from the font
     * metrics. For example, with ascent -28, descent 7 and leading 0, the baseline is 0 + 7 + 28 =
     * 35.
     */
    private void drawText(Canvas canvas, String text, int color, float left, float leading) {
        paint.setColor(color);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        /*
         * descent > ascent, 所以baseline > top。 如果设置top为0, 那么需要设置baseline为descent -
         * ascent
         */

        // 需要将文字的Top平齐绘制
        float top = leading + fontMetrics.descent - fontMetrics.ascent;
        canvas.drawText(text, left, top, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void render() {
        // render draws nothing until setCount and a successful setSize have both run, since the
        // bitmap and canvas are created only in setSize.
        if (countModel == null || bitmap == null || canvas == null ) {
            return;
        }

        // Clears to fully transparent, so a new count does not draw over the pixels of the
        // previous one.
        bitmap.eraseColor(0);

        boolean hasTitle = !TextUtils.isEmpty(countModel.countTitle);
        // 标题的第一个pixel
        float leading = 2.0f;
        // The title row starts one font size plus 2 pixels below the top. A font size of 40 puts
        // the title's top at y = 42.
        float lineHeight = countModel.fontSize + leading;
        float w = width;

        // 按对齐方式处理
        float titleLeft = 0f;
        float countLeft = 0f;

        // Alignment is applied only when the text fits. Wider text stays at left 0 and runs off
        // the right edge. alignType 1 aligns right, 2 centers, and any other value aligns left.
        // For example, w 200 and countWidth 80 give 120 for type 1 and 60 for type 2.
        if (countWidth <= w) {
            int alignType = countModel.alignType;

            switch (alignType) {

                case 1:
                    countLeft = (float) (w - countWidth);
                    break;

                case 2:
                    countLeft = (float) ((w - countWidth) / 2d);
                    break;

                default: // Do nothing
                    break;
            }
        }

        // Uses the same rules as the count. When the title is empty, titleWidth keeps whatever
        // value an earlier setSize left, but the title is then not drawn.
        if (titleWidth <= w) {
            int alignType = countModel.alignType;

            switch (alignType) {

                case 1:
                    titleLeft = (float) (w - titleWidth);
                    break;

                case 2:
                    titleLeft = (float) ((w - titleWidth) / 2d);
                    break;

                default: // Do nothing
                    break;
            }
        }


        // The computed title position is stored on the shared model as ints, truncating fractions.
        // A center left of 60.5 is stored as 60.
        countModel.titlePositionX = (int) titleLeft;
        countModel.titlePositionY = (int) lineHeight;

        drawText(canvas, countText, countModel.countColor, countLeft, 0);
        if (hasTitle) {
            drawText(canvas, countModel.countTitle, countModel.titleColor, titleLeft,
                    lineHeight);
        }
    }

    /**
     * Ignores the call when there is no model or either size is not positive. The bitmap and
     * canvas are replaced only when the dimensions differ from the current bitmap.
     */
    public void setSize(int width, int height) {
        if (countModel == null) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        this.width = width;
        this.height = height;

        if (bitmap == null || bitmap.getWidth() != this.width
                || bitmap.getHeight() != this.height) {
            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        Typeface typeface = countModel.typeface;
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        // Text size and typeface are set on the shared paint here, so the widths measured below
        // match what drawText will later draw.
        paint.setTextSize(countModel.fontSize);

        /*
         * calculate widths of title and count. this is the core of alignment.
         */
        if (!TextUtils.isEmpty(countModel.countTitle)) {
            titleWidth = paint.measureText(countModel.countTitle);
        }
        // type 0 shows countStart and any other type shows countEnd. With zero decimal places the
        // value is cast to int, which truncates toward zero, so 7.9 shows as 7.
        if (countModel.decimalPlaces == 0) {
            countText = String.valueOf((int) (countModel.type == 0 ?
                    countModel.countStart : countModel.countEnd));
        } else {
            String text = String.valueOf(countModel.type == 0 ?
                    countModel.countStart : countModel.countEnd);
            // The BigDecimal is built from the number's decimal string form. ROUND_DOWN then
            // truncates rather than rounds, so 3.456 with 2 places becomes "3.45". Any
            // decimalPlaces value other than 0, 1 or 2 uses three places.
            BigDecimal bd = new BigDecimal(text);
            if (countModel.decimalPlaces == 1) {
                DecimalFormat df = new DecimalFormat("0.0");
                countText = df.format(bd.setScale(1, BigDecimal.ROUND_DOWN));
            } else if (countModel.decimalPlaces == 2) {
                DecimalFormat df = new DecimalFormat("0.00");
                countText = df.format(bd.setScale(2, BigDecimal.ROUND_DOWN));
            } else {
                DecimalFormat df = new DecimalFormat("0.000");
                countText = df.format(bd.setScale(3, BigDecimal.ROUND_DOWN));
            }
        }
        // The count width is measured with the same paint used for drawing. render relies on this
        // cached value for alignment.
        countWidth = paint.measureText(countText);
    }

    /**
     * Only stores the reference. Nothing is measured or formatted until setSize is called.
     */
    public void setCount(Count count) {
        this.countModel = count;
    }
}
