package delegate;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;

import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import home.HomeDelegate;

/**
 * What the full-color editor offers its program list, settings hub and setting pages: the screen
 * being edited, the current program, the second-level menu bar and the keyboard dialog.
 */
public interface FCSettingDelegate {

    Screen getScreen();

    Program getProgram();

    /** Makes program the one being edited. */
    void onProgramSelected(Program program);

    void setProgramTitle(String title);

    /**
     * menuIconEnabled true opens the second menu titled secondMenuTitle, with containerTag as its
     * extra text when visible (the date panels show their month there); false closes it.
     */
    void setSecondMenuVisible(boolean menuIconEnabled, boolean visible, String secondMenuTitle,
            String containerTag);

    void setSecondMenuExtraText(String tag);

    void showKeyboard(HandleKeyboardFragment keyboardFragment);

    HomeDelegate getHomeDelegate();
}
