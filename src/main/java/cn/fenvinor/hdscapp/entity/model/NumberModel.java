/*
 * Bean for one number cell: the integer, a highlight flag and a selected flag. The two flags are
 * independent, so a cell can be highlighted, selected, both or neither.
 */
package cn.fenvinor.hdscapp.entity.model;

public class NumberModel {

    private int mNum;
    private boolean mHighlight;
    private boolean mSelectState;

    public int getNum() {
        return mNum;
    }

    public boolean isHighlight() {
        return mHighlight;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setHighlight(boolean highlight) {
        mHighlight = highlight;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
