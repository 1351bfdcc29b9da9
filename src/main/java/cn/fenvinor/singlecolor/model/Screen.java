package cn.fenvinor.singlecolor.model;

import android.content.Context;

import java.util.UUID;

import cn.fenvinor.singlecolor.R;

/**
 * The single-colour screen: its size, colour and grey levels, and its programs, played in turn.
 * Saved as XML by ScreenStorage.
 */
public class Screen extends Node<Program> {
    public String name;
    public String uuid;
    public int width = 128;
    public int height = 64;
    /** 0 red, 1 red and green, 2 full colour. */
    public int colorLevel;
    /** Grey bits per colour, 1 to 8. */
    public int grayLevel = 1;
    public boolean isDoubleScreen;

    public Screen() {
    }

    /**
     * A new program the size of the screen, named by the smallest free number. It is not added to
     * the screen.
     */
    public Program createDefaultProgram(Context context) {
        String prefix = context == null ? "New Program" : context.getString(R.string.program_name_prefix);
        int number = 1;
        boolean used = true;
        while (used) {
            used = false;
            for (int i = 0; i < childCount(); i++) {
                if ((prefix + number).equals(getChild(i).name)) {
                    used = true;
                    number++;
                    break;
                }
            }
        }
        Program program = new Program();
        program.uuid = UUID.randomUUID().toString();
        program.name = prefix + number;
        program.width = width;
        program.height = height;
        return program;
    }

    @Override
    protected Program createChild(String tag) {
        return "Program".equals(tag) ? new Program() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Program;
    }
}
