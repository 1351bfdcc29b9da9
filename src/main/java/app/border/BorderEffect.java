/*
 * Names the border animations, pairing each with a lowercase key and an Android string resource
 * for its label, with position-based lookup that falls back to rotation.
 */
package app.border;

import com.galtedex.fullcolorprogram.R;

/**
 * 边框特效
 */
public enum BorderEffect {
    /**
     * 旋转
     */
    ROTATE("rotate", R.string.effect_border_rotate),
    /**
     * 闪烁
     */
    TWINKLE("twinkle", R.string.effect_border_twinkle),
    /**
     * 静止
     */
    STATIC("static", R.string.effect_border_static);

    /**
     * Holds the lowercase key such as rotate, and getName returns this field, not the constant
     * name given by Enum.name().
     */
    String name;
    int resId;

    BorderEffect(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    /**
     * 根据索引获取边框特效
     *
     * @param index 索引
     * @return 边框特效
     */
    public static BorderEffect fromIndex(int index) {
        // Any index outside 0 to 2, negative included, falls through to ROTATE.
        for (BorderEffect ef : values()) {
            if (index == ef.ordinal()) {
                return ef;
            }
        }
        return ROTATE;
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
     * 获取特效名称
     *
     * @return 特效名称
     */
    public String getName() {
        return name;
    }
}
