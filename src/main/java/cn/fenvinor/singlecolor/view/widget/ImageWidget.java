/*
 * Acts as both the view and the frame source of an EffectDrawer. The drawer asks for the frame
 * count, then calls onFrameNeeded for each index; the widget loads that picture asynchronously and
 * hands the bitmap back through setFrame. getEffect supplies the effects of the Image at the same
 * index. setModel must run before frames or effects are requested, because onFrameNeeded and
 * getEffect read imageArea directly.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import animation.text.ImageLoader;
import app.animation.EffectDrawer;
import app.animation.EffectUtils;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.view.IScreenContext;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Preview of an image area: its pictures play in turn with their effects. Each picture is loaded
 * at the area's content size in the screen's colours (a GIF shows its first frame) and enlarged
 * into LED dots by ImageLoader.
 */
@SuppressLint("ViewConstructor")
public class ImageWidget extends WidgetView implements EffectDrawer.EffectProvider {
    private ImageArea imageArea;
    private final EffectDrawer renderer = new EffectDrawer(true);

    public ImageWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
        // Registers this widget as the drawer's provider, so the drawer pulls the frame count,
        // frames and effects from it.
        renderer.setProvider(this);
    }

    private void setFrame(int index, Bitmap bitmap) {
        renderer.setFrame(bitmap, index);
    }

    @Override
    public int getFrameCount() {
        // With no model set this is zero, so the drawer has nothing to request.
        return imageArea == null ? 0 : imageArea.childCount();
    }

    @Override
    public void onFrameNeeded(int index) {
        Image image = imageArea.getChild(index);
        if (image == null) {
            return;
        }
        ImageLoader.FileRequest request = new ImageLoader.FileRequest();
        request.path = image.path;
        request.width = imageArea.getContentWidth();
        request.height = imageArea.getContentHeight();
        // The scale is truncated to int and kept at least 1. For example, 2.7 gives 2 and 0.5
        // gives 1, so the loader never enlarges by zero.
        request.scale = Math.max(1, (int) factory.getScale());
        request.colorLevel = factory.getColorLevel();
        request.grayLevel = factory.getGrayLevel();
        // The lambda captures index, so a frame that finishes loading out of order is still stored
        // under its own slot.
        ImageLoader.loadFileAsync(request, bitmap -> setFrame(index, bitmap));
    }

    @Override
    public Effects getEffect(int index) {
        Image image = imageArea.getChild(index);
        // A missing picture gets a fresh default Effects rather than null.
        return image != null ? image.effects : new Effects();
    }

    @Override
    public Bitmap getGifFrame() {
        return EffectUtils.defaultBitmap(this);
    }

    @Override
    public int getGifLoopCount() {
        return EffectUtils.defaultValue(this);
    }

    @Override
    public boolean handleUpdate(Object source) {
        // The widget reacts only to an Image that belongs to this area. Any other update returns
        // false, so it is left for other handlers.
        if (source instanceof Image && imageArea != null && imageArea.indexOf((Image) source) >= 0) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        if (imageArea != null) {
            // Restarts playback from the first picture, so an edit shows at once.
            renderer.startAt(0);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageArea != null && imageArea.childCount() > 0) {
            // Draws at the area's full width and height, not at its content size.
            renderer.draw(canvas, imageArea.width, imageArea.height);
        }
        // Keeps the effects running.
        invalidate();
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        // The cast runs after super.setModel has already stored the area, so passing a non-image
        // area throws ClassCastException at that point.
        imageArea = (ImageArea) area;
    }
}
