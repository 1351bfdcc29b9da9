package cn.fenvinor.hdscapp;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: starts the activities of a test and closes each one after it, so that none stays
 * registered on the app's event bus, or keeps its screen's work going, under the next tests of
 * the same JVM.
 */
public final class Screens extends ExternalResource {

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Builds the activity and takes it to resumed, as Robolectric's setup() does. */
    public <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The first fragment of the type in the manager or, depth first, in its added fragments. */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.close();
            }
        }
        started.clear();
    }
}
