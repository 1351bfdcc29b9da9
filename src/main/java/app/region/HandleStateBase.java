/*
 * Holds per-area layout flags and a state number, with the area view and its index fixed at
 * construction. Only selected, top, bottom and centerY have setters, all protected, so subclasses
 * derive those flags from the state. setState here only stores the number.
 */
package app.region;

import cn.fenvinor.singlecolor.view.AreaView;

public class HandleStateBase {
    private boolean selected;
    private boolean dragging;
    private boolean top;
    private boolean right;
    private boolean bottom;
    private boolean left;
    private boolean centerX;
    private boolean centerY;
    private AreaView area;
    /**
     * Position of this area within its group; subclasses combine it with state to choose the
     * flags.
     */
    private int index;
    private int state;

    public HandleStateBase(AreaView area, int index){
        this.area = area;
        this.index = index;
    }

    public AreaView getArea() {
        return area;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCenterY() {
        return centerY;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isCenterX() {
        return centerX;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isBottom() {
        return bottom;
    }

    public int getState() {
        return state;
    }

    protected void setCenterY(boolean centerY) {
        this.centerY = centerY;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    protected void setTop(boolean top) {
        this.top = top;
    }

    public void setState(int state) {
        this.state = state;
    }
}
