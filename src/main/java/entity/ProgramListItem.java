package entity;

import com.galtedex.fullcolorprogram.model.Program;

/**
 * A row of the full-color program list: the program, the preview text shown under its name,
 * and whether it is the one being edited.
 */
public class ProgramListItem {
    private final Program program;
    private final String info;
    private boolean selected;
    private boolean editMode;

    public ProgramListItem(Program program, String info, boolean selected) {
        this.program = program;
        this.info = info;
        this.selected = selected;
    }

    public Program getProgram() {
        return program;
    }

    public String getInfo() {
        return info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
