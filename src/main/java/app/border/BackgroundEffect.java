/*
 * Lists background animations with numeric codes that have gaps, jumping from 19 to 51 and from 53
 * to 100, so lookup goes by stored code, not by position. Only the three GIF constants also carry
 * a relative GIF path.
 */
package app.border;

public enum BackgroundEffect {

    CLOSE_LEFT_RIGHT(0),///左右闭合
    CLOSE_TOP_BOTTOM(1),///上下闭合
    HEART_IMAGE_STATIC(2),///心形图片静止
    COLOR_OPEN_CLOSE(3),///颜色闭合开启
    CIRCLE_ZOOM(4),///圆圈放大
    FIRE_WORKS(5),///烟花
    RHOMBUS_ZOOM(6),///菱形扩大
    CIRCLE_OPEN(7),///圈开启
    RHOMBUS_OPEN(8),///菱形开启
    RANDOM_CIRCLE(9),///随机圆圈
    CROSS_LINE(10),///十字架
    BOTTOM_HALF_FIREWORK(11),///半圈烟花
    SNOW(12),///雪
    COPPER_0COINS_FALL(13),///铜币
    RECT_BLOW_UP(14),//方形放大
    RHOMBUS_BLOW_UP(15),///菱形扩大
    CIRCLE_BLOW_UP(16),///圆扩大
    BUBBLES(17),//气泡
    WAVE_LINE(18),//波浪线流动
    EQUALIZER(19),///均衡器
    ASSETS_GIF_01(51),
    ASSETS_GIF_02(52),
    ASSETS_GIF_03(53),
    CUSTOM_IMAGE(100);  ///自定义图片
    /**
     * This is the code, not the ordinal: CUSTOM_IMAGE has ordinal 23 but value 100.
     */
    int value;

    BackgroundEffect(int value) {
        this.value = value;
    }

    /**
     * 获取背景特效值
     *
     * @return 背景特效值
     */
    public int getValue() {
        return value;
    }

    /**
     * Scans the stored codes in order. An unmatched code such as 20 returns null rather than a
     * default, so callers must check for null.
     */
    public static BackgroundEffect fromValue(int value) {
        for (BackgroundEffect eff : values()) {
            if (eff.getValue() == value) {
                return eff;
            }
        }
        return null;
    }

    /**
     * Only ASSETS_GIF_01 to ASSETS_GIF_03 get a path. Every other constant, CUSTOM_IMAGE included,
     * gets null.
     */
    public String getAssetPath() {
        switch (this) {
            case ASSETS_GIF_01:
                return "neonbg/neon_background20.gif";
            case ASSETS_GIF_02:
                return "neonbg/neon_background21.gif";
            case ASSETS_GIF_03:
                return "neonbg/neon_background22.gif";
            default:
                return null;
        }
    }
}
