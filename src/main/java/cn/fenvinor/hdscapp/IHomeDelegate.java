/*
 * Declares what a host screen offers to the components it works with for program editing: access
 * to the current program, area and screen; reordering, deleting and adding programs; toggling and
 * updating a second attributes menu; showing keyboard dialogs and drag-sorting context menus; a
 * blurred root-view bitmap; and the gray and color levels.
 */
package cn.fenvinor.hdscapp;

import android.graphics.Bitmap;

import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.fragment.HandleKeyboardFragment;
import cn.fenvinor.hdscapp.listener.IDragSortingContextMenuListener;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

public interface IHomeDelegate {
    void setCurrentProgram(Program program, boolean isStartEditing);

    Program getCurrentProgram();

    Area getCurrentArea();

    Screen getCurrentScreen();

    void toggleSecondAttrsMenu(boolean isFromPageAdapt, boolean isShow, String title, String extTitle);

    void updateSecondAttrsMenuInfo(String text);

    void updateNode(Object obj);

    void swapProgram(int selectedPosition, int targetPosition);

    void deleteProgram(Program program, Program selectedProgram);

    void addNewProgram();

    void removeSettingsFragment();

    void showDialogFragment(HandleKeyboardFragment fragment);

    Bitmap getRootViewBlurBitmap();

    void setContextMenuListener(IDragSortingContextMenuListener listener);

    void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] screenLocation);

    int getGrayLevel();

    int getColorLevel();
}
