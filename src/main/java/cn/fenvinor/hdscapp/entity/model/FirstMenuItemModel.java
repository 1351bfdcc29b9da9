package cn.fenvinor.hdscapp.entity.model;

/**
 * One item of an editor's first menu: its name, whether it can be deleted, whether it is the
 * selected one, and the program or area it stands for (a node of the single-colour or the
 * full-colour model).
 */
public class FirstMenuItemModel {

    private final String txtName;
    private final boolean canDelete;
    private boolean selectedState;
    private final Object node;

    public FirstMenuItemModel(String txtName, boolean canDelete, boolean selectedState, Object node) {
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

    public Object getNode() {
        return node;
    }
}
