/*
 * Data model for one number-picker row in a RecyclerView list. It holds the candidate strings, the
 * setting the picker edits (Type), a visibility flag that starts as true, and an index, all
 * reached through plain getters and setters.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.List;

public class HDNumberPickerModel extends RecyclerViewDataModel {
    private boolean mShow = true;
    private List<String> mNumberChooseData;
    private Type mType;
    /**
     * Not checked against the size of mNumberChooseData anywhere in this class.
     */
    private int mMiddleIndex;

    public enum Type {
        /**
         * 素材特效速度
         */
        EFFECT_SPEED,
        /**
         * 素材特效停留时间
         */
        EFFECT_STOP_TIME,
        /**
         * 边框速度
         */
        BORDER_SPEED,
        /**
         * 背景速度
         */
        BACKGROUND_SPEED,
        /**
         * 时钟时间间隔
         */
        CLOCK_SPACE,
        /**
         * GIF播放速度
         */
        GIF_PLAY_SPEED,
        /**
         * GIF播放次数
         */
        GIF_PLAY_COUNT
    }
    public List<String> getNumberChooseData() {
        return mNumberChooseData;
    }

    /**
     * Stores the caller's list reference as is, so later changes made through either reference are
     * seen by both.
     */
    public void setNumberChooseData(List<String> mNumberChooseData) {
        this.mNumberChooseData = mNumberChooseData;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean mShow) {
        this.mShow = mShow;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public int getMiddleIndex() {
        return mMiddleIndex;
    }

    public void setMiddleIndex(int mMiddleIndex) {
        this.mMiddleIndex = mMiddleIndex;
    }
}
