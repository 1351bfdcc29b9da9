/*
 * Mutable bean for one background choice: a name, a drawable resource id, a selected flag, and its
 * slot within a group plus that group's size. Getters and setters copy fields with no checks, so
 * callers must keep index and size consistent.
 */
package cn.fenvinor.hdscapp.entity.model;

import androidx.annotation.DrawableRes;

public class BackgroundModel extends RecyclerViewDataModel {

    private int mIndexOfGroup;
    private int mGroupSize;
    private String mName;
    private boolean mSelectedState;
    /**
     * Lint checks this as a drawable resource id, and setImgRedId carries the same annotation, so
     * callers are checked too.
     */
    @DrawableRes
    private int mImgRedId;

    public int getGroupSize() {
        return mGroupSize;
    }

    public int getImgRedId() {
        return mImgRedId;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setGroupSize(int groupSize) {
        mGroupSize = groupSize;
    }

    public void setImgRedId(@DrawableRes int imgRedId) {
        mImgRedId = imgRedId;
    }

    public void setIndexOfGroup(int indexOfGroup) {
        mIndexOfGroup = indexOfGroup;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }
}
