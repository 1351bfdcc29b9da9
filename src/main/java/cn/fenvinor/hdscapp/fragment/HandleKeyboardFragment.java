/*
 * Hosts a frameless, full-screen dialog whose soft-input mode is adjust-resize, and tracks whether
 * the soft keyboard is showing by comparing the window's visible frame with the root view height
 * on every global layout pass. onCreate builds the layout listener and lets the subclass set up
 * its state. onCreateView inflates the shared container, attaches the listener and touch
 * forwarding, has the subclass add its edit views and load its data, then registers for a sticky
 * HandleKeyboardEvent that supplies the Program and triggers receiveEventBusEvent. Keyboard state,
 * container touches and confirm clicks go out through IHandleKeyboardCallback, and onDestroy
 * detaches the listener, clears the sticky event and unregisters.
 */
package cn.fenvinor.hdscapp.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.HandleKeyboardEvent;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理键盘显示显示fragmnet(主要用于自适应键盘)
 */
public abstract class HandleKeyboardFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * 用户控制键盘高度临界值
     */
    private final int KEYBOARD_THRESHOLD = 150;
    /** 回调 */
    protected IHandleKeyboardCallback mCallback;
    /** 程序对象 */
    protected Program mProgram;
    /** fragment容器 */
    protected LinearLayout mContainer;
    /** 编辑内容容器 */
    protected ViewGroup mEditContainer;
    /** 键盘show监听器 */
    protected ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /** 是否显示键盘 */
    protected boolean mShowKeyboard;
    /** 是否显示可拖动view */
    protected boolean mShowDragAreaView = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // The listener is only built here. It reads mContainer, which is assigned in onCreateView
        // before the listener is registered, so it cannot fire before that field is set.
        initGlobalLayoutListener();
        initVariables();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SystemBarHelper.setStatusBarColor(getDialog().getWindow(), Color.TRANSPARENT);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Adjust-resize shrinks the window's visible frame when the keyboard opens, and that
            // frame is what the global layout listener measures.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View v = inflater.inflate(R.layout.fragment_handle_keyboard, container, false);
        mContainer = v.findViewById(R.id.ll_container);
        mEditContainer = v.findViewById(R.id.ll_control_menu_container);

        // 键盘弹出
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        mContainer.setOnTouchListener(this);


        // Order matters: the subclass views exist and getDatas has run before the EventBus
        // registration below. A sticky event already posted is delivered as soon as the subscriber
        // registers, and receiveEventBusEvent may then touch those views and data.
        addEditContentView(inflater, mEditContainer);
        getDatas();
        // register eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when the same subscriber registers twice, hence the isRegistered
            // check around this call.
            EventBus.getDefault().register(this);
        }
        return v;
    }

    /**
     * 初始化变量
     */
    public abstract void initVariables();

    /**
     * 添加控件编辑内容view
     *
     * @param inflater  inflater
     * @param container 父布局
     */
    public abstract void addEditContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 接收eventbus返回事件
     */
    public abstract void receiveEventBusEvent();

    /**
     * 获取可能的数据
     */
    public abstract void getDatas();

    /**
     * 初始化键盘高度监听器
     */
    private void initGlobalLayoutListener() {
        mGlobalLayoutListener = () -> {
            Rect r = new Rect();
            mContainer.getWindowVisibleDisplayFrame(r);
            int statusBarH = SystemBarHelper.getStatusBarHeight(getContext()); // 状态栏高度
            int screenH = mContainer.getRootView().getHeight();  // 屏幕高度

            // This is the part of the root view that lies outside the visible frame. Example: a
            // root of 1920 px with frame top 60 and bottom 1200 gives 1920 - 1140 = 780. After
            // subtracting a 60 px status bar, 720 exceeds 150, so the keyboard counts as shown.
            // With frame bottom 1920 the result is 60 - 60 = 0, which is below 150, so it counts
            // as hidden.
            int keyboardHeight = screenH - (r.bottom - r.top);
            // The state flips only when the difference crosses the threshold in the opposite
            // direction. A difference of exactly 150 leaves the state unchanged.
            if (mShowKeyboard) {
                // 根据键盘高度与临界值判断键盘是否显示
                if (keyboardHeight - statusBarH < KEYBOARD_THRESHOLD) {
                    mShowKeyboard = false;
                }
            } else {
                // 根据键盘高度与临界值判断键盘是否显示
                if (keyboardHeight - statusBarH > KEYBOARD_THRESHOLD) {
                    mShowKeyboard = true;
                }
            }
            // The callback is told the current state on every layout pass, not only when the state
            // changes.
            if (mCallback != null) {
                mCallback.onHandleKeyboardShow(mShowKeyboard);
            }
        };
    }

    /**
     * Sticky delivery on the main thread means an event posted before this fragment registered
     * still reaches it. Events without a Program are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(HandleKeyboardEvent even) {
        if (even != null && even.getProgram() != null) {
            mProgram = even.getProgram();
            receiveEventBusEvent();
        }
    }

    /**
     * 确定按钮点击处理
     */
    public abstract void onSureClick();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the sticky event keeps a later instance from receiving this dialog's Program
        // when it registers.
        if (mContainer.getViewTreeObserver().isAlive()) {
            mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().removeStickyEvent(HandleKeyboardEvent.class);
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the outer container are forwarded. Returning false otherwise leaves the
        // event to normal handling.
        if (v == mContainer && mCallback != null) {
            return mCallback.onDispatchDialogFragmentContainerTouchEvent(v, event);
        }
        return false;
    }

    // 当前对象回调
    public interface IHandleKeyboardCallback {
        /**
         * 处理键盘弹出
         * @param isShow 是否显示键盘
         */
        void onHandleKeyboardShow(boolean isShow);

        /**
         * sure按钮被点击回调
         */
        void onDialogFragmentSureClick();

        /**
         * fragmentcontainer onTouch回调
         * @param v v
         * @param event motionevent
         */
        boolean onDispatchDialogFragmentContainerTouchEvent(View v, MotionEvent event);
    }
}
