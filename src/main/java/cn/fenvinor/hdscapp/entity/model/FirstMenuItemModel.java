package cn.fenvinor.hdscapp.entity.model;

import cn.fenvinor.singlecolor.model.Node;

/**
 * One item of the editor's first menu: its name, whether it can be deleted, whether it is the
 * selected one, and the program or area it stands for.
 */
public class FirstMenuItemModel {

    private final String txtName;
    private final boolean canDelete;
    private boolean selectedState;
    private final Node node;

    public FirstMenuItemModel(String txtName, boolean canDelete, boolean selectedState, Node node) {
        this.txtName = txtName;
        this.canDelete = canDelete;
        this.selectedState = selectedState;
        this.node = node;
    }

    public String getTxtName() {
        return txtName;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }

    public Node getNode() {
        return node;
    }
}
