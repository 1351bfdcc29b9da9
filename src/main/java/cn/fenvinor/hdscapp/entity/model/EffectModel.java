package cn.fenvinor.hdscapp.entity.model;

public class EffectModel extends RecyclerViewDataModel {

    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mEffectName;
    private int mValue;
    private String mGroupName;
    private boolean mSelectedState;
    private Type mType;

    /**
     * Leaves every field at its default: null name, group name and type, zero ints, and false
     * selection.
     */
    public EffectModel() {
    }

    /**
     * Does not set mGroupName or mType. Both stay null until their setters are called.
     */
    public EffectModel(int groupId, int groupSize, int indexOfGroup, String effectName, int value, boolean selectedState) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mEffectName = effectName;
        mValue = value;
        mSelectedState = selectedState;
    }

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

    public Type getType() {
        return mType;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setEffectName(String effectName) {
        this.mEffectName = effectName;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public void setGroupSize(int groupSize) {
        this.mGroupSize = groupSize;
    }

    public void setIndexOfGroup(int indexOfGroup) {
        this.mIndexOfGroup = indexOfGroup;
    }

    public void setSelectedState(boolean selectedState) {
        this.mSelectedState = selectedState;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    /**
     * Constants split text and image effects into single and continue kinds. Their order fixes
     * ordinal() values, so append rather than reorder.
     */
    public enum Type {
        TEXT_SINGLE_EFFECT, TEXT_CONTINUE_EFFECT, IMAGE_SINGLE_EFFECT, IMAGE_CONTINUE_EFFECT
    }

}
