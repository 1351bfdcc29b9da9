/*
 * Wraps one full-colour card (mDevice) and turns each request into a fresh TCP client aimed at the
 * card's IP address on port 9527, handing that client the caller's Handler and what code. For
 * time, luminance and screen-switch requests, isSupportSdkProtocol chooses between two client
 * families. Older firmware gets the H* clients, and some of them are fed through config files
 * written to app storage first. Newer firmware gets the Pn* clients, which take the model objects
 * directly. Device-name requests on old firmware make no connection and answer at once with an
 * error message, while remote control keeps one long-lived session guarded by the instance lock.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnSystemEnv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class FcDeviceService {

    private static final String TAG = "FcDeviceService";
    private FullColorCard mDevice;
    private Context mContext;
    /**
     * This kept-alive session is shared by remoteControl and finishRemoteControl, and both touch
     * it only inside synchronized (this).
     */
    private HAppExtern mRemoteSession;

    public FcDeviceService(FullColorCard device, Context context) {
        this.mDevice = device;
        mContext = context;
    }

    /**
     * Returns true when the version string is null or empty, or when its first two dot-separated
     * numbers reach at least 5.3. For example, "5.3" and "6.0" give true, while "5.2" and "4.9"
     * give false.
     */
    public boolean isSupportSdkProtocol() {
        Log.d(TAG, "isSupportSdkProtocol::" + mDevice.getVersion());
        String version = mDevice.getVersion();
        boolean ret = true;
        if (version == null || version.length() == 0) return true;
        int firstVersion = 0;
        int secondVersion = 0;
        String[] arr = version.split("[.]");
        // A version with one part, such as "6", throws on arr[1] after firstVersion is already
        // set, so it keeps 6 and passes. An unparsable first part leaves both numbers at 0, which
        // fails.
        try {
            firstVersion = Integer.parseInt(arr[0]);
            secondVersion = Integer.parseInt(arr[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstVersion <= 5) {
            if (firstVersion == 5 && secondVersion >= 3) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Writes a throw-config file holding the program XML, the x/y position and the card's screen
     * width and height. It then sends that file's path, not the XML itself, through a
     * non-keep-alive client.
     */
    public void throwProgram(Handler handler, String programXml, int x, int y) {
        int width = mDevice.getSize().getWidth();
        int height = mDevice.getSize().getHeight();
        String savePath = FileHelper.getThrowPath(mContext, mDevice.getCardId());
        DataUtils.createThrowConfigFile(savePath, programXml, x, y, width, height);

        // Here the server type is passed by ordinal, whereas remoteControl passes
        // RemoteControl.getIntValue().
        HAppExtern happExtern = new HAppExtern(handler, HTcpClient.ServerType.ThrowImage.ordinal());
        happExtern.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        happExtern.setKeepAlive(false);
        happExtern.SendExternCMD(savePath, true);
    }

    /**
     * 发送节目数据到单张
     *
     * @param handler     异步消息处理器
     * @param what        消息
     * @param xmlString   发送的XML节目字符串
     * @param imgNameList 发送的图片列表
     */
    public void sendProgram(Handler handler, int what, String xmlString, HashMap<String, String> imgNameList) {
        // Each call builds its own client tagged with the card id, and keep-alive is switched off,
        // unlike the remote-control session.
        HAppExtern happExtern = new HAppExtern(handler, what, mDevice.getCardId());
        happExtern.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        happExtern.setKeepAlive(false);
        happExtern.SendExternCMD(xmlString, imgNameList);
    }

    /**
     * Sends one key press as a small XML document. The stored session is reused only while its
     * error code is appExternSendSuccess. Any other state disconnects and drops it, and a new
     * keep-alive session replaces it.
     */
    public void remoteControl(String keyValue, Handler handler) {
        synchronized (this) {
            if (mRemoteSession != null &&
                    mRemoteSession.GetErrorCode() != HTcpClient.HErrorCode.appExternSendSuccess) {
                mRemoteSession.Disconnect();
                mRemoteSession = null;
            }
            if (mRemoteSession == null) {
                mRemoteSession = new HAppExtern(handler, HTcpClient.ServerType.RemoteControl.getIntValue());
                mRemoteSession.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                mRemoteSession.setKeepAlive(true);
            }

            // keyValue is inserted into the attribute without escaping, so it must not contain
            // quotes or other XML markup characters.
            String xmlRemote = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Remote Key=\"" + keyValue + "\"/>";
            // getBytes uses the platform default charset. The little-endian setting only affects
            // later multi-byte reads or writes on the buffer, not the wrapped text bytes.
            ByteBuffer rcData = ByteBuffer.wrap(xmlRemote.getBytes());
            rcData.order(ByteOrder.LITTLE_ENDIAN);
            mRemoteSession.SendExternCMD(rcData, false);
        }
    }

    /**
     * Disconnects under the same lock as remoteControl, so it cannot interleave with a send.
     * mRemoteSession itself stays assigned.
     */
    public void finishRemoteControl() {
        synchronized (this) {
            if (mRemoteSession != null) {
                mRemoteSession.Disconnect();
            }
        }
    }

    /**
     * The old protocol receives only timeInfo.getTime() through HDeviceTime, whereas SDK devices
     * receive the whole TimeInfo through PnDeviceTime.
     */
    public void setDateTime(TimeInfo timeInfo, Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            HDeviceTime deviceTime = new HDeviceTime(handler, what);
            deviceTime.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            //不支持sdk协议时用旧协议设置设备时间
            deviceTime.SetDeviceTime(timeInfo.getTime());
            return;
        }
        PnDeviceTime deviceTime = new PnDeviceTime(handler, what);
        deviceTime.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        deviceTime.setTimeInfo(timeInfo);
    }

    /**
     * Uses the same version split as setDateTime. Neither branch takes a result object; the client
     * is only given handler and what.
     */
    public void getDateTime(Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            HDeviceTime deviceTime = new HDeviceTime(handler, what);
            deviceTime.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            deviceTime.GetDeviceTime();
            return;
        }
        PnDeviceTime deviceTime = new PnDeviceTime(handler, what);
        deviceTime.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        deviceTime.getTimeInfo();
    }

    /**
     * On old firmware the light settings are saved to the card's luminance config file, and the
     * path is sent instead of the object. The file is read back here only for the debug log.
     */
    public void setLuminance(LightInfo lightInfo, Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            String lightPath = FileHelper.getConfigFilePath(mContext,
                    mDevice, FileHelper.ConfigType.Luminance);
            DataUtils.saveLightInfo(lightPath, lightInfo);
            HLuminance luminance = new HLuminance(handler, what);
            luminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            Log.d(TAG, "setLuminance::" + FileHelper.ReadFile(lightPath));
            luminance.SetLuminance(lightPath);
            return;
        }
        PnLuminance luminance = new PnLuminance(handler, what);
        luminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        luminance.setLuminance(lightInfo);
    }

    /**
     * The old-protocol read builds its path with the same arguments setLuminance uses, so both
     * point at the same luminance config location.
     */
    public void getLuminance(Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            HLuminance luminance = new HLuminance(handler, what);
            luminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            String lightPath = FileHelper.getConfigFilePath(mContext,
                    mDevice, FileHelper.ConfigType.Luminance);
            luminance.GetLuminance(lightPath);
            return;
        }
        PnLuminance luminance = new PnLuminance(handler, what);
        luminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        luminance.getLuminance();
    }

    /**
     * Mirrors setLuminance. On old firmware the on/off settings are written to the Switch config
     * file, and that file's path is sent.
     */
    public void setSwitchScreen(ScreenOnOffInfo screenOnOffInfo, Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            HSwitchScreen switchScreen = new HSwitchScreen(handler, what);
            switchScreen.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            String switchPath = FileHelper.getConfigFilePath(mContext,
                    mDevice, FileHelper.ConfigType.Switch);
            DataUtils.saveSwitchScreen(switchPath, screenOnOffInfo);
            Log.d(TAG, "setSwitchScreen::" + FileHelper.ReadFile(switchPath));
            switchScreen.SetSwitchScreen(switchPath);
            return;
        }
        PnSwitchScreen switchScreen = new PnSwitchScreen(handler, what);
        switchScreen.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        switchScreen.setSwitchScreen(screenOnOffInfo);
    }

    /**
     * Uses the same Switch config path arguments as setSwitchScreen when the SDK protocol is not
     * supported.
     */
    public void getSwitchScreen(Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            HSwitchScreen switchScreen = new HSwitchScreen(handler, what);
            switchScreen.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            String switchPath = FileHelper.getConfigFilePath(mContext,
                    mDevice, FileHelper.ConfigType.Switch);
            switchScreen.GetSwitchScreen(switchPath);
            return;
        }
        PnSwitchScreen switchScreen = new PnSwitchScreen(handler, what);
        switchScreen.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        switchScreen.getSwitchScreen();
    }

    /**
     * Device names require the SDK protocol. On old firmware no connection is made, and handler
     * receives a message whose arg1 is the ordinal of deviceVersionTooOld.
     */
    public void setDeviceName(String name, Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            Message msg = Message.obtain();
            msg.what = what;
            //设备版本过老
            msg.arg1 = HTcpClient.HErrorCode.deviceVersionTooOld.ordinal();
            handler.sendMessage(msg);
            return;
        }
        PnSystemEnv system = new PnSystemEnv(handler, what);
        system.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        system.setDeviceName(name);
    }

    /**
     * Applies the same version gate and immediate error message as setDeviceName.
     */
    public void getDeviceName(Handler handler, int what) {
        if (!isSupportSdkProtocol()) {
            Message msg = Message.obtain();
            msg.what = what;
            //设备版本过老
            msg.arg1 = HTcpClient.HErrorCode.deviceVersionTooOld.ordinal();
            handler.sendMessage(msg);
            return;
        }
        PnSystemEnv system = new PnSystemEnv(handler, what);
        system.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        system.getDeviceName();
    }
}
