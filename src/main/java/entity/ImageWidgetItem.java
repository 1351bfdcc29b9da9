/*
 * Holds the state of one entry in an image area's list: an int type, selection, delete and drag
 * permissions, a file path and a position. All of these are plain fields set by a constructor or
 * setter, with no checks.
 */
package entity;

/**
 * A picture of a full-color image area as listed in its settings: its file, its index among the
 * area's images, and whether it may be deleted or dragged.
 */
public class ImageWidgetItem {

    public enum ViewType {
        COMMON, ADD
    }

    /**
     * Nothing here maps ViewType to this int; the value is stored as given.
     */
    private int type;
    private boolean selected;
    private boolean deletable;
    private boolean draggable;
    private String filePath;
    /**
     * Neither constructor sets position, so it stays 0 until setPosition is called.
     */
    private int position;

    /**
     * Leaves type 0, every flag false and filePath null.
     */
    public ImageWidgetItem() {
    }

    public ImageWidgetItem(int type, boolean selected, boolean deletable, boolean draggable,
            String filePath) {
        this.type = type;
        this.selected = selected;
        this.deletable = deletable;
        this.draggable = draggable;
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * This reads the same field that setFilePath writes.
     */
    public String getImagePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
