/*
 * Bean for one colour swatch: a colour string, a selected flag and a free-form map of extra data,
 * each behind a plain getter and setter. It extends no base class, unlike the list models beside
 * it.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.util.Map;

public class ColorModel {

    private  String mColor;
    private boolean mSelectState;

    public String getColor() {
        return mColor;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }

    private Map<String, Object> mDatas;

    public Map<String, Object> getDatas() {
        return mDatas;
    }

    public void setDatas(Map<String, Object> datas) {
        mDatas = datas;
    }
}
