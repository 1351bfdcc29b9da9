/*
 * Bean holding a list of colour strings and the index of the chosen one; nothing checks that the
 * index lies inside the list.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.List;

public class ColorChooseModel extends RecyclerViewDataModel {

    private List<String> mColorList;
    private int mSelectedIndex;

    public List<String> getColorList() {
        return mColorList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setColorList(List<String> colorList) {
        mColorList = colorList;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }
}
