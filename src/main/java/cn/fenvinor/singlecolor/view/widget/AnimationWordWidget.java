/*
 * Draws an animated word area, optionally with a colorful GIF overlay, and redraws every frame.
 * setModel stores the area, onUpdateData configures the overlay and renderer, and onDraw advances
 * the animation by the real time since the previous frame.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.view.WidgetView;

import app.animation.AnimationWordDrawer;
import app.animation.GifOverlayRenderer;

import cn.fenvinor.singlecolor.view.IScreenContext;

@SuppressLint("ViewConstructor")
public class AnimationWordWidget extends WidgetView {

    private AnimationWord animationWord;
    private AnimationWordArea wordArea;

    private AnimationWordDrawer renderer = new AnimationWordDrawer();

    /**
     * Set up only when the area's background enables colorful mode; released otherwise and on
     * detach.
     */
    private GifOverlayRenderer colorfulBackground;
    private boolean colorful;

    private long lastDrawTime;

    public AnimationWordWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
        colorfulBackground = new GifOverlayRenderer(context);
    }

    @Override
    public boolean handleUpdate(Object o) {
        // Identity check: only this area's own word object triggers a refresh.
        if (o == animationWord) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        ExtBackground bg = wordArea.extBackground;
        colorful = bg != null && bg.enableColorful;
        if (colorful) {
            colorfulBackground.setup(bg.colorfulImagePath, bg.colorfulSpeed, factory.getColorLevel(), factory.getGrayLevel());
        } else {
            colorfulBackground.release();
        }

        int width = wordArea.getContentWidth();
        int height = wordArea.getContentHeight();
        float scale = factory.getScale();
        renderer.refresh(wordArea.getAnimationWord(), width, height, scale, colorful);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        colorfulBackground.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wordArea != null){
            long time = SystemClock.elapsedRealtime();
            // Delta becomes 0 when it is negative or over 3 s, as on the first frame when
            // lastDrawTime is still 0, so the animation does not jump.
            long delta = time - lastDrawTime;
            if (delta > 3000 || delta < 0) {
                // too long time interval
                delta = 0;
            }
            lastDrawTime = time;
            if (colorful) {
                // The overlay layer is opened before the word is drawn and the overlay drawn after
                // it, so the overlay applies on top of the word.
                colorfulBackground.beginLayer(canvas);
                renderer.draw(canvas, delta);
                colorfulBackground.draw(canvas);
            }else {
                renderer.draw(canvas, delta);
            }
        }
        // Invalidating every frame keeps the animation running, even before a model is set.
        invalidate();
    }

    @Override
    public void setModel(Object model) {
        setModel((Area) model);
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        wordArea = (AnimationWordArea) area;
        animationWord = wordArea.getAnimationWord();
    }
}
