package cn.fenvinor.hdscapp.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs. A subclass either builds its own view in onCreateView, or names its
 * layout in {@link #getLayout()} and binds it in {@link #onViewInflated(View)}; the arguments
 * reach {@link #parseArguments(Bundle)} before the view is made.
 */
public class BaseDialog extends DialogFragment {

    /**
     * Commits allowing state loss, so a call after the host saved its state does not throw.
     */
    public void showFragment(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    protected void parseArguments(Bundle bundle) {
    }

    protected void onViewInflated(View view) {
    }

    /**
     * A layout resource id or a ready View; null leaves the view to onCreateView of the subclass.
     */
    protected Object getLayout() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Object layout = getLayout();
        if (layout == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        parseArguments(getArguments());
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        View view = layout instanceof View ? (View) layout
                : inflater.inflate((Integer) layout, container, false);
        onViewInflated(view);
        return view;
    }
}
