/*
 * Base for dialog fragments that host an edit body inside a shared frame and react to the soft
 * keyboard. onCreate builds the layout listener and lets the subclass set up its helpers.
 * onCreateView inflates the frame, asks the subclass to inflate its body and read its arguments,
 * then registers on the event bus, where a sticky event supplies the program and calls
 * fillContent. On every layout pass the visible window frame is measured to decide whether the
 * keyboard is showing. That state, and touches on the content view, go to the optional
 * KeyboardListener, and onDestroy undoes the listener, the sticky event and the registration.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.HandleKeyboardEvent;
import cn.fenvinor.singlecolor.model.Program;

import event.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.StatusBarHelper;

public abstract class HandleKeyboardFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * Last computed keyboard state; it starts false and only flips when the measured gap crosses
     * 150 pixels.
     */
    protected boolean keyboardVisible;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    protected ViewGroup bodyContainer;
    protected LinearLayout contentView;
    protected Program program;
    /**
     * Optional receiver of keyboard changes, content touches and confirmation; every call site
     * checks it for null.
     */
    protected KeyboardListener keyboardListener;

    public interface KeyboardListener {
        void onKeyboardChanged(boolean visible);
        boolean onViewTouch(View v, MotionEvent event);
        void onConfirmed();
    }

    private void createLayoutListener() {
        layoutListener = this::checkKeyboardVisible;
    }

    /**
     * Compares the root view's height with the height of the visible frame, and takes the gap
     * minus the status bar as the keyboard. Example: a root of 2000, a frame of 1200 and a status
     * bar of 60 give 740, which is over 150, so the keyboard counts as visible. A gap of exactly
     * 150 leaves the state as it was.
     */
    private void checkKeyboardVisible() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());
        int heightDiff = contentView.getRootView().getHeight() - (rect.bottom - rect.top);
        if (keyboardVisible) {
            if (heightDiff - statusBarHeight < 150)
                keyboardVisible = false;
        } else {
            if (heightDiff - statusBarHeight > 150)
                keyboardVisible = true;
        }
        // The listener is told on every layout pass, not only when the state changes.
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChanged(keyboardVisible);
        }
    }

    public abstract void inflateBody(LayoutInflater inflater, ViewGroup container);
    public abstract void onConfirm();

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public abstract void readArguments();

    public abstract void fillContent();

    public abstract void initHelpers();

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(HandleKeyboardEvent newEvent) {
        program = newEvent.getProgram();
        fillContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.HkDialog_NoTitle);
        // Must run before onCreateView, which adds layoutListener to the view tree.
        createLayoutListener();
        initHelpers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StatusBarHelper.setStatusBarColor(getDialog().getWindow(), 0);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Resize mode makes the window shrink for the keyboard, and that shrinking is what
            // changes the visible frame measured in checkKeyboardVisible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(R.layout.dialog_keyboard_template, container, false);
        contentView = view.findViewById(R.id.content_container);
        bodyContainer = view.findViewById(R.id.body_container);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentView.setOnTouchListener(this);

        // The body and arguments must be ready before registering, since a sticky event may call
        // fillContent during register.
        inflateBody(inflater, bodyContainer);
        readArguments();

        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(contentView.getViewTreeObserver().isAlive()){
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (EventBusManager.getDefault().isRegistered(this)) {
            // Removing the sticky event keeps a later dialog from being filled with this program.
            EventBusManager.getDefault().removeStickyEvent(HandleKeyboardEvent.class);
            EventBusManager.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the content frame are forwarded; returning false lets the touch carry on
        // normally.
        if (v != contentView) return false;
        if (null != keyboardListener) {
            return keyboardListener.onViewTouch(v, event);
        } else {
            return false;
        }
    }
}
