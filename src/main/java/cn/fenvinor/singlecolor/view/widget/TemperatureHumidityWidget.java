/*
 * Draws a temperature and humidity area from a bitmap produced by TemperatureHumidityPainter.
 * setModel passes the data to the painter, onUpdateData sets its size, and onDraw scales the
 * bitmap to fit the canvas.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.view.WidgetView;

import app.card.FontManager;

import cn.fenvinor.singlecolor.view.IScreenContext;

import app.animation.TemperatureHumidityPainter;

@SuppressLint("ViewConstructor")
public class TemperatureHumidityWidget extends WidgetView {
    private TemperatureHumidityPainter humidityRenderer;
    private TemperatureHumidityArea area3;
    private TemperatureHumidity temperatureHumidity;

    /**
     * Reused each frame as the destination rectangle.
     */
    private Rect bounds = new Rect();

    private Context context;
    private boolean attached;

    public TemperatureHumidityWidget(Context context, IScreenContext ctx) {
        super(context, ctx);
        this.context = context;
        humidityRenderer = new TemperatureHumidityPainter();
    }

    @Override
    public boolean handleUpdate(Object o) {
        // Identity check against the area's data object; setModel must have run first.
        if (o == area3.getTemperatureHumidity()) {
            onUpdateData();
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateData() {
        if (area3 != null){
            int width = area3.getContentWidth();
            int height = area3.getContentHeight();
            // The painter renders at content size; onDraw later scales it to the view.
            humidityRenderer.setSize(width, height);
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        humidityRenderer.draw();

        Bitmap bmp = humidityRenderer.getBitmap();
        if (bmp != null){
            // Rounds to an integer factor: 1.4 gives 1, 1.5 gives 2.
            int scale = (int)(factory.getScale() + 0.5f); // round to scale int
            bmp = HScale.scaleBitmapBy(bmp, scale, 0);
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // A null source rectangle draws the whole bitmap, stretched to the canvas.
            canvas.drawBitmap(bmp, null, bounds,null);
        }
    }

    @Override
    public void setModel(Object model) {
        setModel((Area) model);
    }

    @Override
    public void setModel(Area area) {
        area3 = (TemperatureHumidityArea)area;
        temperatureHumidity = area3.getTemperatureHumidity();
        // A typeface from FontManager is filled in only when the model has none.
        if (temperatureHumidity.typeface == null) {
            temperatureHumidity.typeface = FontManager.getInstance(context).getTypeface("宋体");
        }

        // The painter gets only the model here; its size comes from onUpdateData.
        humidityRenderer.setModel(temperatureHumidity);
    }
}
