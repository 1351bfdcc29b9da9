package cn.fenvinor.singlecolor.view;

/**
 * 当前屏幕的运行环境的配置参数
 */
public interface IScreenContext {
    public int getScreenWidth(); // 当前屏幕宽度像素
    public int getScreenHeight(); // 当前屏幕高度像素
    /**
     * Gray and color levels are plain ints; this interface enforces no range.
     */
    public int getGrayLevel(); // 当前屏幕的灰度值
    public int getColorLevel(); // 当前屏幕的颜色值
    public float getScale(); // 当前屏幕相对于设计画布的缩放比例
}
