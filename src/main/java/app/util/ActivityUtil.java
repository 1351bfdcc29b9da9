package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a screen's content clear of the transparent status bar that StatusBarHelper.setup lays it
 * under: the content's root view fits the system windows.
 */
public class ActivityUtil {

    public static void setup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
    }
}
