/*
 * Runs the whole XR809 firmware upgrade on the calling thread, blocking it for many seconds while
 * sleeping and polling. Each step is announced to the listener through sendProgress(stage code,
 * percent). The flash contents are read and saved to a file named by chip ID. A local HTTP server
 * on port 8080 then serves the firmware while a UDP request tells the card to download it. After
 * waiting, rebooting and finding the card again, the saved flash is written back, the card is
 * rebooted again and its version is checked. A flag persisted through DeviceInfoManager marks the
 * span from the download notice to the flash restore. While it is set, both public entries skip
 * the backup and go straight to restoreAndUpgrade.
 */
package app.cardconfig;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fenvinor.applibs.common.model.DeviceExtInfo;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.WiFiSettingModel;

import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import app.util.FileUtils;
import app.fullcolor.task.WifiConnector;
import app.card.CardHost;
import app.card.DeviceInfoManager;
import app.tick.ConnectionState;
import cn.fenvinor.hdscapp.HDApplication;

/**
 * XR809固件升级
 * 1. 备份flash数据
 * 2. 设备通过局域网HTTP下载固件文件, 升级, 重启
 * 3. 恢复备份的flash数据, 重启, 升级完成
 */
public class XR809UpgradeService extends BaseUpgradeService {

    private static final String TAG = "XR809UpgradeService";

    /**
     * Taken from the card when the service is created. It names the backup file, so backupFlash
     * and restoreFlash use the same path across runs.
     */
    private final String chipId = card.getXR809ChipID();
    private FileHttpServer httpServer;
    /**
     * Only filled by doUpgradeWithBackup. On a resumed run they stay null, including the SSID that
     * notifyConnectionLost reports.
     */
    private String apSsid;
    private String apPassword;

    public XR809UpgradeService(SimpleColorCard card, Handler mainHandler) {
        super(card, mainHandler);
    }

    @Override
    public void startUpgrade(String file, String fwVersion) {
        Log.d(TAG, "upgrade: " + file + ", version: " + fwVersion);

        // 检查固件是否支持
        if (!isFirmwareSupported(fwVersion)) {
            Log.w(TAG, "upgrade: firmware not support!");
            reportTransmitError(TransmitState.FirmwareNotSupport);
            return;
        }

        // Set for the whole blocking flow and reset once resumeOrUpgrade returns, whether it ended
        // in success or a reported error.
        ConnectionState.setConnected(true);

        resumeOrUpgrade(file, fwVersion);

        ConnectionState.setConnected(false);
    }

    // 检查是否有未完成的升级
    public void checkUnfinishedUpgrade() {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceExtInfo extInfo = manager.findDevice(cardId);

        // 如果没有升级信息, 或者升级已完成, 直接返回
        if (extInfo == null || !extInfo.isXR809UpgradeNotFinish()) {
            // Nothing to resume is reported with the same final stage code 200 as a finished
            // upgrade, but with 0 percent.
            sendProgress(200, 0);
            return;
        }

        ConnectionState.setConnected(true);

        restoreAndUpgrade(extInfo.getXR809UpgradeVersion());

        ConnectionState.setConnected(false);
    }

    // 固件是否支持, 支持所有
    private boolean isFirmwareSupported(String fwVersion) {
        // Accepts every version string.
        return true;
    }

    // 断点续传: 从中间步骤开始
    private void resumeOrUpgrade(String file, String fwVersion) {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceExtInfo extInfo = manager.findDevice(cardId);

        // 没有未完成的升级, 则重新开始
        if (extInfo == null || !extInfo.isXR809UpgradeNotFinish()) {
            doUpgradeWithBackup(file, fwVersion);
            return;
        }

        // The resume path ignores the given file and version and uses the version stored when the
        // download was announced.
        restoreAndUpgrade(extInfo.getXR809UpgradeVersion());
    }

    // 备份flash数据
    private void doUpgradeWithBackup(String file, String fwVersion) {
        // 有AP设置时, 记下SSID
        WiFiSettingModel wifiSettings = WifiSettingHelper.getWifiSettings(card.getIpAddress());
        // If no AP settings come back, apSsid and apPassword keep their earlier values, null on a
        // new instance.
        if (wifiSettings != null && wifiSettings.ap != null) {
            apSsid = wifiSettings.ap.ssid;
            apPassword = wifiSettings.ap.password;
        }

        sendProgress(104, 0);

        // The backup must exist before the card is told to download. restoreFlash later writes
        // exactly this copy back, and the steps below depend on it.
        if (backupFlash()) {
            Log.d(TAG, "doUpgrade: >>> backup flash success >>>");

            // 开启HTTP服务器
            if (!startHttpServer(file)) {
                reportTransmitError(TransmitState.StartHttpServerError);
                return;
            }

            sendProgress(103, 0);

            if (notifyUpgrade(file)) {
                Log.d(TAG, "doUpgrade: >>> notify upgrade success >>> ");

                // 等待升级完成
                saveUpgradeState(fwVersion);

                waitUpgradeFinish();

                // The server is stopped whether or not the card reported completion;
                // waitUpgradeFinish returns nothing either way.
                stopHttpServer();

                sendProgress(101, 0);

                if (reboot(1)) {
                    Log.d(TAG, "doUpgrade: >>> reboot success >>>");

                    sendProgress(102, 0);

                    SystemClock.sleep(3 * 1000);

                    // UDP寻找设备, 失败则尝试连接AP
                    if (!findCard(3) && !new WifiConnector(HDApplication.getAppContext()).connect(apSsid, apPassword)) {
                        notifyConnectionLost();
                        return;
                    }

                    restoreAndUpgrade(fwVersion);
                }
            } else {
                // notifyUpgrade has already reported its error. No flag was saved, so a retry
                // starts again with a fresh backup.
                stopHttpServer();
            }
        }
    }

    // 下载后固件校验及还原flash
    private void restoreAndUpgrade(String fwVersion) {
        sendProgress(102, 0);

        // Up to 10 rounds of one request with a 2 s timeout plus a 1 s pause each; see findCard.
        if (findCard(10)) {
            Log.d(TAG, "doUpgrade: >>> find card success >>>");

            sendProgress(105, 0);

            if (restoreFlash()) {
                Log.d(TAG, "doUpgrade: >>> restore flash success >>>");

                // Cleared right after a successful restore and before the reboot, so a failure
                // from here on never triggers a second restore.
                clearUpgradeState();

                sendProgress(101, 0);

                if (reboot(0)) {
                    Log.d(TAG, "doUpgrade: >>> reboot success >>>");

                    sendProgress(102, 0);

                    SystemClock.sleep(3 * 1000);

                    if (findCard(10)) {
                        Log.d(TAG, "doUpgrade: >>> find card success >>>");

                        // Stage 200 is only sent when the version matches; checkFirmwareVersion
                        // reports its own error otherwise.
                        if (checkFirmwareVersion(fwVersion)) {
                            Log.d(TAG, "doUpgrade: upgrade success!");
                            sendProgress(200, 100);
                        }
                    } else {
                        reportTransmitError(TransmitState.SOCKET_ERROR);
                    }
                }
            }
        } else {
            notifyConnectionLost();
        }
    }

    // 等待升级完成: 先等待25秒, 再查询小板参数
    private void waitUpgradeFinish() {
        sendProgress(103, 5);

        // 等待升级完成
        for (int i = 0; i < 25; i++) {
            SystemClock.sleep(1000);
            sendProgress(103,
                    Math.round(5 + ((i + 1) / 25f) * 85f));
        }

        UdpClient client = new UdpClient();
        // Unlike findCard, which uses the search address, this polls the card's own address.
        client.setHost(address);
        client.setTimeouts(1000, 500);
        Frame request = buildGetParamsRequest();

        // 查询小板参数, 最多查询10次
        for (int i = 0; i < 10; i++) {
            try {
                ReplyParser parser = client.request(request, 3, false);
                if (parser.getReplyState() == ReplyState.UPGRADE_FIRMWARE_FINISH) {
                    Log.d(TAG, "waitUpgrade: upgrade finish!");
                    sendProgress(103, 100);
                    break; // 升级完成
                }
            } catch (IOException e) {
                // ignore
            }

            sendProgress(103,
                    Math.round(90 + ((i + 1) / 10f) * 10));

            // 间隔3秒, 发出下一次请求
            SystemClock.sleep(3 * 1000);
        }

        client.close();
    }

    // 查询小板参数请求
    private Frame buildGetParamsRequest() {
        return new Frame.Builder()
                .setCommand(ProtocolCommand.GET_PARAMETERS)
                .setData(new byte[]{0, 0x0A, 0, 0, 0, 0, 0, 0, 0, 0x10})
                .setCardId(cardId)
                .setDeviceLock(false)
                .build();
    }

    // 数据: 0, 9, 3, URL长度(2字节), 文件长度(4字节), URL
    private Frame buildDownloadRequest(String url, long fileLen) {
        // Layout after the three leading bytes: URL length in two bytes, then file length in four
        // bytes, both high byte first. A 40-byte URL gives data[3] = 0, data[4] = 40 and 49 bytes
        // in total. Lengths beyond these widths keep only their low bytes.
        byte[] urlBytes = url.getBytes();
        byte[] data = new byte[9 + urlBytes.length];
        data[0] = 0;
        data[1] = 9;
        data[2] = 3;
        data[3] = (byte) ((urlBytes.length >> 8) & 0xFF);
        data[4] = (byte) (urlBytes.length & 0xFF);
        data[5] = (byte) ((fileLen >> 24) & 0xFF);
        data[6] = (byte) ((fileLen >> 16) & 0xFF);
        data[7] = (byte) ((fileLen >> 8) & 0xFF);
        data[8] = (byte) (fileLen & 0xFF);
        System.arraycopy(urlBytes, 0, data, 9, urlBytes.length);

        return new Frame.Builder()
                .setCommand(ProtocolCommand.HTTP_DOWNLOAD_FILE)
                .setData(data)
                .setCardId(cardId)
                .setPassword(password)
                // 版本号>0时加锁
                .setDeviceLock(protocolVersion > 0)
                .build();
    }

    // 备份flash数据
    private boolean backupFlash() {
        Log.d(TAG, "backupFlash: ");
        ResultMsg msg = new FlashTransmitter(card)
                .readFile(this::onBackupProgress);
        if (!msg.isSuccess()) {
            Log.w(TAG, "read flash failed!");
            sendResult(msg);
            return false;
        }

        // On success the transmitter's result object is the raw flash content.
        byte[] data = (byte[]) msg.getObj();

        String path = new File(FileUtils.getAppDir(HDApplication.getAppContext()), chipId).getAbsolutePath();
        if (!FileUtils.writeBytes(data, path)) {
            Log.w(TAG, "save flash data failed!");
            reportTransmitError(TransmitState.WriteFileError);
            return false;
        }

        return true;
    }

    // 恢复flash数据
    private boolean restoreFlash() {
        Log.d(TAG, "restoreFlash: ");
        String path = new File(FileUtils.getAppDir(HDApplication.getAppContext()), chipId).getAbsolutePath();
        byte[] data = FileUtils.readBytes(path);
        // A missing or empty backup counts as failure, so nothing is ever written to flash from an
        // empty buffer.
        if (data == null || data.length == 0) {
            Log.w(TAG, "load flash data failed!");
            reportTransmitError(TransmitState.ReadFileError);
            return false;
        }

        ResultMsg msg = new FlashTransmitter(card)
                .writeFile(data, this::onRestoreProgress);
        if (!msg.isSuccess()) {
            Log.w(TAG, "write flash failed!");
            sendResult(msg);
            return false;
        }

        return true;
    }

    // 查找卡
    private boolean findCard(int loop) {
        UdpClient client = new UdpClient();
        client.setHost(CardHost.getSearchAddress());
        // Broadcast-style search address with a 2 s timeout. Replies from other cards are skipped
        // by the card ID comparison below.
        client.setTimeouts(2000, 0);

        long time = SystemClock.elapsedRealtime();

        boolean found = false;
        Frame frame = buildGetParamsRequest();
        for (int i = 0; i < loop; i++) {
            try {
                ReplyParser parser = client.request(frame, 0, false);
                if (parser.isSuccess() && parser.getCardId().equals(cardId)) {
                    found = true;
                    break;
                }
            } catch (IOException e) {
                // ignore
            }

            SystemClock.sleep(1000);
        }

        client.close();

        Log.d(TAG, "findCard: elapse: " + (SystemClock.elapsedRealtime() - time));
        return found;
    }

    // 启动HTTP服务器, 提供固件文件下载
    private boolean startHttpServer(String file) {
        try {
            // The port and the "/xr809Firmware.img" route must match the URL built in
            // getFirmwareUrl. Any exception while creating or starting the server returns false.
            httpServer = new FileHttpServer(8080);
            httpServer.addFile("/xr809Firmware.img", file, "application/octet-stream");
            httpServer.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 停止HTTP服务器
    private void stopHttpServer() {
        // Guards the case where no server was created.
        if (httpServer != null) {
            httpServer.stop();
        }
    }

    // 获取固件文件URL
    private String getFirmwareUrl() {
        String host = getHostIp();
        if (host == null) {
            Log.w(TAG, "startHttpServer: get host ip failed!");
            return null;
        }

        return "http://" + host + ":8080/xr809Firmware.img";
    }

    // 获取本机IPv4地址
    public static String getHostIp() {
        String hostIp = CardHost.getLocalAddress();
        if (hostIp != null) {
            return hostIp;
        }
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (hostIp == null && nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;
                    }
                    String ip = ia.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    // 检查固件版本号是否匹配
    private boolean checkFirmwareVersion(String firmwareVersion) {
        // An empty expected version skips the query and counts as a match.
        if (TextUtils.isEmpty(firmwareVersion)) {
            return true;
        }

        ResultMsg resultMsg = new CardSettingsRequests().queryCardParams(card);
        if (!resultMsg.isSuccess()) {
            sendResult(resultMsg);
            return false;
        }

        try {
            CardSyncModel model = (CardSyncModel) resultMsg.getObj();
            String latestVersion = model.getStrVersion();
            Log.d(TAG, "compare firmware version: " + firmwareVersion + " - " + latestVersion);

            firmwareVersion = firmwareVersion.substring(
                    firmwareVersion.toUpperCase().indexOf("V") + 1);
            latestVersion = latestVersion.substring(
                    latestVersion.toUpperCase().indexOf("V") + 1);
            if (!latestVersion.startsWith(firmwareVersion)) {
                reportTransmitError(TransmitState.FirmwareVersionNotMatch);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportTransmitError(TransmitState.FirmwareVersionNotMatch);
            return false;
        }

        return true;
    }

    // 备份flash进度
    private void onBackupProgress(float progress) {
        sendProgress(104, Math.round(progress));
    }

    // 恢复flash进度
    private void onRestoreProgress(float progress) {
        sendProgress(105, Math.round(progress));
    }

    // 通知升级固件
    private boolean notifyUpgrade(String file) {
        File f = new File(file);
        String url = getFirmwareUrl();

        // java.io.File.length() returns 0 for a missing file, so the request still goes out with
        // length 0.
        Log.d(TAG, "notifyUpgrade: " + url + ", " + f.length());

        if (url == null) {
            reportTransmitError(TransmitState.GetLocalIpFailed);
            return false;
        }

        UdpClient client = new UdpClient();
        client.setHost(address);
        client.setTimeouts(1000, 500);

        try {
            Frame request = buildDownloadRequest(url, f.length());
            ReplyParser parser = client.send(request, 5);
            // Both SUCCESS and UPGRADING_FIRMWARE count as the card accepting the download. Any
            // other state is passed to reportReplyError.
            if (parser.getReplyState() != ReplyState.SUCCESS &&
                    parser.getReplyState() != ReplyState.UPGRADING_FIRMWARE) {
                Log.w(TAG, "notify upgrade firmware failed!");
                reportReplyError(parser.getReplyState());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportTransmitError(TransmitState.TIME_OUT);
            return false;
        } finally {
            // Runs on every path, including the early returns above.
            client.close();
        }

        return true;
    }

    // 重启小板
    private boolean reboot(int stage) {
        Log.d(TAG, "reboot: " + stage);

        ResultMsg msg = new CardSettingsRequests().rebootCard(card, stage, password);
        if (!msg.isSuccess()) {
            Log.w(TAG, "reboot failed!");
            sendResult(msg);
            return false;
        }

        return true;
    }

    // 连接丢失
    private void notifyConnectionLost() {
        ResultMsg resultMsg = new ResultMsg(cardId);
        resultMsg.setSuccess(false);
        resultMsg.setState(TransmitState.RebootLostConnect);
        // The result object carries apSsid, which is null when no AP settings were read in this
        // run.
        resultMsg.setObj(apSsid);
        sendResult(resultMsg);
    }

    // 清除升级标志
    private void clearUpgradeState() {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceExtInfo extInfo = manager.findDevice(cardId);
        // With no stored record there is no flag to clear and nothing is saved.
        if (extInfo != null) {
            extInfo.setXR809UpgradeNotFinish(false);
            extInfo.setXR809UpgradeVersion(null);
            manager.saveDevices();
        }
    }

    // 保存升级标志
    private void saveUpgradeState(String fwVersion) {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceExtInfo extInfo = manager.findDevice(cardId);
        // Creates and registers a record when none exists, then sets both fields and persists.
        // This is the state read back by resumeOrUpgrade and checkUnfinishedUpgrade.
        if (extInfo == null) {
            extInfo = new DeviceExtInfo(cardId);
            manager.saveDevice(extInfo);
        }

        extInfo.setXR809UpgradeNotFinish(true);
        extInfo.setXR809UpgradeVersion(fwVersion);
        manager.saveDevices();
    }
}
