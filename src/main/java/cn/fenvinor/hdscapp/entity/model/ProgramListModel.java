/*
 * Wraps one Program for a program list row, with the text content of a multi-mode program, a
 * selected flag and a deletable flag. All four fields can be changed through setters after
 * construction.
 */
package cn.fenvinor.hdscapp.entity.model;

import cn.fenvinor.singlecolor.model.Program;

/**
 * des 节目列表更新
 */
public class ProgramListModel {
    private Program mProgram;//当前操作的节目
    private String mTxtContent;//多模式节目的文本内容
    private boolean mSelectedState;//节目是否被选中
    private boolean mDeleteState;//节目是否可删除

    /**
     * The three-argument form always starts with the deletable flag off. A row only shows as
     * deletable after setDeleteState(true) or through the four-argument constructor.
     */
    public ProgramListModel(Program program, String txtContent, boolean selectedState) {
        mProgram = program;
        mTxtContent = txtContent;
        mSelectedState = selectedState;
        mDeleteState = false;
    }

    public Program getProgram() {
        return mProgram;
    }

    public String getTxtContent() {
        return mTxtContent;
    }

    public boolean isDeleteState() {
        return mDeleteState;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setDeleteState(boolean deleteState) {
        mDeleteState = deleteState;
    }

    public void setProgram(Program program) {
        mProgram = program;
    }

    public void setSelectedState(boolean selected) {
        mSelectedState = selected;
    }

    public void setTxtContent(String txtContent) {
        mTxtContent = txtContent;
    }


    /**
     * Sets all four fields directly, so a row can be built already in delete state.
     */
    public ProgramListModel(Program program, String txtContent, boolean selectedState, boolean deleteState) {
        mProgram = program;
        mTxtContent = txtContent;
        mSelectedState = selectedState;
        mDeleteState = deleteState;
    }
}
