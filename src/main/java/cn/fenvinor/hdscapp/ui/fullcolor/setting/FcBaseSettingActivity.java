/*
 * Base for full-color setting screens. On creation it resolves the current card, loads the
 * password state for that card, and creates a handler that passes every message to the
 * onMessageReceived hook. Subclasses get a single blocking loading dialog through showLoading,
 * showLoadingMessage and dismissLoading.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.lang.ref.WeakReference;

import app.options.DeviceLinkManager;
import app.options.ImageState;

import app.dialog.MessageDialog;

import app.util.StatusBarHelper;

public class FcBaseSettingActivity extends BaseActivity {
    /**
     * Holds the activity weakly, so messages that arrive after it has been collected are dropped
     * instead of keeping it alive.
     */
    public static class BaseSettingHandler extends Handler {
        private WeakReference<FcBaseSettingActivity> activityRef;

        public BaseSettingHandler(FcBaseSettingActivity activity) {
            this.activityRef = new WeakReference<FcBaseSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FcBaseSettingActivity srcActivity = activityRef.get();
            if (srcActivity == null) {
                return;
            }
            srcActivity.onMessageReceived(msg);
        }
    }

    protected BaseSettingHandler handler;
    protected FullColorCard card;
    protected ImageState passwordHelper;
    private MessageDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        initData();
    }

    /**
     * card stays null when the current card is not an online full-color card, and passwordHelper then
     * gets an empty id.
     */
    private void initData() {
        handler = new BaseSettingHandler(this);
        passwordHelper = new ImageState();
        Card currentCard = DeviceLinkManager.getInstance().getCard();
        if (currentCard instanceof FullColorCard && currentCard.isOnline()) {
            card = (FullColorCard) currentCard;
            passwordHelper.load(card.getCardId());
        } else {
            passwordHelper.load("");
        }
    }

    /**
     * Empty hook; subclasses override it to handle the replies sent to handler.
     */
    protected void onMessageReceived(Message msg) {

    }

    protected void close(){
        finish();
    }

    /**
     * True when the activity is null, finishing or destroyed. The dialog methods then do nothing,
     * because showing a dialog on such an activity would fail.
     */
    private boolean isActivityGone(Activity activity) {
        if (activity == null || activity.isFinishing()) return true;
        return activity.isDestroyed();
    }

    protected void dismissLoading() {
        if (isActivityGone(this)) return;
        try {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoading(){
        showLoadingMessage(getString(R.string.tip_data_loading));
    }

    /**
     * Dismisses any dialog already showing before it creates a new one, so at most one is kept.
     * Outside touches and back presses cannot close the dialog, only dismissLoading can.
     */
    protected void showLoadingMessage(String message) {
        if (isActivityGone(this)) return;
        try {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new MessageDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).create();
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, so it is not left attached to a
        // destroyed activity.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.bottom_silent_out);
    }
}
