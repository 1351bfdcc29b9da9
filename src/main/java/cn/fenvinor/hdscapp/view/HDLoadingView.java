/*
 * Draws its drawable rotated about the view's centre and then asks for another draw each time, so
 * the image spins for as long as the view keeps being drawn.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class HDLoadingView extends AppCompatImageView {
    private float angle;

    public HDLoadingView(Context context) {
        super(context);
    }

    public HDLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(angle,getWidth()/2.0f,getHeight()/2.0f);
        Drawable drawable=getDrawable();
        if(drawable!=null){
            drawable.draw(canvas);
        }

        // The angle steps 0, 6, 12, and so on up to 360, then resets to 0, so each call advances
        // the next frame by 6 degrees.
        if(angle<360){
            angle+=6;
        }else{
            angle=0;
        }
        // Calling invalidate from inside onDraw schedules the next frame, which keeps the rotation
        // running without any timer.
        invalidate();
    }
}
