package home;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * What the home screen offers the editors and panels it hosts. Position 1 is the program list
 * panel and 2 the settings panel; a panel closes itself with the position it was opened at.
 */
public interface HomeDelegate {

    /** Shows a panel over the editor at position 1 or 2. */
    void openFragment(Fragment fragment, int position);

    /** Closes the panel opened at this position. */
    void switchPage(int position);

    /** Shows a page in the side panel, replacing the one shown there. */
    void pushFragment(Fragment fragment);

    /** Closes the side panel. */
    void popFragment();

    /** The whole screen drawn into a bitmap, the background of the area pickers. */
    Bitmap captureScreen();

    /** The guide's second step: the mask over the send button. */
    void showSecondGuide();

    /** Closes the guide's mask when the editor's own guide is finished. */
    void hideGuide();
}
