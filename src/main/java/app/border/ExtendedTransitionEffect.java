/*
 * Transition effects, each with a protocol value and a label resource, with MOVE_UP_CONTINUOUSLY
 * placed first. That first position matters: valuesExceptFirst drops it, and pickRandom draws from
 * the remainder while rejecting index 0 of that copy, which is RANDOM. fromValue scans stored
 * values and defaults to RANDOM.
 */
package app.border;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

/**
 * 切换特效
 */
public enum ExtendedTransitionEffect {

    MOVE_UP_CONTINUOUSLY(28, R.string.continuous_up),
    /**
     * 随机
     */
    RANDOM(25, R.string.Random),
    /**
     * 立即显示
     */
    DISPLAY(0, R.string.effect_display),
    /**
     * 向左平移
     */
    TRANSLATION_LEFT(1, R.string.Move_left),
    /**
     * 向右平移
     */
    TRANSLATION_RIGHT(2, R.string.Move_right),
    /**
     * 向上平移
     */
    TRANSLATION_UP(3, R.string.Move_up),
    /**
     * 向下平移
     */
    TRANSLATION_DOWN(4, R.string.Move_down),
    /**
     * 向左覆盖
     */
    OVERLAP_LEFT(5, R.string.Cover_left),
    /**
     * 向右覆盖
     */
    OVERLAP_RIGHT(6, R.string.Cover_right),
    /**
     * 向上覆盖
     */
    OVERLAP_UP(7, R.string.Cover_up),
    /**
     * 向下覆盖
     */
    OVERLAP_DOWN(8, R.string.Cover_down),
    /**
     * 向左上覆盖
     */
    OVERLAP_LEFT_UP(9, R.string.effect_overlap_left_up),
    /**
     * 向左下覆盖
     */
    OVERLAP_LEFT_DOWN(10, R.string.effect_overlap_left_down),
    /**
     * 向右上覆盖
     */
    OVERLAP_RIGHT_UP(11, R.string.effect_overlap_right_up),
    /**
     * 向右下覆盖
     */
    OVERLAP_RIGHT_DOWN(12, R.string.effect_overlap_right_down),
    /**
     * 中间向两边展开
     */
    OPEN_LEFT_RIGHT(13, R.string.open_middle),
    /**
     * 中间向上下展开
     */
    OPEN_UP_DOWN(14, R.string.open_up_down),
    /**
     * 两边向中间关闭
     */
    CLOSE_LEFT_RIGHT(15, R.string.close_middle),
    /**
     * 上下向中间关闭
     */
    CLOSE_UP_DOWN(16, R.string.close_up_down),
    /**
     * 淡入淡出
     */
    FADE_IN_OUT(17, R.string.effect_fade),
    /**
     * 横向百叶窗
     */
    BLINDS_HORIZONTAL(18, R.string.vertical_shutters),
    /**
     * 纵向百叶窗
     */
    BLINDS_VERTICAL(19, R.string.horizontal_shutters);


    int value;
    int resId;

    ExtendedTransitionEffect(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    /**
     * Copies values() from position 1 onward, so the result has one element fewer and begins with
     * RANDOM. Reordering the constants changes which one is dropped.
     */
    public static ExtendedTransitionEffect[] valuesExceptFirst() {
        ExtendedTransitionEffect[] values = ExtendedTransitionEffect.values();
        ExtendedTransitionEffect[] result = new ExtendedTransitionEffect[values.length - 1];
        System.arraycopy(values, 1, result, 0, values.length - 1);
        return result;
    }

    /**
     * 随机挑选一个切换特效
     *
     * @return 切换特效
     */
    public static ExtendedTransitionEffect pickRandom() {
        // Of the 22 constants, this copy holds 21, with RANDOM at index 0. Rejecting index 0 keeps
        // RANDOM out, so draws land on indices 1 to 20, DISPLAY through BLINDS_VERTICAL, and
        // MOVE_UP_CONTINUOUSLY is never returned.
        ExtendedTransitionEffect[] values = valuesExceptFirst();

        // 排除第一个
        Random random = new Random();
        int index;
        // This is a rejection loop: each draw repeats with chance 1 in 21, so it usually ends at
        // once but has no fixed bound.
        do {
            index = random.nextInt(values.length);
        } while (index == 0);

        return values[index];
    }

    /**
     * 根据值获取切换特效
     *
     * @param value 值
     * @return 切换特效
     */
    public static ExtendedTransitionEffect fromValue(int value) {
        // Matches by value, not position: fromValue(28) gives MOVE_UP_CONTINUOUSLY at ordinal 0.
        // Any unmatched value, such as 20, gives RANDOM.
        for (ExtendedTransitionEffect ef : values()) {
            if (ef.value == value) {
                return ef;
            }
        }
        return RANDOM;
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
