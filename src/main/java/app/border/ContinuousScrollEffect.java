/*
 * Two head-to-tail scrolling modes, each pairing a protocol value of 21 or 22 with a label
 * resource. Lookup works either by position or by stored value, and both lookups fall back to
 * leftward scrolling for unmatched input.
 */
package app.border;

import com.galtedex.fullcolorprogram.R;

/**
 * 切换特效
 */
public enum ContinuousScrollEffect {

    TRANSLATION_LEFT_TEXT_HEDA_TAIL(21, R.string.continuous_left),//向左移动首尾相连
    TRANSLATION_RIGHT_TEXT_HEDA_TAIL(22, R.string.continuous_right);//向右移动首尾相连


    /**
     * This is not the ordinal: the right-scrolling constant has ordinal 1 but value 22, so
     * fromIndex(1) and fromValue(22) return the same constant.
     */
    int value;
    int resId;

    ContinuousScrollEffect(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    /**
     * 根据索引获取切换特效
     *
     * @param index 索引
     * @return 滚动特效
     */
    public static ContinuousScrollEffect fromIndex(int index) {
        for (ContinuousScrollEffect ef : values()) {
            if (ef.ordinal() == index) {
                return ef;
            }
        }
        // For example, index 2 or -1 returns the left-scrolling constant.
        return TRANSLATION_LEFT_TEXT_HEDA_TAIL;
    }


    /**
     * 根据值获取切换特效
     *
     * @param value 值
     * @return 切换特效
     */
    public static ContinuousScrollEffect fromValue(int value) {
        for (ContinuousScrollEffect ef : values()) {
            if (ef.value == value) {
                return ef;
            }
        }
        // fromValue(1) also returns the left-scrolling constant, because only 21 and 22 match.
        return TRANSLATION_LEFT_TEXT_HEDA_TAIL;
    }

    /**
     * 获取特效名称资源 ID
     *
     * @return 特效名称资源 ID
     */
    public int getResId() {
        return resId;
    }

    /**
     * 获取特效值
     *
     * @return 特效值
     */
    public int getValue() {
        return value;
    }
}
