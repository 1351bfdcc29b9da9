package galdazo;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

/**
 * handle state
 */
public class HandleState {

    /**
     * All flags start false. Only corner, edge, right and bottom have setters in this class, so
     * mid, top, left and center stay false here.
     */
    private boolean cornerEnabled;  //四个大圆点
    private boolean edgeEnabled;    //矩形外围
    private boolean midEnabled;     //四个矩形
    private boolean topEnabled;
    private boolean bottomEnabled;
    private boolean leftEnabled;
    private boolean rightEnabled;
    private boolean centerEnabled;

    /**
     * state is fixed at construction, and index stays 0 until setIndex is called.
     */
    private int state;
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

    public boolean isCornerEnabled() {
        return cornerEnabled;
    }

    public boolean isEdgeEnabled() {
        return edgeEnabled;
    }

    public boolean isMidEnabled() {
        return midEnabled;
    }

    public boolean isTopEnabled() {
        return topEnabled;
    }

    public boolean isRightEnabled() {
        return rightEnabled;
    }

    public boolean isCenterEnabled() {
        return centerEnabled;
    }

    public boolean isLeftEnabled() {
        return leftEnabled;
    }

    public boolean isBottomEnabled() {
        return bottomEnabled;
    }

    protected void setCornerEnabled(boolean value) {
        cornerEnabled = value;
    }

    protected void setEdgeEnabled(boolean value) {
        edgeEnabled = value;
    }

    protected void setRightEnabled(boolean value) {
        rightEnabled = value;
    }

    protected void setBottomEnabled(boolean value) {
        bottomEnabled = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
