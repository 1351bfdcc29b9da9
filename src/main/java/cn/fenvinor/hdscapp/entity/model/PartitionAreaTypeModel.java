/*
 * Holds a partition area type and a split mode, and turns that pair into an icon resource id
 * through SplitLayoutHelper.
 */
package cn.fenvinor.hdscapp.entity.model;

import app.options.SplitLayoutHelper;

/**
 * des 分区图标
 */
public class PartitionAreaTypeModel {
    private int mPartitionAreaType;
    private int mSplitMode;

    public int getPartitionAreaType() {
        return mPartitionAreaType;
    }

    /**
     * Split mode 0 gives 0 without calling the helper. Any other mode, for example 2 with area
     * type 1, is passed with the area type to getSplitIconId.
     */
    public int getResourceId() {
        if (mSplitMode != 0) {
            return SplitLayoutHelper.getSplitIconId(mSplitMode, mPartitionAreaType);
        }
        return 0;
    }

    public int getSplitMode() {
        return mSplitMode;
    }

    public void setPartitionAreaType(int partitionAreaType) {
        mPartitionAreaType = partitionAreaType;
    }


    public void setSplitMode(int splitMode) {
        mSplitMode = splitMode;
    }
}
