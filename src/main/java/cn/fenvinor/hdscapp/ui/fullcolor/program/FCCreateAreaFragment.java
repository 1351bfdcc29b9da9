/*
 * Full-screen picker that creates a new Area of the chosen kind and hands it to the
 * AreaSelectListener given to setCallback. onAttach requires the host to implement HomeDelegate,
 * and the bitmap from its captureScreen becomes the background once the view is created. Text and
 * clock areas start with a default child node built from the context. Plain and frame areas start
 * empty. A click on the background reports null instead of an area.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.content.Context;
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

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Text;

import home.HomeDelegate;

import app.util.ClickThrottleListener;

public class FCCreateAreaFragment extends Fragment {
    private HomeDelegate host;
    private View backgroundView;

    public interface AreaSelectListener {
        void onAreaSelected(Area area);
    }

    private void setupBackground() {
        // host is set in onAttach, which runs before onViewCreated calls this, and backgroundView
        // has already been found by bindButtons.
        Bitmap blurBitmap = host.captureScreen();
        Drawable drawable = new BitmapDrawable(getResources(), blurBitmap);
        backgroundView.setBackground(drawable);
    }

    private AreaSelectListener callback;

    private void bindButtons(View view) {
        backgroundView = view.findViewById(R.id.empty_background);
        // The background click is not wrapped in ClickThrottleListener, unlike the four create
        // buttons.
        backgroundView.setOnClickListener(v -> onBlankClick(v));

        view.findViewById(R.id.create_plain_area_button).setOnClickListener(new ClickThrottleListener(v -> onPlainClick(v)));
        view.findViewById(R.id.create_frame_area_button).setOnClickListener(new ClickThrottleListener(v -> onFrameClick(v)));
        view.findViewById(R.id.create_text_button).setOnClickListener(new ClickThrottleListener(v -> onTextClick(v)));
        view.findViewById(R.id.create_clock_button).setOnClickListener(new ClickThrottleListener(v -> onClockClick(v)));
    }

    private void onBlankClick(View v) {
        // null tells the callback that no area was chosen; setCallback must have been called
        // before any click reaches here.
        callback.onAreaSelected(null);
    }

    private void onPlainClick(View v) {
        addPlainArea();
    }

    private void onFrameClick(View v) {
        addFrameArea();
    }

    private void onTextClick(View v) {
        addTextArea();
    }

    private void onClockClick(View v) {
        addClockArea();
    }

    private void addClockArea() {
        // A clock area starts with one Clock child; requireContext throws if the fragment is
        // detached.
        Area area = new Area(Area.CLOCK_AREA);
        Clock node = Clock.newInstance(requireContext());
        area.addChild(node);
        dispatchArea(area);
    }

    private void addPlainArea() {
        // Plain and image areas carry no child node yet.
        Area area = new Area(Area.CUSTOM_AREA);
        dispatchArea(area);
    }

    private void addFrameArea() {
        Area area = new Area(Area.IMAGE_AREA);
        dispatchArea(area);
    }

    private void addTextArea() {
        Area area = new Area(Area.TEXT_AREA);
        Text node = Text.newInstance(requireContext());
        area.addChild(node);
        dispatchArea(area);
    }

    private void dispatchArea(Area area) {
        callback.onAreaSelected(area);
    }

    public void setCallback(AreaSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, so setupBackground can rely on host.
        if (context instanceof HomeDelegate) {
            this.host = (HomeDelegate) context;
        } else {
            throw new RuntimeException(context + " must implement IHomeDelegate");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_add_area_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(view);
        // Runs after bindButtons because it sets the background on the view that bindButtons looks
        // up.
        setupBackground();
    }
}
