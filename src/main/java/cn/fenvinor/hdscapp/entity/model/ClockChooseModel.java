/*
 * Bean for one option in a clock settings list: a name, a Type telling which clock setting it
 * stands for, a selected flag, and the option's index and group size. Fields are read and written
 * only through plain accessors.
 */
package cn.fenvinor.hdscapp.entity.model;

public class ClockChooseModel extends RecyclerViewDataModel {

    private int mIndexOfGroup;
    private int mGroupSize;
    private boolean mSelectedState;
    private String mName;
    private Type mType;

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

    public void setGroupSize(int groupSize) {
        mGroupSize = groupSize;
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

    public void setType(Type type) {
        mType = type;
    }

    /**
     * The eight setting kinds an entry can carry; mType stays null until setType is called.
     */
    public enum Type {
        TIMEZONE, CLOCK_STYLE, TIME, DATE, WEEK, AM_PM, SINGLE_LINE, LUNAR
    }

}
