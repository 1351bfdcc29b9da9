/*
 * Mutable bean for one border effect entry: an effect name and integer value, a selected flag, and
 * group identity (id and name) with the entry's index and the group size. Accessors only read or
 * assign fields, and nothing ties index to size or id to name, so callers keep them consistent.
 */
package cn.fenvinor.hdscapp.entity.model;

public class BorderEffectModel extends RecyclerViewDataModel {

    private int mGroupId;
    private String mGroupName;
    private int mIndexOfGroup;
    private int mGroupSize;
    private String mEffectName;
    /**
     * Plain int with no range check; its meaning is left to whoever reads it.
     */
    private int mValue;
    private boolean mSelectedState;

    public String getEffectName() {
        return mEffectName;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setEffectName(String effectName) {
        mEffectName = effectName;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public void setGroupSize(int groupSize) {
        mGroupSize = groupSize;
    }

    public void setIndexOfGroup(int indexOfGroup) {
        mIndexOfGroup = indexOfGroup;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
