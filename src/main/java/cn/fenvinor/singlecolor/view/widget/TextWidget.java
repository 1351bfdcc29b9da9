/*
 * Renders a text area as a frame-based animation. onUpdateData lays out the Text model, counts the
 * frames the layout needs and restarts the EffectDrawer. The drawer then pulls frames back through
 * the EffectProvider callbacks, and each frame is rendered asynchronously by ImageLoader and
 * stored by index. When the area's extended background enables colorful mode, a GifOverlayRenderer
 * wraps the drawer's output in a layer and an overlay. setModel must run before onUpdateData or
 * onDraw, because both read the text area.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import app.animation.EffectDrawer;
import app.animation.EffectUtils;
import app.animation.GifOverlayRenderer;
import app.text.TextRenderItem;
import animation.text.ImageLoader;
import text.TextRenderer;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.WidgetView;

import cn.fenvinor.singlecolor.view.IScreenContext;

@SuppressLint("ViewConstructor")
public class TextWidget extends WidgetView implements EffectDrawer.EffectProvider {
    private Text text;
    private TextArea textArea;
    private TextRenderItem layout;
    private int layoutHeight;
    private boolean colorful;
    /**
     * The drawer gets its frames from this widget through the provider set in the constructor.
     */
    private EffectDrawer renderer = new EffectDrawer(true);
    private GifOverlayRenderer colorfulOverlay;

    public TextWidget(Context context, IScreenContext configFac) {
        super(context,configFac);
        renderer.setProvider(this);
        colorfulOverlay = new GifOverlayRenderer(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void drawBitmap(int index, Bitmap bitmap) {
        renderer.setFrame(bitmap, index);
    }

    @Override
    public int getFrameCount() {
        // This value comes from TextRenderer.countFrames in onUpdateData and stays 0 until that
        // method runs.
        return layoutHeight;
    }

    @Override
    public void onFrameNeeded(int index) {
        ImageLoader.ScaledSourceRequest request = new ImageLoader.ScaledSourceRequest();
        request.source = layout;
        request.width = textArea.getContentWidth();
        request.height = textArea.getContentHeight();
        request.index = index;
        // The scale is truncated to an int, so a factor of 1.5 is sent as 1.
        request.scale = (int) factory.getScale();
        // The callback may run later; the bitmap is stored under the index captured here, not
        // under whatever frame is current when it arrives.
        ImageLoader.loadSourceAsync(request, bitmap -> drawBitmap(index, bitmap));
    }

    @Override
    public Effects getEffect(int index) {
        // Every frame index gets the same effects object.
        return text.effects;
    }

    @Override
    public boolean handleUpdate(Object source) {
        // Only an update whose source is this exact Text instance (reference equality) triggers a
        // relayout.
        if (source == text) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        Log.d("TextWidget", "onUpdateData::" + "+++width+++" + textArea.width + "+++height+++" + textArea.height);
        ExtBackground extBackground = textArea.extBackground;
        colorful = (extBackground != null && extBackground.enableColorful);

        // Turning colorful mode off releases any overlay that an earlier update set up.
        if (colorful) {
            colorfulOverlay.setup(extBackground.colorfulImagePath, extBackground.colorfulSpeed, factory.getColorLevel(), factory.getGrayLevel());
        } else {
            colorfulOverlay.release();
        }

        layout = new TextRenderItem(text, false, colorful);
        layout.layout(getContext(), textArea.getContentWidth(), textArea.getContentHeight());
        layoutHeight = TextRenderer.countFrames(layout, textArea.getContentWidth(), textArea.getContentHeight());
        // Writes the size the layout settled on back into the model, truncated to an int.
        text.fontSize = (int) layout.fontSize;
        // Restarts from frame 0 once the frame count has been recomputed for the new layout.
        renderer.startAt(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("TextWidget", "onDetachedFromWindow::");
        colorfulOverlay.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textArea != null) {
            if (colorful) {
                //draw animation layer
                colorfulOverlay.beginLayer(canvas);
                renderer.draw(canvas, textArea.width, textArea.height);

                //draw overlay layer
                colorfulOverlay.draw(canvas);
            } else {
                renderer.draw(canvas, textArea.width, textArea.height);
            }
        }
        // Requesting another draw on every pass keeps the animation running for as long as the
        // view is drawn.
        invalidate();
    }

    @Override
    public void setModel(Object model) {
        setModel((Area)model);
    }

    @Override
    public void setModel(Area model) {
        // Throws ClassCastException unless the model is a TextArea.
        textArea = (TextArea) model;
        text = textArea.getText();
    }

    @Override
    public Bitmap getGifFrame() {
        return EffectUtils.defaultBitmap(this);
    }

    @Override
    public int getGifLoopCount() {
        return EffectUtils.defaultValue(this);
    }
}
