package galdazo;

/**
 * 可以触摸的抽象类
 */
public abstract  class TouchableHandle extends BaseHandle{

    protected int highlightColor = 0x4DFFFFFF; // 高亮圆颜色
    protected boolean moveLocked;              // moveLocked 是否锁定移动
    protected boolean resizeLocked;            // resizeLocked 是否锁定调整大小

    protected float hitRadius = 50;        // 点击半径


    /**
     * 设置拖动范围
     * @param value
     */
    public void setHitRadius(float value) {
        // The value is scaled by 20, so 2.5 gives back the default of 50 and 2 gives 40.
        hitRadius = 20 * value;
    }

    /**
     * 判断拖动点是否该View的Handle点击范围内
     * @param x
     * @param y
     * @return
     */
    public abstract boolean hitTest(float x, float y);

    public abstract void beginDrag();

    public abstract void endDrag();

    public abstract void onDrag(float dx, float dy);
}
