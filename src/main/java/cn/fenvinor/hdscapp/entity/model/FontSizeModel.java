/*
 * Bean for one font size option: an integer size and a selected flag, each with a plain getter and
 * setter.
 */
package cn.fenvinor.hdscapp.entity.model;

public class FontSizeModel extends RecyclerViewDataModel {

    private int mSize;
    private boolean mSelectState;

    public int getSize() {
        return mSize;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
