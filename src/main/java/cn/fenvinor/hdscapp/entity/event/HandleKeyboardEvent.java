package cn.fenvinor.hdscapp.entity.event;

import cn.fenvinor.singlecolor.model.Program;

/**
 * Posted when an input editor opens, carrying the program being edited (null for full colour).
 */
public class HandleKeyboardEvent {
    private final Program program;

    public HandleKeyboardEvent(Program program) {
        this.program = program;
    }

    public Program getProgram() {
        return program;
    }
}
