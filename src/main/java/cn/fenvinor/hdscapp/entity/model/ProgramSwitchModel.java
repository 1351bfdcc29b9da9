/*
 * Describes one item of a play-period list shown in a RecyclerView. It keeps its place inside a
 * group (group id, group size and index within the group), a display name, a Type for the date,
 * time, weekday or duration unit it stands for, and selected and visible flags. The row kind
 * itself comes from the inherited ItemType.
 */
package cn.fenvinor.hdscapp.entity.model;

/**
 * des  播放时段的 items
 */
public class ProgramSwitchModel extends RecyclerViewDataModel {
    private String mName;
    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;//在组内的position
    private boolean mSelectedState;//选中与没有选中状态
    /**
     * Items start visible, and only setShow(false) hides one.
     */
    private boolean mShow = true;//true：显示  false：隐藏
    private Type mType;

    /**
     * Name and type stay null and selection stays false until their setters are called.
     */
    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
    }


    public int getGroupId() {
        return mGroupId;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public void setType(Type type) {
        mType = type;
    }


    public enum Type {
        DATE, TIME, WEEK, MON, TUE, WED, THUR, FRI, SAT, SUN, DAY_UNIT, HOUR_UNIT, MINUTE_UNIT, SECOND_UNIT, MS_UNIT
    }

    /**
     * Sets the name and selection along with the group position. Like the other constructor, it
     * leaves mType null and the item visible.
     */
    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup, String name, boolean selectedState) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mSelectedState = selectedState;
    }
}
