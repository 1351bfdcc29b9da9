package home;

import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import app.dialog.ResultListener;

import listener.ImageItemListener;

/**
 * The single-colour editor as seen by the pages it opens: the program list and settings panels
 * read and change the screen's programs, and the area pages report their edits.
 */
public interface ProgramController {

    Screen getScreen();

    /** The program being edited. */
    Program getProgram();

    /** Replaces the whole screen, as after a read back from the card. */
    void onScreenLoaded(Screen screen);

    /** Makes the program the one being edited. */
    void onProgramLoaded(Program program);

    /** Removes the deleted program and edits the one that takes its place. */
    void onProgramReplaced(Program newProgram, Program deletedProgram);

    /** Moves a program in the screen's list. */
    void onChildSwapped(int from, int to);

    void onProgramRenamed(Program program);

    /** Adds a new default program and edits it. */
    void createNewProgram();

    /** The guide's step after the program list: the mask over the widget menu. */
    void showWidgetGuide();

    int getColorLevel();

    int getGrayLevel();

    /** Redraws an edited node (program, area or widget) and saves the screen. */
    void refreshView(Object node);

    /** Shows or closes the widget menu's title bar with an optional action. */
    void onWidgetMenuToggle(boolean show, boolean showAction, String actionText, String actionGif);

    void onTitleChanged(String title);

    /** Opens an input page over the editor. */
    void showKeyboard(HandleKeyboardFragment fragment);

    void setResultListener(ResultListener listener);

    void setSortingController(ImageItemListener controller);

    void showImageSortMenu(ImageDragSortingModel model, int[] location);
}
