package cn.fenvinor.hdscapp.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A {@link BaseDialog} with a main-thread handler: work threads post their results to
 * {@link #handler} and they arrive in {@link #onHandleMessage(Message)} while the dialog is
 * still added.
 */
public class TemplateDialog extends BaseDialog {

    protected final Handler handler = new Handler(Looper.getMainLooper(), this::dispatchMessage);

    private boolean dispatchMessage(Message msg) {
        if (isAdded()) {
            onHandleMessage(msg);
        }
        return true;
    }

    protected void onHandleMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
