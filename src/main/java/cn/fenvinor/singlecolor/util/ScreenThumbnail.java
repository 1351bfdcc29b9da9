/*
 * Renders a thumbnail of a Program whose longer side is at most 300 pixels. capture shrinks the
 * program size while keeping its aspect ratio and fills the bitmap with black. For each child area
 * it clears the scaled rectangle, draws the content into the rectangle inset by the scaled border
 * size, and paints the area's border over the full rectangle. Last comes the program's own border
 * around the whole image. Content bitmaps are made at unscaled area size and shrunk by drawBitmap
 * into the target rectangle.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.draw.ClockDrawer;

public class ScreenThumbnail {
    private static final String TAG = "ScreenThumbnail";

    public static Bitmap capture(Context context, Program program) {
        // Missing input yields a blank 1x1 bitmap rather than null.
        if (context == null || program == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        if (program.width < 1 || program.height < 1) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        int width = program.width;
        int height = program.height;
        final int max_width_height = 300;
        // Example: 640x480 gives a ratio of 1.333, so height is (int)(300/1.333) = 225 and width
        // is 300; 100x800 gives width (int)(300*0.125) = 37 and height 300.
        if (width > max_width_height || height > max_width_height) {
            float ratio = width / (float) height;
            if (ratio > 1) {
                height = (int) (max_width_height / ratio);
                width = max_width_height;
            } else {
                width = (int) (max_width_height * ratio);
                height = max_width_height;
            }
        }

        // Extreme ratios can truncate to zero, e.g. 2000x1 gives height (int)(300/2000) = 0, so
        // both sides are clamped to 1.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // A one-pixel side gets only the black fill, and no areas are drawn.
        if (width == 1 || height == 1) {
            Log.d(TAG, "capture:: invalid size, width = " + width + ", height = " + height);
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint();
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.BLACK);

        Rect rect = new Rect();
        // One factor from the width scales both axes, e.g. 640 to 300 gives 0.46875; coordinates
        // are truncated, so edges can be off by a pixel.
        float scale = width / (float) program.width;

        for (int index = 0; index < program.childCount(); ++index) {
            Area area = program.getChild(index);
            int x = (int) (area.x * scale);
            int y = (int) (area.y * scale);
            int w = (int) (area.width * scale);
            int h = (int) (area.height * scale);

            rect.set(x, y, x + w, y + h);
            canvas.drawRect(rect, background);  // clear to black color

            // Insets every side by the scaled border width, so content does not sit under the
            // border drawn afterwards.
            int size = (int) (area.getBorderSize() * scale);
            rect.set(x + size, y + size, x + w - size, y + h - size);

            if (area instanceof TextArea) {
                drawTextArea((TextArea) area, canvas, rect, context);
            } else if (area instanceof ImageArea) {
                drawImageArea((ImageArea) area, canvas, rect);
            } else if (area instanceof ClockArea) {
                drawClockArea((ClockArea) area, canvas, rect);
            }

            // The border is painted on the full area rectangle, over the outer edge of the content
            // inset.
            rect.set(x, y, x + w, y + h);
            drawBorder(canvas, area.border, rect, scale);
        }

        rect.set(0, 0, width, height);
        drawBorder(canvas, program.border, rect, scale);
        return bitmap;
    }

    private static void drawTextArea(TextArea area, Canvas canvas, Rect rect, Context context) {
        Text text = area.getText();
        if (text == null) {
            return;
        }

        // Both sides' borders are subtracted, so the text renders at the area's unscaled content
        // size before shrinking into rect.
        int border = 2 * area.getBorderSize();

        // Only page 0 of the text is shown.
        Bitmap bitmap = Text2Image.drawText(text.getDrawOptions(context, true), area.width - border, area.height - border, 0);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, null, rect, null);
    }

    private static void drawImageArea(ImageArea area, Canvas canvas, Rect rect) {
        Image image = area.getChild(0);
        if (image == null) {
            return;
        }

        int border = 2 * area.getBorderSize();
        Bitmap bitmap = BitmapUtils.loadBitmap(image.path, area.width - border, area.height - border);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, null, rect, null);
    }

    private static void drawClockArea(ClockArea area, Canvas canvas, Rect rect) {
        Clock clock = area.getClock();
        if (clock == null) {
            return;
        }

        // The clock renders at the full area size without subtracting the border, then is squeezed
        // into the inset rect.
        Bitmap bitmap = new ClockDrawer().drawStaticCompleteBitmap(clock, area.width, area.height);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, null, rect, null);
    }

    private static void drawBorder(Canvas canvas, Border border, Rect rect, float scale) {
        if (border == null) {
            return;
        }

        if (!border.enable || border.image == null) {
            return;
        }

        // Rounds to the nearest pixel: size 3 at scale 0.46875 gives (int)1.906 = 1, and size 1 at
        // scale 0.3 gives 0, which skips the border.
        int size = (int) (border.size * scale + 0.5f);
        if (size < 1) {
            return;
        }

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        Paint paint = new Paint();
        paint.setStrokeWidth(size);

        Matrix matrix = new Matrix();
        BitmapShader shader = new BitmapShader(border.image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        canvas.save();
        // With the origin at the rect's center, each pass draws the current top edge and then
        // rotates 90 degrees, so all four sides reuse one drawing step.
        canvas.translate(rect.left + width / 2.0f, rect.top + height / 2.0f);
        for (int i = 0; i < 4; i++) {
            // On passes 1 and 3 the canvas is turned sideways, so width and height swap roles for
            // line length and distance to the edge.
            if ((i == 0) || (i == 2)) { // Draw Horizontal Border
                // setTranslate resets the matrix each pass, anchoring the tiled image at the edge
                // being drawn.
                matrix.setTranslate(0, -height / 2.0f);
                matrix.preScale(scale, scale);   // scale border image like the thumbnail
                shader.setLocalMatrix(matrix);
                // The line sits half a stroke inside the top edge, so the stroke covers size
                // pixels inward; it starts size units from the left end and runs to the right end.
                canvas.drawLine(-width / 2.0f + size, (-height + size) / 2.0f, width / 2.0f, (-height + size) / 2.0f, paint);
            } else {
                matrix.setTranslate(0, -width / 2.0f);
                matrix.preScale(scale, scale);   // scale border image like the thumbnail
                shader.setLocalMatrix(matrix);
                canvas.drawLine(-height / 2.0f + size, (-width + size) / 2.0f, height / 2.0f, (-width + size) / 2.0f, paint);
            }
            canvas.rotate(90);
        }
        // Restoring undoes the translation and the four rotations.
        canvas.restore();
    }
}
