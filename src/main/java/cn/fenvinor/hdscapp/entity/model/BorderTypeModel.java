/*
 * Mutable bean for one border type entry: group id, name and size, the entry's index within the
 * group, a selected flag, and a map of border details. Setters and getters pass values straight
 * through without validation.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.Map;

public class BorderTypeModel extends RecyclerViewDataModel{

    private int mIndexOfGroup;
    private int mGroupId;
    private String mGroupName;
    private int mGroupSize;
    private boolean mSelectedState;

    /**
     * The map is stored and returned by reference, so changes made through the map from
     * getBorderInfo reach this model; it is null until setBorderInfo runs.
     */
    private Map<String ,Object> mBorderInfo;

    public Map<String, Object> getBorderInfo() {
        return mBorderInfo;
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

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setBorderInfo(Map<String, Object> borderInfo) {
        mBorderInfo = borderInfo;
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
}
