/*
 * Bean carrying only a selected flag, read and set through one getter and one setter.
 */
package cn.fenvinor.hdscapp.entity.model;

public class FontAutoModel extends RecyclerViewDataModel{

    private boolean mSelectState;

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
