package entry;

import com.galtedex.fullcolorprogram.model.Node;

/**
 * A widget of a custom full-color area as listed in its settings, with its selection state.
 */
public class AreaItem {
    private final Node node;
    private boolean selected;

    public AreaItem(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
