/*
 * Renders a string as red text into a transparent bitmap of exactly width by height pixels,
 * wrapped to the given width and centred on each line. Text shorter than the box is centred
 * vertically, and taller text is cropped to its middle rows.
 */
package com.fenvinor.applibs.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

public class CharSequenceToBitmapHelper {
    public static Bitmap drawText(int width, int height, int size, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The span centres every line, even though the layout below is built with ALIGN_NORMAL.
        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //Layout的度量准确依赖于Paint
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        textPaint.setColor(Color.RED);
        DynamicLayout layout = new DynamicLayout(
                spannableString, //要绘制的文本
                textPaint, //提供绘图所需的样式信息
                width, //文本区域的宽度
                Layout.Alignment.ALIGN_NORMAL, //文本对齐方式
                1.0f, //行间距倍数
                1.0f, //行间额外间距
                false //是否包含字体行距
        );
        int mHeight = height;
        // The working bitmap grows to the text height, so nothing is clipped before the final
        // crop.
        if (layout.getHeight() > mHeight) {
            mHeight = layout.getHeight();
        }
        //新建一个Bitmap封装一个画布,调整画布高度,原画布居中
        Bitmap mBitmap = Bitmap.createBitmap(width, mHeight, Bitmap.Config.ARGB_8888);
        //把要显示的文字放到这个画布上
        Canvas canvas = new Canvas(mBitmap);

        canvas.drawColor(Color.TRANSPARENT);
        int y = 0;
        if (mHeight <= height) {
            // Example: a box height of 100 and text 40 high shift the drawing down by 30 pixels.
            canvas.translate(0, (mHeight - layout.getHeight()) / 2);
        } else {
            // Example: text 160 high in a 100-pixel box gives y = 30, so rows 30 to 129 are kept.
            y = (mHeight - height) / 2;
        }
        layout.draw(canvas);
        //创建适合控件高度的bitmap
        return Bitmap.createBitmap(mBitmap, 0, y, width, height);
    }
}
