/*
 * Lays the string out with a DynamicLayout wrapped to the target width. The text is drawn onto a
 * transparent ARGB bitmap at least as tall as the target area, and a window of exactly the target
 * size is cut from it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

/*
* Renders centered red text into a bitmap of exactly the given area.
* Text taller than the area is cropped around its middle.
* */
public class TextBitmapRenderer {
	
	public static Bitmap renderText(
            int targetAreaWidth, int targetAreaHeight, int textSize, String textToRender) {
		
		final Spannable mySpannableString = new SpannableString(textToRender);
		// This span centers every line even though the layout itself is built with ALIGN_NORMAL.
		mySpannableString.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, mySpannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		final TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.RED);
		final DynamicLayout dynamicLayout = new DynamicLayout(
                mySpannableString, textPaint,
                targetAreaWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		
		// Takes the taller of layout and target: a layout of 150 and a target of 100 give 150.
		int image_height = (dynamicLayout.getHeight() > targetAreaHeight) ?
                dynamicLayout.getHeight() : targetAreaHeight;

		final Bitmap bitmap = Bitmap.createBitmap(
                targetAreaWidth, image_height, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);

		int yTop = 0;
		if (image_height > targetAreaHeight) {
			// Taller text is cropped instead: 150 against 100 gives yTop 25, which keeps rows 25
			// to 124.
			yTop = (image_height - targetAreaHeight) / 2;
		}
		else {
			// Shorter text is shifted down to center it, so a layout of 40 in a height of 100
			// moves by 30.
			canvas.translate(0, (image_height - dynamicLayout.getHeight()) / 2);
		}

		dynamicLayout.draw(canvas);
		
		// When the text fits, yTop is 0 and the crop covers the whole bitmap.
		return Bitmap.createBitmap(bitmap, 0, yTop, targetAreaWidth, targetAreaHeight);
	}	
}
