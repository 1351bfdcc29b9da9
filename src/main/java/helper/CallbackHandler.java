package helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that hands each message to a Handler.Callback it holds only weakly, so a
 * pending message does not keep a closed screen or dialog alive.
 */
public class CallbackHandler extends Handler {

    private final WeakReference<Handler.Callback> callbackRef;

    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
