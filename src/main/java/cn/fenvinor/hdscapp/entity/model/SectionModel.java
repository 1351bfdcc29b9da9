/*
 * Separator row for a multi-type RecyclerView list. It carries a section name, a tag string and a
 * visibility flag, and gets its ItemType from the base class.
 */
package cn.fenvinor.hdscapp.entity.model;

/**
 * des 分隔符的Model
 */
public class SectionModel extends RecyclerViewDataModel {

    private String mSectionName;
    private String mTag;
    /**
     * Separators start visible, and setShow(false) is the only way to hide one.
     */
    private boolean mShow = true;

    public String getSectionName() {
        return mSectionName;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setSectionName(final String sectionName) {
        mSectionName = sectionName;
    }

    public void setShow(final boolean show) {
        mShow = show;
    }

    public void setTag(final String tag) {
        mTag = tag;
    }
}
