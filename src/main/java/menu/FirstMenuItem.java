package menu;

import com.galtedex.fullcolorprogram.model.Node;

/**
 * One entry of the full-color editor's first menu: the program or one of its areas.
 */
public class FirstMenuItem {
    private final String name;
    private final boolean canDelete;
    private boolean selected;
    private final Node node;

    public FirstMenuItem(String name, boolean canDelete, boolean selected, Node node) {
        this.name = name;
        this.canDelete = canDelete;
        this.selected = selected;
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Node getNode() {
        return node;
    }
}
