/*
 * Bean for a number or image picker row: a Type saying which setting it serves, a visibility flag,
 * a middle index, and lists of number strings and image ids. Accessors pass values straight
 * through with no checks.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.List;

public class NumberChooseModel extends RecyclerViewDataModel {

    /**
     * Starts true, so a new model counts as shown unless setShow(false) is called.
     */
    private boolean mShow = true;
    private Type mType;
    private int mMiddleIndex;
    private List<Integer> mImageChooseData;
    private List<String> mNumberChooseData ;

    public List<Integer> getImageChooseData() {
        return mImageChooseData;
    }

    public int getMiddleIndex() {
        return mMiddleIndex;
    }

    public List<String> getNumberChooseData() {
        return mNumberChooseData;
    }

    public Type getType() {
        return mType;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setImageChooseData(List<Integer> imageChooseData) {
        mImageChooseData = imageChooseData;
    }

    public void setMiddleIndex(int middleIndex) {
        mMiddleIndex = middleIndex;
    }

    public void setNumberChooseData(List<String> numberChooseData) {
        mNumberChooseData = numberChooseData;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * Eight settings a picker can serve, from effect speeds to GIF play count.
     */
    public enum Type {
        EFFECT_SPEED, EFFECT_STOP_TIME, BORDER_SPEED, BACKGROUND_SPEED, CLOCK_SPACE, GIF_PLAY_SPEED, GIF_PLAY_COUNT, BACKGROUND_IMAGE
    }
}
