/*
 * Shows a count area in the preview. setModel keeps the area and calls onUpdateData, which picks
 * up the area's Count, gives it a default typeface if it has none, and hands it with the content
 * size to the renderer. Each draw renders the counter once and BitmapWidget enlarges it. The
 * widget does not tick, so it redraws only when its data changes or the view is invalidated.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import app.animation.CountTextRenderer;
import app.card.FontManager;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.view.IScreenContext;

/**
 * Preview of a count area: CountTextRenderer draws the start value and the title at the area's
 * content size, enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class CountWidget extends BitmapWidget {
    private final CountTextRenderer renderer = new CountTextRenderer();
    private CountArea countArea;
    private Count count;

    public CountWidget(Context context, IScreenContext ctx) {
        super(context, ctx, false);
    }

    @Override
    public boolean handleUpdate(Object o) {
        if (countArea != null && o == countArea.getCount()) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        if (countArea == null) {
            return;
        }
        count = countArea.getCount();
        // The count field has already been set to null here, so renderFrame returns null and
        // nothing is drawn.
        if (count == null) {
            return;
        }
        // The typeface is not saved, so it is null after loading; it is filled once from
        // FontManager by a fixed font name and kept on later updates.
        if (count.typeface == null) {
            count.typeface = FontManager.getInstance(getContext()).getTypeface("宋体");
        }
        renderer.setCount(count);
        renderer.setSize(countArea.getContentWidth(), countArea.getContentHeight());
        invalidate();
    }

    @Override
    protected Bitmap renderFrame() {
        if (count == null) {
            return null;
        }
        renderer.render();
        return renderer.getBitmap();
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        // The area must be a CountArea, or this cast throws.
        countArea = (CountArea) area;
        onUpdateData();
    }
}
