/*
 * Adds the touch contract to a decoration: onTouchDown decides whether a touch grabs it, then
 * onDragStart, onDragging and onDragEnd follow.
 */
package cn.fenvinor.singlecolor.view.operate;

/**
 * 区域拖拽句柄
 */
abstract public class AreaDragHandle extends AreaDecoration{

    protected static final int MIN_LENGTH_TO_SHOW_MIDDLE_POINT = 100;

    protected float mTouchRange = 50.0f;

    protected int mTouchPointColor = 0x4dffffff;

    // 设置当前屏幕显示密度
    public void setDisplayDensity(float density) {
        // Replaces the initial 50 with 20 per density unit, e.g. density 3 gives 60.
        this.mTouchRange = 20.0f * density;
    }
    // 触摸按下事件返回是否有效
    abstract public boolean onTouchDown(float x, float y);

    // 拖动开始
    abstract public void onDragStart();

    // 拖动中
    abstract public void onDragging(float x, float y);

    // 拖动结束
    abstract public void onDragEnd();
}
