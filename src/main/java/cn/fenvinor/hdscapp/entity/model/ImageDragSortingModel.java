package cn.fenvinor.hdscapp.entity.model;

import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.widget.Image;

/**
 * One cell of the image area's picture list, which the user can reorder by dragging: its place,
 * whether it is selected, what a long press may do with it, its picture and thumbnail. An ADD cell
 * is the trailing cell that adds pictures.
 */
public class ImageDragSortingModel {

    public enum Type {
        COMMON,
        ADD
    }

    private int position;
    private boolean selectState;
    private final boolean canLongPressDrag;
    private final boolean canShowContextMenu;
    private final Image image;
    private Bitmap bitmap;
    private final boolean gif;
    private Type type = Type.COMMON;

    public ImageDragSortingModel(int position, boolean selectState, boolean canLongPressDrag,
                                 boolean canShowContextMenu, Image image, Bitmap bitmap, boolean gif) {
        this.position = position;
        this.selectState = selectState;
        this.canLongPressDrag = canLongPressDrag;
        this.canShowContextMenu = canShowContextMenu;
        this.image = image;
        this.bitmap = bitmap;
        this.gif = gif;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }

    public boolean isCanLongPressDrag() {
        return canLongPressDrag;
    }

    public boolean isCanShowContextMenu() {
        return canShowContextMenu;
    }

    public Image getImage() {
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isGif() {
        return gif;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
