/*
 * Shows a menu over a blurred background that lets the user pick a clock, image, text or
 * animated-word area. Picking one builds that area, sizes it from the width and height passed to
 * newInstance with each side capped at 256, and hands it to the listener; tapping the background
 * hands null instead to signal cancel. Views are bound, then listeners set, then arguments read,
 * because reading arguments writes the background view.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;

import java.util.Objects;

import app.util.ClickThrottleListener;
import app.util.ClickUtils;

public class CreateAreaFragment extends Fragment {

    private View backgroundView;
    private View clockButton;
    private View imageButton;
    private View textButton;
    private View animationButton;
    private AreaCreatedListener listener;

    private int requestedWidth;
    private int requestedHeight;

    /**
     * Does nothing if no listener has been set, so the created area is simply discarded.
     */
    private void notifyAreaCreated(Area area) {
        if (listener != null) {
            listener.onAreaCreated(area);
        }
    }

    /**
     * Caps each side separately at 256: a request of 300 by 32 gives 256 by 32, and values of 256
     * or less pass through.
     */
    private void applySize(Area area) {
        if (requestedWidth > 256) {
            area.width = 256;
        } else {
            area.width = requestedWidth;
        }

        if (requestedHeight > 256) {
            area.height = 256;
        } else {
            area.height = requestedHeight;
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The blurred bitmap becomes the background behind the menu.
            Bitmap bitmap = bundle.getParcelable("BlurImage");
            backgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
            // Defaults of 128 by 32 apply only when a key is missing; newInstance always supplies
            // both.
            requestedWidth = bundle.getInt("Width", 128);
            requestedHeight = bundle.getInt("Height", 32);
        }
    }

    private void bindClickListeners() {
        backgroundView.setOnClickListener(this::onCancelClicked);
        // Each button is throttled by the wrapping listener and again by ClickUtils inside the
        // create methods, so both checks must pass for an area to be created.
        clockButton.setOnClickListener(new ClickThrottleListener(this::onClockClicked));
        imageButton.setOnClickListener(new ClickThrottleListener(this::onImageClicked));
        textButton.setOnClickListener(new ClickThrottleListener(this::onTextClicked));
        animationButton.setOnClickListener(new ClickThrottleListener(this::onAnimationClicked));
    }

    private void bindViews(View view) {
        backgroundView = view.findViewById(R.id.backgroundView);
        clockButton = view.findViewById(R.id.clockButton);
        imageButton = view.findViewById(R.id.imageButton);
        textButton = view.findViewById(R.id.textButton);
        animationButton = view.findViewById(R.id.animationButton);
    }

    private void onCancelClicked(View v) {
        cancelCreate();
    }

    private void onClockClicked(View v) {
        createClockArea();
    }

    private void onImageClicked(View v) {
        createImageArea();
    }

    private void onTextClicked(View v) {
        createTextArea();
    }

    private void onAnimationClicked(View v) {
        createAnimationWordArea();
    }

    public interface AreaCreatedListener {
        void onAreaCreated(Area area);
    }

    /**
     * Pass arguments through this factory; loadArguments reads these exact keys.
     */
    public static CreateAreaFragment newInstance(Bitmap image, int width, int height) {
        CreateAreaFragment fragment = new CreateAreaFragment();
        Bundle args = new Bundle();
        args.putParcelable("BlurImage", image);
        args.putInt("Width", width);
        args.putInt("Height", height);
        fragment.setArguments(args);
        return fragment;
    }

    private void createAnimationWordArea() {
        if (!ClickUtils.getInstance().isValidClick()) return;
        AnimationWordArea area = new AnimationWordArea();
        area.setAnimationWord(AnimationWord.newInstance(getContext()));
        applySize(area);
        notifyAreaCreated(area);
    }

    private void createClockArea() {
        if (!ClickUtils.getInstance().isValidClick()) return;
        ClockArea area = new ClockArea();
        area.setClock(new Clock());
        applySize(area);
        notifyAreaCreated(area);
    }

    private void createImageArea() {
        if (!ClickUtils.getInstance().isValidClick()) return;
        ImageArea area = new ImageArea();
        applySize(area);
        notifyAreaCreated(area);
    }

    private void createTextArea() {
        if (!ClickUtils.getInstance().isValidClick()) return;
        TextArea area = new TextArea();
        Context context = getContext();
        // Throws immediately if the fragment is detached, before a text area is built without its
        // context.
        Objects.requireNonNull(context);
        area.setText(Text.newInstance(context));
        applySize(area);
        notifyAreaCreated(area);
    }

    /**
     * Null is the cancel signal, so listeners must handle a null area.
     */
    private void cancelCreate() {
        notifyAreaCreated(null);
    }

    public void setListener(AreaCreatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_create_area, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run in this order: listeners and arguments both need the views that bindViews looks
        // up.
        bindViews(view);
        bindClickListeners();
        loadArguments();
    }
}
