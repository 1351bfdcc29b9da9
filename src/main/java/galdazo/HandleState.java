/*
 * Holds an AreaView, a state number fixed at construction, an index set afterward, and eight
 * enabled flags with public getters. Only the four middle flags can change, through protected
 * setters that subclasses such as LayoutStateHandle use when the index changes.
 */
package galdazo;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

/**
 * handle state
 */
public class HandleState {

    /**
     * All flags start false. Only the four middle flags have setters in this class, so the four
     * corner flags stay false here.
     */
    private boolean bottomMiddleEnabled;
    private boolean leftMiddleEnabled;
    private boolean bottomLeftEnabled;
    private boolean topLeftEnabled;
    private boolean topMiddleEnabled;
    private boolean topRightEnabled;
    private boolean rightMiddleEnabled;
    private boolean bottomRightEnabled;

    /**
     * No setter exists, so the constructor's state stays for the object's life.
     */
    private int state;
    /**
     * Starts at 0. Here setIndex only stores the value, and subclasses that override it decide
     * what follows.
     */
    private int index;
    private AreaView view;


    public HandleState(AreaView view, int state) {
        this.view = view;
        this.state = state;
    }

    public AreaView getView() {
        return view;
    }

    public int getState() {
        return state;
    }

    public int getIndex() {
        return index;
    }

    public boolean isBottomMiddleEnabled() {
        return bottomMiddleEnabled;
    }

    public boolean isLeftMiddleEnabled() {
        return leftMiddleEnabled;
    }

    public boolean isBottomLeftEnabled() {
        return bottomLeftEnabled;
    }

    public boolean isTopLeftEnabled() {
        return topLeftEnabled;
    }

    public boolean isRightMiddleEnabled() {
        return rightMiddleEnabled;
    }

    public boolean isBottomRightEnabled() {
        return bottomRightEnabled;
    }

    public boolean isTopRightEnabled() {
        return topRightEnabled;
    }

    public boolean isTopMiddleEnabled() {
        return topMiddleEnabled;
    }

    protected void setBottomMiddleEnabled(boolean value) {
        bottomMiddleEnabled = value;
    }

    protected void setLeftMiddleEnabled(boolean value) {
        leftMiddleEnabled = value;
    }

    protected void setRightMiddleEnabled(boolean value) {
        rightMiddleEnabled = value;
    }

    protected void setTopMiddleEnabled(boolean value) {
        topMiddleEnabled = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
