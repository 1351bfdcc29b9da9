/*
 * Adapts GifDecoder's per-frame callback to DataPackageUtil: each decoded frame goes to the static
 * DataPackageUtil.addFrame together with the drawer, page position, column count, bounds and item
 * list fixed at construction.
 */
package animation.text;

import android.graphics.Rect;

import app.gif.GifDecoder;

import java.util.ArrayList;

// 将解码出的帧连同绘制参数转交给DataPackageUtil处理
public final class ClockDrawCallback implements GifDecoder.FrameListener {

    public final DataPackageUtil drawer;
    public final int pageIndex;
    public final int pageCount;
    public final int columns;
    public final Rect bounds;
    public final ArrayList items;

    public ClockDrawCallback(
            DataPackageUtil drawer, int pageIndex, int pageCount, int columns,
            Rect bounds, ArrayList items ) {
        this.drawer = drawer;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.columns = columns;
        this.bounds = bounds;
        this.items = items;
    }

    @Override
    public final void onFrame(GifDecoder.GifFrame frame ) {
        // Runs once per decoded frame, and every argument except the frame is a final value
        // captured in the constructor, so all frames land on the same page and bounds.
        DataPackageUtil.addFrame(drawer, pageIndex, pageCount, columns,
                bounds, items, frame);
    }
}
