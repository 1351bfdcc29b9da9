/*
 * Sends commands to one full-color card at its IP address on the full-color port, choosing a
 * protocol by the card's firmware version. Each public method checks isVersionSupported first.
 * Newer cards get a request object carrying the card ID, password and a client-info string. Older
 * cards either get an XML file written by ScheduleXmlUtils and then transferred, or an immediate
 * deviceVersionTooOld reply. Results reach the caller as Messages on the supplied Handler under
 * the caller's what code, and uploadFile sends only after a WifiPswCheckHandler check passes.
 */
package app.fullcolor.service;

import app.device.session.AppExternSender;
import app.device.session.CommandResults;
import app.device.session.FileTransferCommand;
import app.device.session.FileTransferSession;
import app.device.session.TimeSyncCommand;
import app.card.DeviceInfo;
import app.fpga.CardCommandRequest;
import app.fpga.FpgaConfigHandler;
import app.fpga.LuminanceUpdateRequest;
import app.fpga.TimeUpdateRequest;
import app.fpga.WifiConfigRequest;
import app.util.FileUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.fenvinor.applibs.constant.CardNodeConstant;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.entity.model.fullcolor.WifiInfo;

import java.util.Date;
import java.util.HashMap;

public class FcDeviceService {
    /**
     * The card every command addresses; its ID, version and network parameters are read again at
     * each call.
     */
    private FullColorCard card;
    /**
     * Used only to resolve per-card file paths for the older file-based commands.
     */
    private Context context;

    public FcDeviceService(FullColorCard fullColorCard, Context context) {
        this.card = fullColorCard;
        this.context = context;
    }

    // Runs the task unless the card's Wi-Fi hotspot password is reported as too simple.
    private void checkWifiThen(final Runnable runnable, final Handler handler, final int what, final String password) {
        // A new handler is built for each check, so concurrent checks do not share a password or
        // listener.
        WifiPswCheckHandler wifiPswCheckHandler = new WifiPswCheckHandler();
        wifiPswCheckHandler.setPassword(password);
        // The listener must be set before checkWifi, which uses it without a null check and
        // answers synchronously, so the task can run on the calling thread before this method
        // returns.
        wifiPswCheckHandler.setListener(checkWifiResult -> onWifiChecked(handler, what, runnable, checkWifiResult));
        wifiPswCheckHandler.checkWifi(this.card);
    }

    /**
     * Builds the client-info string for newer-protocol requests: device model, OS version and the
     * current local time as yyyy/MM/dd HH:mm:ss, joined by commas.
     */
    public static String buildClientInfo() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        return deviceInfo.getDeviceModel() + "," + deviceInfo.getOsVersion() + "," + DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date());
    }

    /**
     * arg1 carries the SessionResultCode ordinal, so receivers decode it by position, and reordering
     * that enum changes the meaning of every reply. The check result travels in obj.
     */
    private void onWifiChecked(Handler handler, int what, Runnable runnable, CheckWifiResult checkWifiResult) {
        // A simple password ends the flow here: the runnable never runs, and the caller gets only
        // the wifiApPswTooSimple reply.
        if (checkWifiResult.isWifiApPwdSimple()) {
            sendResult(handler, what, CommandResults.SessionResultCode.wifiApPswTooSimple.ordinal(), 0, checkWifiResult);
        } else {
            runnable.run();
        }
    }

    private void sendResult(Handler handler, int what, int arg1, int arg2, Object obj) {
        // Message.obtain takes a pooled Message; once sent, it belongs to the target Handler's
        // queue and must not be touched here.
        Message obtain = Message.obtain();
        obtain.what = what;
        obtain.arg1 = arg1;
        obtain.arg2 = arg2;
        obtain.obj = obj;
        Bundle bundle = new Bundle();
        // The card ID travels in the Bundle so that one Handler serving several cards can tell
        // which card a reply belongs to.
        bundle.putString("cardId", this.card.getCardId());
        obtain.setData(bundle);
        handler.sendMessage(obtain);
    }

    private void sendErrorStatus(Handler handler, int what, CommandResults.SessionResultCode resultCode2) {
        // arg2 is 0 and obj is null, so receivers read only arg1 for these local failures.
        sendResult(handler, what, resultCode2.ordinal(), 0, null);
    }

    public void queryScreenSwitch(Handler handler, int what) {
        // Older firmware gets the screen-switch schedule through a file session (startUpload on
        // the card's Switch file path), which posts its own result under the same what.
        if (!isVersionSupported()) {
            FileTransferSession fileTransferSession = new FileTransferSession(handler, what);
            fileTransferSession.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            fileTransferSession.startUpload(FileUtils.getCardFilePath(this.context, this.card, FileUtils.FileType.Switch));
            return;
        }
        CardCommandRequest cardCommandRequest = new CardCommandRequest(handler, what);
        cardCommandRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
        cardCommandRequest.setCardId(this.card.getCardId());
        cardCommandRequest.setClientInfo(buildClientInfo());
        cardCommandRequest.querySwitchScreen();
    }

    public void queryDeviceInfo(Handler handler, int what) {
        // There is no file-based fallback for Wi-Fi info, so old firmware gets deviceVersionTooOld
        // at once, posted before this method returns.
        if (!isVersionSupported()) {
            sendErrorStatus(handler, what, CommandResults.SessionResultCode.deviceVersionTooOld);
            return;
        }
        WifiConfigRequest wifiConfigRequest = new WifiConfigRequest(handler, what);
        wifiConfigRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
        wifiConfigRequest.setClientInfo(buildClientInfo());
        wifiConfigRequest.setCardId(this.card.getCardId());
        wifiConfigRequest.queryWifiInfo();
    }

    // Firmware 5.3 and newer takes the newer command set; an empty version counts as new.
    public boolean isVersionSupported() {
        String version = this.card.getVersion();
        if (version != null && version.length() != 0) {
            int major = 0;
            // split takes a regex, hence [.] for a literal dot; "5.3.1" gives major 5 and minor 3,
            // and the third part is ignored.
            String[] split = version.split("[.]");
            int minor = 0;
            try {
                major = Integer.parseInt(split[0]);
                minor = Integer.parseInt(split[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // E.g. 6.0 and 5.3 pass, while 5.2 and 4.9 do not.
            return major > 5 || (major == 5 && minor >= 3);
        }
        return true;
    }

    public void uploadFile(final Handler handler, final int what, final String filePath, final HashMap<String, String> uploadParams, final String password) {
        // The send is wrapped in the Wi-Fi password check, so it may never happen; in that case
        // the Handler gets wifiApPswTooSimple instead.
        checkWifiThen(new Runnable() {
            @Override
            public void run() {
                AppExternSender appExternSender = new AppExternSender(handler, what, FcDeviceService.this.card.getCardId());
                appExternSender.setAddress(FcDeviceService.this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
                appExternSender.setResumable(false);
                appExternSender.setPassword(password);
                appExternSender.setClientInfo(FcDeviceService.buildClientInfo());
                appExternSender.startSend(filePath, uploadParams);
            }
        }, handler, what, password);
    }

    public void setTime(TimeInfo timeInfo, Handler handler, int what, String password) {
        if (!isVersionSupported()) {
            // On old firmware only the time value from timeInfo is used; the card ID, password and
            // client info are not set on this path.
            TimeSyncCommand timeSyncCommand = new TimeSyncCommand(handler, what);
            timeSyncCommand.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            timeSyncCommand.setTime(timeInfo.getTime());
            return;
        }
        TimeUpdateRequest timeUpdateRequest = new TimeUpdateRequest(handler, what);
        timeUpdateRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
        timeUpdateRequest.setCardId(this.card.getCardId());
        timeUpdateRequest.setPassword(password);
        timeUpdateRequest.setClientInfo(buildClientInfo());
        timeUpdateRequest.setTimeInfo(timeInfo);
    }

    public void sendText(String hexContent, Handler handler, int what, String password) {
        if (!isVersionSupported()) {
            sendErrorStatus(handler, what, CommandResults.SessionResultCode.deviceVersionTooOld);
            return;
        }
        // hexContent is passed unchanged to saveFpgaConfigFile; older firmware has no path for
        // this command.
        FpgaConfigHandler fpgaConfigHandler = new FpgaConfigHandler(handler, what);
        fpgaConfigHandler.setAddress(this.card.getIpAddress(), CardNodeConstant.fullColorPort);
        fpgaConfigHandler.setPassword(password);
        fpgaConfigHandler.setClientInfo(buildClientInfo());
        fpgaConfigHandler.setCardId(this.card.getCardId());
        fpgaConfigHandler.saveFpgaConfigFile(hexContent);
    }

    public void setLuminance(LightInfo lightInfo, Handler handler, int what, String password) {
        if (!isVersionSupported()) {
            // Old firmware: the setting is written to the card's Luminance XML file, then that
            // file is transferred. Writing it also sorts the caller's lightInfo ploys and replaces
            // their end times.
            String path = FileUtils.getCardFilePath(this.context, this.card, FileUtils.FileType.Luminance);
            ScheduleXmlUtils.writeLightInfo(path, lightInfo);
            FileTransferCommand fileTransferCommand = new FileTransferCommand(handler, what);
            fileTransferCommand.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            // readFile serves only the debug log; it re-reads the file just written.
            Log.d("FcDeviceService", "setLuminance::" + FileUtils.readFile(path));
            fileTransferCommand.startLightFile(path);
            return;
        }
        LuminanceUpdateRequest luminanceUpdateRequest = new LuminanceUpdateRequest(handler, what);
        luminanceUpdateRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
        luminanceUpdateRequest.setCardId(this.card.getCardId());
        luminanceUpdateRequest.setPassword(password);
        luminanceUpdateRequest.setClientInfo(buildClientInfo());
        luminanceUpdateRequest.setLightInfo(lightInfo);
    }

    public void setSwitchScreen(ScreenOnOffInfo screenOnOffInfo, Handler handler, int what, String password) {
        if (!isVersionSupported()) {
            FileTransferSession fileTransferSession = new FileTransferSession(handler, what);
            fileTransferSession.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            // The caller's screenOnOffInfo is changed too: when it is disabled,
            // writeScreenOnOffInfo clears every item's enable flag before the file is transferred.
            String path = FileUtils.getCardFilePath(this.context, this.card, FileUtils.FileType.Switch);
            ScheduleXmlUtils.writeScreenOnOffInfo(path, screenOnOffInfo);
            Log.d("FcDeviceService", "setSwitchScreen::" + FileUtils.readFile(path));
            fileTransferSession.startDownload(path);
            return;
        }
        CardCommandRequest cardCommandRequest = new CardCommandRequest(handler, what);
        cardCommandRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
        cardCommandRequest.setCardId(this.card.getCardId());
        cardCommandRequest.setPassword(password);
        cardCommandRequest.setClientInfo(buildClientInfo());
        cardCommandRequest.setSwitchScreen(screenOnOffInfo);
    }

    public void setWifi(WifiInfo wifiInfo, Handler handler, int what, String password) {
        // Like queryDeviceInfo, old firmware has no Wi-Fi configuration path.
        if (!isVersionSupported()) {
            sendErrorStatus(handler, what, CommandResults.SessionResultCode.deviceVersionTooOld);
            return;
        }
        WifiConfigRequest wifiConfigRequest = new WifiConfigRequest(handler, what);
        wifiConfigRequest.setAddress(this.card.getIpAddress(), CardNodeConstant.fullColorPort);
        wifiConfigRequest.setPassword(password);
        wifiConfigRequest.setClientInfo(buildClientInfo());
        wifiConfigRequest.setCardId(this.card.getCardId());
        wifiConfigRequest.setWifiInfo(wifiInfo);
    }

    public void turnScreenOff(Handler handler, int what, String password) {
        // The branches are written in the opposite order from the other methods, but the rule is
        // the same: supported firmware gets the command, and anything else gets
        // deviceVersionTooOld.
        if (isVersionSupported()) {
            CardCommandRequest cardCommandRequest = new CardCommandRequest(handler, what);
            cardCommandRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            cardCommandRequest.setCardId(this.card.getCardId());
            cardCommandRequest.setPassword(password);
            cardCommandRequest.setClientInfo(buildClientInfo());
            cardCommandRequest.turnScreenOff();
            return;
        }
        sendErrorStatus(handler, what, CommandResults.SessionResultCode.deviceVersionTooOld);
    }

    public void turnScreenOn(Handler handler, int what, String password) {
        // Same version gate as turnScreenOff.
        if (isVersionSupported()) {
            CardCommandRequest cardCommandRequest = new CardCommandRequest(handler, what);
            cardCommandRequest.setAddress(this.card.getNetParams().getIpAddress(), CardNodeConstant.fullColorPort);
            cardCommandRequest.setCardId(this.card.getCardId());
            cardCommandRequest.setPassword(password);
            cardCommandRequest.setClientInfo(buildClientInfo());
            cardCommandRequest.turnScreenOn();
            return;
        }
        sendErrorStatus(handler, what, CommandResults.SessionResultCode.deviceVersionTooOld);
    }
}
