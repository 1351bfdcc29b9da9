/*
 * Decides whether a card's Wi-Fi hotspot password is too simple and gives the verdict to a
 * WifiCheckListener. handleMessage runs on the main looper. A what of 1 is the Wi-Fi info reply
 * from a WifiConfigRequest aimed at this handler, and a what of 2 re-sends that query after a busy
 * reply. A password counts as simple only when the reply is a WifiInfo that is enabled with mode 0
 * and PasswordValidator rejects its AP password.
 */
package app.fullcolor.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.constant.CardNodeConstant;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.fullcolor.WifiInfo;

import app.device.session.CommandResults;
import app.fpga.WifiConfigRequest;
import app.util.EnumUtils;
import app.util.PasswordValidator;

public class WifiPswCheckHandler extends Handler {
    private Card card;
    private WifiCheckListener listener;
    private String password;
    /**
     * Counts consecutive busy replies; it is reset to 0 whenever a reply ends the query.
     */
    private int retryCount;

    private void queryWifiInfo() {
        // The request replies to this handler with what 1, which handleMessage treats as the query
        // result.
        WifiConfigRequest wifiConfigRequest = new WifiConfigRequest(this, 1);
        wifiConfigRequest.setAddress(this.card.getIpAddress(), CardNodeConstant.fullColorPort);
        wifiConfigRequest.setPassword(this.password);
        wifiConfigRequest.setClientInfo(FcDeviceService.buildClientInfo());
        wifiConfigRequest.queryWifiInfo();
    }

    // This build skips the device query and reports the password as acceptable right away.
    public void checkWifi(Card card) {
        this.card = card;
        Log.d("FcWifiPswCheckTask", "check: international version.");
        // listener is used without a null check, so setListener must be called first.
        this.listener.onResult(new CheckWifiResult(false));
    }

    public void setListener(WifiCheckListener wifiCheckListener) {
        this.listener = wifiCheckListener;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        boolean isSimple = false;
        if (what == 1) {
            // arg1 holds a SessionResultCode ordinal, decoded by position.
            if (EnumUtils.getEnumConstant(CommandResults.SessionResultCode.class, message.arg1) == CommandResults.SessionResultCode.deviceOccupa) {
                // Device busy: retry up to 10 times, 500 ms apart.
                int count = this.retryCount;
                // After 10 busy replies it stops and reports the password as acceptable.
                // retryCount is reset once a query ends, so each check gets its own limit.
                if (count < 10) {
                    this.retryCount = count + 1;
                    sendEmptyMessageDelayed(2, 500L);
                    return;
                }
                this.retryCount = 0;
                if (this.listener != null) {
                    this.listener.onResult(new CheckWifiResult(false));
                }
                return;
            }
            this.retryCount = 0;
            CheckWifiResult checkWifiResult = new CheckWifiResult();
            // A reply without a WifiInfo in obj still reaches the listener, with the simple flag
            // false and no SSID or password set.
            Object obj = message.obj;
            if (obj instanceof WifiInfo) {
                WifiInfo wifiInfo = (WifiInfo) obj;
                WifiInfo.ApInfo ap = wifiInfo.getAp();
                checkWifiResult.setSSID(ap.getSSID());
                checkWifiResult.setPassword(ap.getPassword());
                if (wifiInfo.isEnable() && wifiInfo.getMode() == 0) {
                    isSimple = PasswordValidator.isTooSimple(ap.getPassword());
                }
            }
            checkWifiResult.setWifiApPwdSimple(isSimple);
            WifiCheckListener wifiCheckListener = this.listener;
            if (wifiCheckListener != null) {
                wifiCheckListener.onResult(checkWifiResult);
            }
        } else if (what == 2) {
            queryWifiInfo();
        }
    }

    public interface WifiCheckListener {
        void onResult(CheckWifiResult checkWifiResult);
    }

    public WifiPswCheckHandler() {
        // Bound to the main looper, so replies and delayed retries run on the UI thread whichever
        // thread created the handler.
        super(Looper.getMainLooper());
    }
}
