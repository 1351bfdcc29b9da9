/*
 * Adds touch interaction to HandleBase: hit testing, drag moves, handle visibility and a scalable
 * hit size.
 */
package app.region;

public abstract class ResizeHandleBase extends HandleBase{
    protected float handleSize = 50f;
    protected int handleColor = 0x4DFFFFFF;
    public abstract boolean hitTest(float x, float y);
    public abstract void moveHandle(float offsetXChange, float offsetYChange);
    public abstract void hideHandles();
    public abstract void showHandles();

    /**
     * A scale of 2.5 gives 50, the initial handleSize.
     */
    public void setHandleSize(float scale) {
        this.handleSize = 20 * scale;
    }
}
