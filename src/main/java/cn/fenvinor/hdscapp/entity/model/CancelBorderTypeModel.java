/*
 * Bean for the entry that clears a border choice: an image resource, a text resource and a
 * selected flag, each with a plain getter and setter.
 */
package cn.fenvinor.hdscapp.entity.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class CancelBorderTypeModel extends RecyclerViewDataModel {

    /**
     * Resource ids are plain ints and stay zero until set, since no constructor assigns them.
     */
    @DrawableRes
    private int mCancelBorderImg;
    @StringRes
    private int mCancelBorderTxt;
    private boolean mSelectedState;

    public int getCancelBorderImg() {
        return mCancelBorderImg;
    }

    public int getCancelBorderTxt() {
        return mCancelBorderTxt;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setCancelBorderImg(int cancelBorderImg) {
        mCancelBorderImg = cancelBorderImg;
    }

    public void setCancelBorderTxt(int cancelBorderTxt) {
        mCancelBorderTxt = cancelBorderTxt;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }
}
