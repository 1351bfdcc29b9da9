/*
 * Full-screen picker for the kind of widget to add, reporting the choice as a tag string to the
 * WidgetSelectListener given to setCallback. Its background is the bitmap passed to newInstance,
 * read back from the fragment arguments once the view exists. The tags Clock, Image and Text match
 * the node tags the widget list adapter switches on, and a background click reports null. The
 * callback is null-checked before each use and cleared in onDetach, so clicks after detaching are
 * dropped.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.fenvinor.hdscapp.R;

import app.util.ClickThrottleListener;

public class FCCreateWidgetFragment extends Fragment {
    private WidgetSelectListener callback;
    private View backgroundView;

    public interface WidgetSelectListener {
        void onWidgetTypeSelected(String tag);
    }

    private void loadBlurBackground() {
        Bundle arguments = getArguments();
        // Without arguments, for example when built with the plain constructor rather than
        // newInstance, the layout's own background stays.
        if (arguments != null) {
            Bitmap blurBitmap = arguments.getParcelable("BlurImage");
            Drawable drawable = new BitmapDrawable(getResources(), blurBitmap);
            backgroundView.setBackground(drawable);
        }
    }

    private void bindButtons(View view) {
        backgroundView = view.findViewById(R.id.empty_background);
        // A tap outside the buttons cancels by sending null.
        backgroundView.setOnClickListener(v -> onCancelClick(v));

        view.findViewById(R.id.create_frame_area_button).setOnClickListener(new ClickThrottleListener(v -> onImageClick(v)));
        view.findViewById(R.id.create_text_button).setOnClickListener(new ClickThrottleListener(v -> onTextClick(v)));
        view.findViewById(R.id.create_clock_button).setOnClickListener(new ClickThrottleListener(v -> onClockClick(v)));
    }

    private void onCancelClick(View v) {
        if (callback != null) {
            callback.onWidgetTypeSelected(null);
        }
    }

    private void onImageClick(View v) {
        notifyImageSelected();
    }

    private void onTextClick(View v) {
        notifyTextSelected();
    }

    private void onClockClick(View v) {
        notifyClockSelected();
    }

    /**
     * The bitmap goes into the arguments bundle under the key that loadBlurBackground reads, so it
     * stays with the fragment's arguments.
     */
    public static FCCreateWidgetFragment newInstance(Bitmap blurBitmap) {
        FCCreateWidgetFragment fragment = new FCCreateWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("BlurImage", blurBitmap);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void notifyClockSelected() {
        if (callback != null) {
            callback.onWidgetTypeSelected("Clock");
        }
    }

    private void notifyImageSelected() {
        if (callback != null) {
            callback.onWidgetTypeSelected("Image");
        }
    }

    private void notifyTextSelected() {
        if (callback != null) {
            callback.onWidgetTypeSelected("Text");
        }
    }

    public void setCallback(WidgetSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_add_widget_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callback on detach stops later clicks from reaching the old listener.
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(view);
        // Called after bindButtons, which assigns backgroundView.
        loadBlurBackground();
    }
}
