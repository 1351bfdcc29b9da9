package cn.fenvinor.hdscapp.entity.model;

/**
 * des 图片选择的Model
 */
public class PictureSelectionModel {
    public String picturePath;//图片路径
    /**
     * Both flags start false; callers set them after construction.
     */
    public boolean isGif = false;//是否是gif
    public boolean selected = false;//是否选中
}
