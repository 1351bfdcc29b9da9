package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.animation.CountTextRenderer;
import app.card.FontManager;
import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.view.IScreenContext;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Preview of a count area: CountTextRenderer draws the start value and the title at the area's
 * content size, enlarged into LED dots.
 */
@SuppressLint("ViewConstructor")
public class CountWidget extends WidgetView {
    private final CountTextRenderer renderer = new CountTextRenderer();
    private CountArea countArea;
    private Count count;
    private final Rect bounds = new Rect();

    public CountWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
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
        if (count == null) {
            return;
        }
        if (count.typeface == null) {
            count.typeface = FontManager.getInstance(getContext()).getTypeface("宋体");
        }
        renderer.setCount(count);
        renderer.setSize(countArea.getContentWidth(), countArea.getContentHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == null) {
            return;
        }
        renderer.render();
        Bitmap bmp = renderer.getBitmap();
        if (bmp != null) {
            int scale = (int) (factory.getScale() + 0.5f);
            bmp = HScale.scaleBitmapBy(bmp, Math.max(1, scale), 0);
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmp, null, bounds, null);
        }
    }

    @Override
    public void setModel(Object model) {
        setModel((Area) model);
    }

    @Override
    public void setModel(Area area) {
        super.setModel(area);
        countArea = (CountArea) area;
        onUpdateData();
    }
}
