/*
 * Transition effects between pages, each pairing a protocol value with a label resource. RANDOM
 * sits at ordinal 0, and pickRandom redraws until it lands elsewhere. fromIndex works by position
 * and fromValue by stored value, and both fall back to RANDOM. Values are not ordinals: NOT_CLEAN
 * has ordinal 1 but value 20.
 */
package app.border;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

/**
 * 切换特效
 */
public enum TransitionEffect {
    /**
     * 随机
     */
    RANDOM(25, R.string.Random),
    /**
     * 非清除
     */
    NOT_CLEAN(20, R.string.effect_not_clean),
    /**
     * 马上清除
     */
    CLEAN_NOW(0, R.string.effect_clean_now),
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

    TransitionEffect(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    /**
     * 随机挑选一个切换特效
     *
     * @return 切换特效
     */
    public static TransitionEffect pickRandom() {
        // With 22 constants, nextInt gives 0 to 21 and only RANDOM's slot is redrawn, so the
        // result is uniform over the other 21, NOT_CLEAN included.
        TransitionEffect[] effects = TransitionEffect.values();

        // 排除 RANDOM
        Random random = new Random();
        int index;
        // Compares against RANDOM.ordinal() rather than a literal, so RANDOM stays excluded if the
        // constants are reordered.
        do {
            index = random.nextInt(effects.length);
        } while (index == RANDOM.ordinal());

        return effects[index];
    }

    /**
     * 根据索引获取切换特效
     *
     * @param index 索引
     * @return 切换特效
     */
    public static TransitionEffect fromIndex(int index) {
        // Index 1 gives NOT_CLEAN and index 2 gives CLEAN_NOW. A negative index or one above 21
        // returns RANDOM.
        for (TransitionEffect ef : values()) {
            if (ef.ordinal() == index) {
                return ef;
            }
        }
        return RANDOM;
    }

    /**
     * 根据值获取切换特效
     *
     * @param value 值
     * @return 切换特效
     */
    public static TransitionEffect fromValue(int value) {
        // fromValue(0) gives CLEAN_NOW. Unmatched values such as 21 give RANDOM, just as an
        // explicit 25 does.
        for (TransitionEffect ef : values()) {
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
