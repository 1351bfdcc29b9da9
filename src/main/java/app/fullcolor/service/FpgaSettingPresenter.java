/*
 * Sends configuration requests for a full-color card through an SdkMsgClient and reports each
 * outcome to a Handler as a Message. Its what is 0 for reading the saved configuration, 1 for
 * saving and reloading it and 2 for single commands, and arg1 carries the error code. Setters wrap
 * a 14-character FrameBuilder frame in a SetFPGACommand request. A successful saveConfigFile is
 * followed by a reload request, whose result is also reported as 1. messageType records the kind
 * of the latest request, so onError, which carries no method name, reports under that kind.
 */
package app.fullcolor.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvinor.applibs.constant.CardNodeConstant;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import org.w3c.dom.Element;

import app.fpga.FpgaConfigHandler;
import app.util.XmlDomHelper;
import sdk.ErrorCodes;
import sdk.SdkMsgClient;

public class FpgaSettingPresenter implements SdkMsgClient.Listener {
    private final FullColorCard card;
    private final SdkMsgClient client;
    private final Handler handler;
    /**
     * Shared by all requests, so when requests overlap, an error is reported under whichever kind
     * was started last.
     */
    private int messageType;

    public FpgaSettingPresenter(FullColorCard card, Handler handler) {
        this.card = card;
        this.handler = handler;
        this.client = new SdkMsgClient(card);
        this.client.setListener(this);
    }

    /**
     * obj carries the configuration text only for a successful read and is null otherwise.
     */
    private void postMessage(int what, int arg1, @Nullable Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.obj = obj;
        this.handler.sendMessage(message);
    }

    private void sendFpgaCommand(String command) {
        this.messageType = 2;
        // The command text goes into the value attribute unchanged, so several concatenated frames
        // can travel in one request.
        String message = "    <in method=\"SetFPGACommand\">\n        <command value=\"##content\"/>\n    </in>\n"
                .replace("##content", command);
        this.client.send(message);
    }

    private void sendReloadFpga() {
        // Leaves messageType at 1, as set by saveConfigFile, so a failed reload is reported as a
        // save failure.
        String message = "    <in method=\"SetReloadFPGAConfig\"/>\n";
        this.client.send(message);
    }

    @Override
    public void onError(int errorCode) {
        Log.d("QF4HardwareSetting", "setErrorCode: " + errorCode);
        postMessage(this.messageType, errorCode, null);
    }

    @Override
    public void onResult(Element xml, String method, int errorCode, boolean success) {
        // A successful save does not notify the handler yet; it triggers the reload, and the
        // reload's result is the one reported.
        if ("SetSaveFPGAConfigFile".equals(method)) {
            if (errorCode == ErrorCodes.success) {
                sendReloadFpga();
            } else {
                postMessage(1, errorCode, null);
            }
        } else if ("SetReloadFPGAConfig".equals(method)) {
            postMessage(1, errorCode, null);
        } else if ("SetFPGACommand".equals(method)) {
            postMessage(2, errorCode, null);
        } else if ("GetSaveFPGAConfigFile".equals(method)) {
            if (errorCode == ErrorCodes.success) {
                // On success the configuration text is the value attribute of the reply's data
                // child element.
                postMessage(0, ErrorCodes.success, XmlDomHelper.getStringAttributeOfChild(xml, "data", "value"));
            } else {
                postMessage(0, errorCode, null);
            }
        }
    }

    public void close() {
        this.client.disconnect();
    }

    public void requestFpgaConfig() {
        this.messageType = 0;
        if (this.client.isConnected()) {
            String request = "    <in method=\"GetSaveFPGAConfigFile\"/>\n";
            this.client.send(request);
            return;
        }
        // Without a connection, the read goes through FpgaConfigHandler, which gets the same
        // handler and message kind 0, the card's address and id, the fullColorPort constant and a
        // new session key.
        FpgaConfigHandler configHandler = new FpgaConfigHandler(this.handler, this.messageType);
        configHandler.setAddress(this.card.getIpAddress(), CardNodeConstant.fullColorPort);
        configHandler.setSessionKey(FileSession.createKey());
        configHandler.setCardId(this.card.getCardId());
        configHandler.requestSaveFpgaConfig();
    }

    public void setBrightness(int brightness) {
        sendFpgaCommand(FrameBuilder.buildCommand(9, brightness));
    }

    public void setClockIndex(int clock) {
        sendFpgaCommand(FrameBuilder.buildCommand(40, clock));
    }

    public void setGrayLevel(int grayLevel) {
        // Sends code 12, while setGrayScale sends code 18.
        sendFpgaCommand(FrameBuilder.buildCommand(12, grayLevel));
    }

    public void setFastMode(boolean enabled) {
        sendFpgaCommand(FrameBuilder.buildCommand(70, enabled ? 1 : 0));
    }

    public void setBlankPixels(int blankPixels) {
        sendFpgaCommand(FrameBuilder.buildCommand(74, blankPixels));
    }

    public void setScanDepth(int depth) {
        sendFpgaCommand(FrameBuilder.buildCommand(6, depth));
    }

    public void setLineCount(int lineCount) {
        sendFpgaCommand(FrameBuilder.buildCommand(5, lineCount));
    }

    public void setScanMode(int type) {
        sendFpgaCommand(FrameBuilder.buildCommand(11, type));
    }

    public void saveConfigFile(String content) {
        this.messageType = 1;
        // The content goes into the value attribute exactly as given.
        String message = "    <in method=\"SetSaveFPGAConfigFile\">\n        <data value=\"##content\"/>\n    </in>\n"
                .replace("##content", content);
        this.client.send(message);
    }

    public void sendCommand(String command) {
        sendFpgaCommand(command);
    }

    public void setGrayScale(int grayScale) {
        sendFpgaCommand(FrameBuilder.buildCommand(18, grayScale));
    }

    public void setPixelMode(int pixelMode) {
        sendFpgaCommand(FrameBuilder.buildCommand(7, pixelMode));
    }

    public void setPassword(String password) {
        this.client.setPassword(password);
    }

    public void setPowerOn(boolean powerOn) {
        sendFpgaCommand(FrameBuilder.buildCommand(2, powerOn ? 1 : 0));
    }

    public void setRowCount(int rowCount) {
        sendFpgaCommand(FrameBuilder.buildCommand(73, rowCount));
    }

    public void setDoubleScan(boolean enabled) {
        sendFpgaCommand(FrameBuilder.buildCommand(27, enabled ? 1 : 0));
    }

    public void setReversed(boolean reversed) {
        sendFpgaCommand(FrameBuilder.buildCommand(26, reversed ? 1 : 0));
    }
}
