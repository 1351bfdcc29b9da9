/*
 * Draws a dashed rectangle over the AreaView's current bounds, shifted by the offset, with no grab
 * points and no touch handling. updateBounds copies the view's edges without clamping, so the
 * frame matches the view exactly. It runs in the constructor and again whenever setMaxSize or
 * setOffset is called.
 */
package galdazo;

import android.graphics.Canvas;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

/**
 * 边界画笔操作类
 */
public class BorderHandle extends BaseHandle{

    private float left;                       // View的左边坐标
    private float top;                        // View的顶部坐标
    private float right;                      // View的右边坐标
    private float bottom;                     // View的底部坐标

    private AreaView view;                    // 持有View对象


    public BorderHandle(AreaView view) {
        this.view = view;
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        // 左左坐标
        float leftLeft = left+offsetX;
        float leftTop = top+offsetY;
        float rightBottom = right+offsetX;
        float rightTop = bottom+offsetY;

        //画边
        drawEdge(canvas, leftLeft, leftTop, rightBottom, leftTop);
        drawEdge(canvas,rightBottom,leftTop,rightBottom,rightTop);
        drawEdge(canvas,rightBottom,rightTop,leftLeft,rightTop);
        drawEdge(canvas,leftLeft,rightTop,leftLeft,leftTop);
    }

    @Override
    public void updateBounds() {
        left = view.getLeft();
        right = view.getRight();
        top = view.getTop();
        bottom = view.getBottom();
    }

}
