/*
 * Upgrades a control card's firmware over UDP. startUpgrade checks model and version rules, loads
 * the file and calls doUpgrade. doUpgrade may first reboot the card, then splits the file into
 * framed packets and hands them to transmitPackets. Each packet list is an init packet, then
 * numbered data packets of up to 1000 bytes, then an end packet, all sharing one random message
 * id. transmitPackets sends them one at a time through sendAndReceive, which retries with growing
 * timeouts until a reply with a matching id arrives; progress and results go out through the
 * inherited sendProgress and sendResult.
 */
package app.cardconfig;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import app.tick.ConnectionState;
import firmware.FirmwareXmlParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 控制卡固件升级，通过 UDP 发送固件数据包
 */
public class FirmwareUpgrader extends BaseUpgradeService {
    /**
     * One receive buffer and packet are reused for every reply, so their contents are overwritten
     * by each receive.
     */
    private byte[] receiveBuffer = new byte[1024];
    private DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);

    public FirmwareUpgrader(SimpleColorCard card, Handler handler) {
        super(card, handler);
    }

    /**
     * 计算重试超时时间（毫秒）
     */
    private int computeRetryTimeout(int numberOfRetry) {
        // Starts at 1000 ms and grows by 20% per retry, truncated at each step and capped at 5000:
        // 1000, 1200, 1440, 1728, 2073 ..., and from retry 9 (4296 * 1.2 = 5155) it stays at 5000.
        int timeout;
        if (numberOfRetry <= 0) {
            timeout = 1000;
        } else {
            timeout = (int) (computeRetryTimeout(numberOfRetry - 1) * 1.2f);
            if (timeout > 5000) timeout = 5000;
        }
        return timeout;
    }

    /**
     * 将固件文件分割成数据包
     *
     * @param fileBytes 固件文件数据
     * @return 发送数据包列表
     */
    private List<byte[]> buildFirmwarePacks(byte[] fileBytes) {
        // Needs at least 20 header bytes starting with 'H','D'; anything else yields null, which
        // doUpgrade reports as a data check error.
        if (fileBytes == null || fileBytes.length < 20 || fileBytes[0] != 'H' || fileBytes[1] != 'D') {
            Log.d("FirmwareUpgradeService", "getFirmwarePacks::illegal firmware data!");
            return null;
        }

        // Byte 18 serves both as the second file's type and as the source of the XOR key.
        int secondFileType = fileBytes[18] & 0xFF;
        int secondFileOffset = 0, secondFileLength = 0, offset = 20;
        // With smart setting support, bytes 20-27 hold the second file's offset and length as
        // big-endian ints, and data starts at 50. Otherwise the second file is empty and data
        // starts at 20.
        if (this.supportsSmartSetting) {
            secondFileOffset = (fileBytes[20] & 0xFF) << 24 | (fileBytes[21] & 0xFF) << 16 |
                    (fileBytes[22] & 0xFF) << 8 | (fileBytes[23] & 0xFF);
            secondFileLength = (fileBytes[24] & 0xFF) << 24 | (fileBytes[25] & 0xFF) << 16 |
                    (fileBytes[26] & 0xFF) << 8 | (fileBytes[27] & 0xFF);
            offset = 50;
        }

        byte key = fileBytes[18];
        byte reserved = fileBytes[19];
        // The first file is everything after the header except the second file's bytes. Pack
        // counts round up, so 2500 bytes give 3 packs of 1000, 1000 and 500.
        int firstFileLength = fileBytes.length - offset - secondFileLength;
        int firstFilePacks = firstFileLength / 1000 + (firstFileLength % 1000 == 0 ? 0 : 1);
        int secondFilePacks = secondFileLength / 1000 + (secondFileLength % 1000 == 0 ? 0 : 1);

        byte[] firstFileBuffer = new byte[firstFileLength];
        System.arraycopy(fileBytes, offset, firstFileBuffer, 0, firstFileLength);
        byte[] secondFileBuffer = new byte[secondFileLength];
        // The second file is copied from its offset counted from the data start, not from the end
        // of the first file.
        System.arraycopy(fileBytes, offset + secondFileOffset, secondFileBuffer, 0, secondFileLength);

        // The sign-extension term adds at most 15 to a value whose low four bits are zero, so it
        // never carries. key2 is therefore the key's low nibble moved to the high nibble; key 0x83
        // gives 0x30. Every byte of both files is XORed with it.
        byte key2 = (byte) ((((key >> 10) & 0xF) + (key << 4)) & 0xF0);
        for (int i = 0; i < firstFileLength; i++) firstFileBuffer[i] ^= key2;
        for (int i = 0; i < secondFileLength; i++) secondFileBuffer[i] ^= key2;

        // Only the low 16 bits of this random id go into the packets, and every packet of one
        // transfer shares it.
        int messageId = new Random().nextInt();

        List<byte[]> packs = new ArrayList<>();
        packs.add(buildInitPacket(messageId, firstFilePacks, secondFileType, secondFilePacks, 0));

        for (int i = 0; i < firstFilePacks; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            if (end > firstFileBuffer.length) end = firstFileBuffer.length;
            int length = end - start;
            byte[] dataPacket = new byte[length];
            System.arraycopy(firstFileBuffer, start, dataPacket, 0, length);
            packs.add(buildSendDataPacket(messageId, i, dataPacket));
        }

        // Second-file packets continue the data index after the first file's, so with 3 first-file
        // packs they are numbered 3, 4 and so on.
        for (int i = 0; i < secondFilePacks; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            if (end > secondFileBuffer.length) end = secondFileBuffer.length;
            int length = end - start;
            byte[] dataPacket = new byte[length];
            System.arraycopy(secondFileBuffer, start, dataPacket, 0, length);
            packs.add(buildSendDataPacket(messageId, i + firstFilePacks, dataPacket));
        }

        packs.add(buildEndPacket(messageId));

        return packs;
    }

    /**
     * 构建 bfu 文件发送数据包
     */
    private List<byte[]> buildRawFirmwarePacks(byte[] fileBytes) {
        // A .bfu file is sent as is, with no header check and no XOR. Its byte size goes into the
        // init packet in place of second-file fields.
        int packs = fileBytes.length / 1000 + (fileBytes.length % 1000 == 0 ? 0 : 1);
        int messageId = new Random().nextInt();

        List<byte[]> packets = new ArrayList<>();
        packets.add(buildInitPacket(messageId, packs, 0, 0, fileBytes.length));

        for (int i = 0; i < packs; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            if (end > fileBytes.length) end = fileBytes.length;
            int length = end - start;
            byte[] dataPacket = new byte[length];
            System.arraycopy(fileBytes, start, dataPacket, 0, length);
            packets.add(buildSendDataPacket(messageId, i, dataPacket));
        }

        packets.add(buildEndPacket(messageId));

        return packets;
    }

    /**
     * 判断版本号格式
     */
    private boolean isValidVersion(String version) {
        if (version == null) return false;
        // Accepts only text whose part after the first slash, once trimmed, is digits, a dot and
        // digits. "X/4.21" passes; "X/4.21.1" and a trailing slash fail.
        int index = version.indexOf("/");
        if (index == -1 || index >= version.length() - 1)
            return false;
        version = version.substring(index + 1).trim();
        String regex = "^([0-9]+[.][0-9]+)$";
        return version.matches(regex);
    }

    /**
     * 判断固件是否支持升级
     */
    private boolean isFirmwareSupported(String version) {
        // A null target version skips every check.
        if (version == null) return true;

        String modelName = this.card.getModelName();
        String cardVersion = this.card.getVersion();
        int srcVersion = DeviceInfoUtil.parseVersion(cardVersion);
        int dstVersion = DeviceInfoUtil.parseVersion(version);
        Log.d("FirmwareUpgradeService", "isFirmwareSupport: modelName: " + modelName
                + ", srcVersion: 0x" + Integer.toHexString(srcVersion) + ", dstVersion: 0x" + Integer.toHexString(dstVersion));

        // V4.21 packs to 0x041500, the threshold for both model rules below.
        final int VERSION_4_21 = DeviceInfoUtil.parseVersion("V4.21");

        if ("W63".equals(modelName) || "W64".equals(modelName)) {
            // For W63/W64 only a V4.21 target triggers a live query of the card, and the version
            // string it reports must pass isValidVersion. A failed query is sent as the result.
            // Other targets are allowed.
            if (dstVersion == VERSION_4_21) {
                // 升级到 V4.21 时需要检查设备当前版本格式
                ResultMsg result = new CardSettingsRequests().queryCardParams(this.card);
                if (!result.isSuccess()) {
                    sendResult(result);
                    return false;
                }
                version = ((CardSyncModel) result.getObj()).getStrVersion();
                Log.d("FirmwareUpgradeService", "isFirmwareSupport: check W63/W64, device version: " + version);
                if (!isValidVersion(version)) {
                    reportTransmitError(TransmitState.FirmwareNotSupport);
                    return false;
                }
                return true;
            }
        } else if ("W60".equals(modelName) || "W6B".equals(modelName)) {
            // For W60/W6B a known current version below V4.21 blocks the upgrade. A version that
            // parsed to 0 counts as unknown and is allowed.
            if (srcVersion > 0x00 && srcVersion < VERSION_4_21) {
                reportTransmitError(TransmitState.FirmwareNotSupport);
                return false;
            }
        }

        return true;
    }

    /**
     * 构架固件升级发送数据包
     */
    private byte[] buildSendDataPacket(int messageId, int messageIndex, byte[] content) {
        // The payload is a 5-byte header, the value 5 followed by the low 16 bits of the message
        // id and of the packet index (both big-endian), then the content bytes. It is wrapped in a
        // frame with the card id and password.
        byte[] data = new byte[content.length + 5];
        data[0] = 5;
        data[1] = (byte) ((messageId >> 8) & 0xFF);
        data[2] = (byte) ((messageId >> 0) & 0xFF);
        data[3] = (byte) ((messageIndex >> 8) & 0xFF);
        data[4] = (byte) ((messageIndex >> 0) & 0xFF);
        System.arraycopy(content, 0, data, 5, content.length);

        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.SEND_REAL_FILE)
                .setData(data).setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(false).build();
        return frame.getData();
    }

    /**
     * 构架结束数据包
     */
    private byte[] buildEndPacket(int messageId) {
        // The payload is 3 bytes: the value 3, then the low 16 bits of the message id.
        byte[] data = new byte[3];
        data[0] = 3;
        data[1] = (byte) ((messageId >> 8) & 0xFF);
        data[2] = (byte) ((messageId >> 0) & 0xFF);
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.END_SEND_REAL_FILE)
                .setData(data).setCardId(cardId).setPassword(password).setDeviceLock(false).build();
        return frame.getData();
    }

    private byte[] buildInitPacket(int messageId, int firstFilePacks, int secondFileType, int secondFilePacks, int rawFileSize) {
        // The 47-byte payload starts with its own length, and bytes 15 to 46 stay zero. Pack
        // counts and type are 16-bit big-endian; rawFileSize is 32-bit big-endian.
        int length = 47;
        byte[] data = new byte[length];
        data[0] = (byte) length;
        data[1] = (byte) ((messageId >> 8) & 0xFF);
        data[2] = (byte) ((messageId >> 0) & 0xFF);
        data[3] = (byte) ((firstFilePacks >> 8) & 0xFF);
        data[4] = (byte) ((firstFilePacks >> 0) & 0xFF);
        data[5] = 0;
        data[6] = 4;
        data[7] = (byte) ((secondFileType >> 8) & 0xFF);
        data[8] = (byte) ((secondFileType >> 0) & 0xFF);
        data[9] = (byte) ((secondFilePacks >> 8) & 0xFF);
        data[10] = (byte) ((secondFilePacks >> 0) & 0xFF);
        data[11] = (byte) ((rawFileSize >> 24) & 0xFF);
        data[12] = (byte) ((rawFileSize >> 16) & 0xFF);
        data[13] = (byte) ((rawFileSize >> 8) & 0xFF);
        data[14] = (byte) ((rawFileSize >> 0) & 0xFF);

        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.INIT_SEND_REAL_FILE)
                .setData(data).setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(false).build();
        return frame.getData();
    }

    /**
     * 发送重启命令
     */
    private ResultMsg sendRebootCommand() {
        // Any failure here makes doUpgrade stop before any packet is built or sent.
        return new CardSettingsRequests().rebootCard(this.card, 1, this.password);
    }

    /**
     * 发送并接收协议回复
     *
     * @param socket      UDP 套接字
     * @param dataPacket  待发送的数据包
     * @param packetIndex 数据包在列表中的序号
     * @return 返回协议回复
     */
    private ReplyParser sendAndReceive(DatagramSocket socket, byte[] dataPacket, int packetIndex) throws IOException {
        // The packet goes to port 6101 at the card address. A reply counts only when its sequence
        // equals the index read back from the outgoing frame.
        DatagramPacket packet = new DatagramPacket(dataPacket, dataPacket.length,
                InetAddress.getByName(this.address), 6101);
        int messageId = Frame.readReplyIndex(dataPacket);
        // The init packet, first in the list, gets 18 attempts with a 3 second pause before each
        // resend; every other packet gets 6.
        int maxRetryCount = packetIndex == 0 ? 18 : 6;

        ReplyParser replyPacket = null;
        for (int retry = 0; retry < maxRetryCount; retry++) {
            if (packetIndex == 0 && retry > 0) {
                // 第一包重发前需要延时
                SystemClock.sleep(3000);
            }

            try {
                // The timeout applies to each receive, so one attempt can wait up to ten times it
                // while mismatched replies keep arriving. A timeout ends the attempt and moves on
                // to the next retry.
                socket.setSoTimeout(computeRetryTimeout(retry));
                socket.send(packet);

                // 接收
                for (int idx = 0; idx < 10; idx++) {
                    socket.receive(receivePacket);
                    replyPacket = new ReplyParser(receivePacket.getData(), receivePacket.getLength());
                    if (replyPacket.getSequence() == messageId)
                        break;
                    Log.w("FirmwareUpgradeService", "reply message id: " + replyPacket.getSequence() + " not match: " + messageId);
                    replyPacket = null;
                }
                if (replyPacket != null)
                    break;
            } catch (SocketTimeoutException e) {
                // timeout
                replyPacket = null;
            }
        }

        // All attempts failed; transmitPackets turns this into a TIME_OUT result.
        if (replyPacket == null)
            throw new SocketTimeoutException();

        return replyPacket;
    }

    /**
     * 固件传输
     *
     * @param packets 固件数据包
     * @return 传输结果
     */
    private ResultMsg transmitPackets(List<byte[]> packets) {
        DatagramSocket socket = null;
        ReplyParser replyPacket = null;

        try {
            socket = new DatagramSocket();

            // 开始传输
            for (int idx = 0; idx < packets.size(); idx++) {
                byte[] dataPacket = packets.get(idx);
                if (idx == 0) {
                    // 第一包数据发送失败时重试
                    replyPacket = sendAndReceive(socket, dataPacket, idx);
                } else {
                    replyPacket = sendAndReceive(socket, dataPacket, idx);
                }

                if (replyPacket.isSuccess()) {
                    // Progress runs from about 1 to 100 with rounding. With 10 packets the first
                    // gives 0.1*99 + 1.5 = 11.4, i.e. 11, and the last gives 100.5, i.e. 100.
                    int progress = (int) ((float) (idx + 1) / packets.size() * 99 + 1 + 0.5f);
                    sendProgress(103, progress);
                } else if (replyPacket.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    try {
                        ByteBuffer payload = replyPacket.getPayloadBuffer();
                        payload.order(ByteOrder.LITTLE_ENDIAN);
                        // The card names the data index it expects as a little-endian short.
                        short messageIndex = payload.getShort();
                        // Setting idx to that index makes the loop's increment send list entry
                        // index+1, so index 3 resends list entry 4. A negative index or an
                        // unreadable payload stops the transfer.
                        if (messageIndex >= 0) {
                            Log.d("FirmwareUpgradeService", "transmitPackets::Serial number error, should send: " + messageIndex);
                            // 列表第 0 包为初始化包，数据包序号需加 1
                            idx = messageIndex;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                } else {
                    // Any other error reply stops the loop, and this reply then produces the
                    // REPLY_ERROR result.
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            ResultMsg result = new ResultMsg();
            result.setSuccess(false);
            result.setState(TransmitState.TIME_OUT);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            ResultMsg result = new ResultMsg();
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
            return result;
        } finally {
            // The socket is closed on every exit path, including the timeout and socket error
            // returns.
            if (socket != null)
                socket.close();
            socket = null;
        }

        ResultMsg result = new ResultMsg();
        // The last reply received decides the outcome. It is null only when the packet list was
        // empty, since sendAndReceive either returns a reply or throws.
        if (replyPacket == null) {
            result.setSuccess(false);
            result.setState(TransmitState.UNKNOWN);
        } else {
            Log.d("FirmwareUpgradeService", "transmitPackets:: transmit finish: " + replyPacket.getReplyState());
            if (replyPacket.isSuccess()) {
                result.setSuccess(true);
                result.setState(TransmitState.SUCCESS);
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.REPLY_ERROR);
                result.setReplyState(replyPacket.getReplyState());
            }
        }
        return result;
    }

    @Override
    public void startUpgrade(String fileName, String version) {
        Log.d("FirmwareUpgradeService", "upgrade: " + fileName + ", version: " + version);
        if (!isFirmwareSupported(version)) {
            Log.w("FirmwareUpgradeService", "upgrade: firmware not support!");
            return;
        }

        byte[] fileBytes = FirmwareXmlParser.readFileBytes(fileName);

        // Files whose name ends in bfu are sent raw, with no reboot and no header parsing.
        boolean raw = fileName != null && fileName.endsWith("bfu");
        // The connected flag is held true only while doUpgrade runs.
        ConnectionState.setConnected(true);
        ResultMsg doResult = doUpgrade(fileBytes, raw);
        ConnectionState.setConnected(false);

        if (!doResult.isSuccess()) {
            sendResult(doResult);
        } else {
            // On success it waits 3 seconds, then reports stage 200 at 100.
            SystemClock.sleep(3000);
            sendProgress(200, 100);
        }
    }

    /**
     * 固件升级发送
     *
     * @param dataBytes 待发送的数据
     * @param isRawFile 是否为 bfu 文件
     * @return 发送结果
     */
    public ResultMsg doUpgrade(byte[] dataBytes, boolean isRawFile) {
        // Stages are reported as 101 before the reboot, 102 before packing, and 103 for each
        // acknowledged packet.
        sendProgress(101, 0);

        // 发送重启命令
        ResultMsg doResult;
        // The reboot is skipped when the card is already in upgrade mode or the file is raw.
        if (!inUpgradeMode && !isRawFile) {
            doResult = sendRebootCommand();
            if (!doResult.isSuccess()) {
                Log.d("FirmwareUpgradeService", "Send reboot cmd failed!");
                return doResult;
            }
        }

        sendProgress(102, 0);

        // 构建固件数据包
        if (dataBytes == null || dataBytes.length == 0) {
            // Null or empty data is checked only after the reboot request, so a missing file still
            // reboots the card.
            doResult = new ResultMsg();
            doResult.setSuccess(false);
            doResult.setState(TransmitState.FileNotFound);
            return doResult;
        }

        List<byte[]> packets;
        if (isRawFile) {
            packets = buildRawFirmwarePacks(dataBytes);
        } else {
            packets = buildFirmwarePacks(dataBytes);
        }

        // buildFirmwarePacks returns null on a bad header. A successful build always holds at
        // least an init packet and an end packet.
        if (packets == null || packets.isEmpty()) {
            doResult = new ResultMsg();
            doResult.setSuccess(false);
            doResult.setState(TransmitState.FileDataCheckError);
            return doResult;
        }

        // 固件升级
        doResult = transmitPackets(packets);
        return doResult;
    }

}
