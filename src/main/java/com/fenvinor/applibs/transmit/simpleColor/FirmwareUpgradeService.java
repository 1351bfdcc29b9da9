/*
 * Upgrades a card's firmware over UDP. The constructor copies the card's address, id, boot flag
 * and model details. start marks the shared socket busy, runs the upgrade and reports the result
 * through the handler. run reboots the card first unless it is already in boot state.
 * getFirmwarePacks then checks and XOR-decodes the image and splits it into a head packet,
 * 1000-byte content packets and an end packet. transmitPackets sends these one at a time and waits
 * for a reply to each. While sending, arg1 carries progress values from 1 to 100; it is 1000 on
 * completion, and -1 with the ResultMsg in obj on failure.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

public class FirmwareUpgradeService {
    private static final String TAG = "FirmwareUpgradeService";
    /**
     * Every firmware packet goes to this UDP port on the card's IP, while the reboot command is
     * sent through TransmitCmdService.
     */
    private static final int NET_PORT = 6101;

    private final byte[] mFirmwareData;
    private Handler mHandler;
    /**
     * One buffer and one packet are reused for every receive, so each new receive writes into the
     * same array that earlier Reply objects were built from. A reply longer than 1024 bytes is cut
     * to that length.
     */
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);
    /**
     * True when the card reports screen status 0x04, in which case run skips the reboot command.
     */
    private boolean mBootState;
    private final String mIpAddress;
    private final String mCardId;
    private boolean mSmartSetting;
    /**
     * Stays 0 when the card has no model, so getFirmwarePacks then accepts only images whose byte
     * 18 is 0.
     */
    private int mCardModelId;
    private int mProgress;

    public FirmwareUpgradeService(Card card, byte[] firmwareData, Handler handler) {
        mIpAddress = card.getNetParams().getIpAddress();
        mCardId = card.getCardId();
        mBootState = card.getScreenStatus() == 0x04;
        mFirmwareData = firmwareData;
        CardModel model = card.getModel();
        if (null != model){
            // A model, when present, must be a SimpleColorCardModel, or this cast throws
            // ClassCastException.
            mSmartSetting = ((SimpleColorCardModel) model).isSupportSmartSetting();
            mCardModelId = model.getId();
        }
        mHandler = handler;
    }

    /**
     * Blocks the calling thread for the whole transfer, including every retry and a 3-second pause
     * on success.
     */
    public void start(){
        SingleColorSocket.setSocketBusy(true);
        ResultMsg msg = run();
        // The busy flag is cleared as soon as run returns, before any result is posted.
        SingleColorSocket.setSocketBusy(false);
        if(!msg.isSuccess()){//error
            setErrorCode(msg);
        }else {
            // Waits 3 seconds after the last reply before posting 1000, a completion value outside
            // the 1..100 range used while sending.
            SystemClock.sleep(3000);
            sendProgress(1000);
        }
    }

    public ResultMsg run(){
        // Reset so that the change check in sendProgress starts fresh on each run.
        mProgress = 0;
        if (!mBootState) {
            ResultMsg msg = sendRebootCmd();
            if (!msg.isSuccess()) {
                Log.d(TAG, "Send reboot cmd failed!");
                return msg;
            }
            // Posts 1 once the reboot command succeeds; a card already in boot state posts no such
            // step.
            sendProgress(1);
        }

        if (null == mFirmwareData || mFirmwareData.length == 0) {
            ResultMsg msg = new ResultMsg();
            msg.setSuccess(false);
            msg.setState(TransmitState.FileNotFound);
            return msg;
        }

        // Returns null on any header, model or size check failure, which is reported as
        // FileDataCheckError.
        List<byte[]> dataPacks = getFirmwarePacks(mFirmwareData);
        if (null == dataPacks || dataPacks.isEmpty()) {
            ResultMsg msg = new ResultMsg();
            msg.setSuccess(false);
            msg.setState(TransmitState.FileDataCheckError);
            return msg;
        }
        return transmitPackets(dataPacks);
    }

    private ResultMsg sendRebootCmd() {
        Packet packet = new Packet(Command.REBOOT, mCardId, new byte[]{2, 1});
        return new TransmitCmdService(mIpAddress, packet.getData()).run();
    }

    /**
     * Posts only when the value differs from the last one posted, so several packets that map to
     * the same percentage produce a single message.
     */
    private void sendProgress(int progress){
        if (mProgress != progress){
            mProgress = progress;
            Message message = Message.obtain();
            message.arg1 = progress;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Failures use arg1 -1 and put the ResultMsg in obj, so receivers tell them apart from
     * progress by arg1.
     */
    private void setErrorCode(ResultMsg msg){
        Message message = Message.obtain();
        message.obj = msg;
        message.arg1 = -1;
        mHandler.sendMessage(message);
    }

    /**
     * Sends the packets in list order on one socket and moves on only after a reply arrives. It
     * stops at the first failed reply unless the card names a packet to resend from. Retries that
     * run out raise SocketTimeoutException, which becomes TIME_OUT; other I/O errors become
     * SOCKET_ERROR. The socket is closed in every case.
     */
    private ResultMsg transmitPackets(List<byte[]> dataPacks) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            Reply reply = null;
            for (int i = 0; i < dataPacks.size(); i++) {
                byte[] data = dataPacks.get(i);
                // The host is resolved again for each packet; an unresolvable address throws
                // UnknownHostException, which is an IOException and so gives SOCKET_ERROR.
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(mIpAddress), NET_PORT);
                // The head packet gets up to 30 attempts with a 1-second pause after each timeout.
                // Content and end packets get 6 attempts with no pause.
                if (i == 0) {
                    reply = transmitPacket(socket, packet, 0, 30, 1000);
                } else {
                    reply = transmitPacket(socket, packet, 0, 6, 0);
                }
                if (!reply.isSuccess()) {
                    // On a sequence error, the card's reply holds the packet number it expects, as
                    // a little-endian short.
                    if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                        try {
                            ByteBuffer buffer = reply.getMessage();
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            int shouldSendNumber = buffer.getShort();
                            // A negative number or a parse exception falls through to break and
                            // ends the transfer as REPLY_ERROR. The continue also skips the
                            // progress update for this step.
                            if (shouldSendNumber >= 0) {
                                // Content packet N sits at list index N + 1, after the head packet
                                i = shouldSendNumber;
                                Log.d(TAG, "transmitPackets::Serial number error, should send: " + i);
                                continue;
                            }
                        } catch (Exception e) { //Catch serial number parse error
                        }
                    }
                    // Any other failed reply ends the loop, and reply keeps that failure.
                    break;
                }
                // Maps packet i+1 of n onto 1..100 with rounding. With 10 packets, i=0 gives
                // 0.1*99+1+0.5 = 11.4, so 11, and i=9 gives 100.5, so 100.
                sendProgress((int)((float)(i + 1) / dataPacks.size() * 99 + 1 + 0.5f));
            }

            ResultMsg msg = new ResultMsg();
            // reply stays null only when the list is empty, which run already rules out.
            if (reply == null) {
                msg.setSuccess(false);
                msg.setState(TransmitState.UNKNOWN);
            }else {
                // The last reply received decides the outcome.
                Log.d(TAG, "transmitPackets:: transmit finish: " + reply.getReplyState());
                if (reply.isSuccess()) {
                    msg.setSuccess(true);
                    msg.setState(TransmitState.SUCCESS);
                } else {
                    msg.setSuccess(false);
                    msg.setState(TransmitState.REPLY_ERROR);
                    msg.setReplyState(reply.getReplyState());
                }
            }
            return msg;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            ResultMsg msg = new ResultMsg();
            msg.setSuccess(false);
            msg.setState(TransmitState.TIME_OUT);
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
            ResultMsg msg = new ResultMsg();
            msg.setSuccess(false);
            msg.setState(TransmitState.SOCKET_ERROR);
            return msg;
        } finally {
            if (null != socket) {
                socket.close();
            }
        }
    }

    /**
     * Timeout for an attempt: 1000 ms for the first send, then 20% more per retry, capped at 2000
     * ms. The sequence is 1000, 1200, 1440, 1728, then 2073, which is capped to 2000.
     */
    private int calculateTimeOut(int time) {
        if (time <= 0)
            return 1000;
        int timeOut = (int) (calculateTimeOut(time - 1) * (float)1.2);
        if (timeOut > 2000) {
            return 2000;
        }
        return timeOut;
    }

    /**
     * Sends the packet and waits for one reply, retrying by recursion after each timeout until
     * needTime attempts have failed. time counts attempts already made, so callers pass 0, and the
     * recursion depth is at most needTime.
     */
    private Reply transmitPacket(DatagramSocket socket, DatagramPacket packet, int time, int needTime, int sleep) throws IOException {
        try {
            int timeout = calculateTimeOut(time);
            if (time > 0)
                Log.d(TAG, "transmitPacket:: repeat time: " + time + ", timeout: " + timeout);
            socket.setSoTimeout(timeout);
            socket.send(packet);

            socket.receive(mReceivePacket);
            // The reply is built from the shared receive buffer together with the received length.
            return new Reply(mReceivePacket.getData(), mReceivePacket.getLength());
        } catch (SocketTimeoutException e) {
            time++;
            if (time >= needTime) {
                throw e;
            } else {
                // The pause adds to the growing timeout, so a head packet can wait through 30
                // attempts of up to 2 s each, with 1 s between them.
                if (sleep > 0) {
                    SystemClock.sleep(sleep);
                }
                return transmitPacket(socket, packet, time, needTime, sleep);
            }
        }
    }

    private byte[] readFileToBytes(String path) {
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                Log.d(TAG, "readFileToBytes::file not exists!");
                return null;
            } else if (file.length() > 8 * 1024 * 1024) {
                Log.d(TAG, "readFileToBytes::file size is too large!");
                return null;
            }
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                } else {
                    outputStream.write(buf, 0, len);
                }
            }
            return outputStream.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Checks the image header, decodes the payload and builds the ordered packet list that
     * transmitPackets sends. Bytes 0-1 must match two fixed marker values and byte 18 must equal
     * the card's model id; any failure returns null.
     */
    private List<byte[]> getFirmwarePacks(byte[] data) {
        if (data == null || data.length < 20 || data[0] != 0x48 || data[1] != 0x44) {
            Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
            return null;
        }
        int cardType = data[18];
        if (cardType != mCardModelId) {
            Log.d(TAG, "getFirmwarePacks::card model not match!");
            return null;
        }

        int parseStartIndex, fileSizeBIndex = 0, fileSizeBSize = 0;
        // With smart setting, the image has a 50-byte header that locates a second section B.
        // Bytes 20-23 hold its big-endian offset from the header end, and bytes 24-27 its
        // big-endian size. Otherwise the header is 20 bytes and B is empty.
        if (mSmartSetting) {
            parseStartIndex = 50;
            if (data.length < parseStartIndex) {
                Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
                return null;
            }
            fileSizeBIndex = ((data[20] & 0xFF) << 24) | ((data[21] & 0xFF) << 16) | ((data[22] & 0xFF) << 8) | ((data[23] & 0xFF));
            fileSizeBSize = ((data[24] & 0xFF) << 24) | ((data[25] & 0xFF) << 16) | ((data[26] & 0xFF) << 8) | ((data[27] & 0xFF));
        } else {
            parseStartIndex = 20;
        }
        byte firmwareType = data[19];

        // Long arithmetic keeps these sums from overflowing int, and the checks keep both B and
        // the region before it inside the image.
        if (fileSizeBIndex < 0 || fileSizeBSize < 0
                || (long) parseStartIndex + fileSizeBSize > data.length
                || (long) parseStartIndex + fileSizeBIndex + fileSizeBSize > data.length) {
            Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
            return null;
        }

        // Section A is every byte after the header except the last fileSizeBSize bytes, wherever
        // B's offset points.
        int fileSizeA = data.length - parseStartIndex - fileSizeBSize;

        int dataPackSize = 1000;
        // Ceiling division into 1000-byte packs: 2500 bytes give 3 packs of 1000, 1000 and 500,
        // and 0 bytes give none.
        int dataSizeA = fileSizeA / dataPackSize + (fileSizeA % dataPackSize != 0 ? 1 : 0);
        int dataSizeB = fileSizeBSize / dataPackSize + (fileSizeBSize % dataPackSize != 0 ? 1 : 0);
        byte[] dataA = new byte[fileSizeA];
        System.arraycopy(data, parseStartIndex, dataA, 0, dataA.length);
        byte[] dataB = new byte[fileSizeBSize];
        System.arraycopy(data, parseStartIndex + fileSizeBIndex, dataB, 0, dataB.length);

        // The shifted-by-10 term only touches the low nibble, which the mask clears. So the key is
        // the low four bits of cardType moved into the high four; 0x12 gives 0x20. Every byte of A
        // and B is XORed with it.
        byte decryptByte = (byte) (((cardType << 4) + ((cardType >> 10) & 0x0F)) & 0xF0);
        //Decrypt Data
        for (int i = 0; i < dataA.length; i++) {
            dataA[i] = (byte) (dataA[i] ^ decryptByte);
        }
        for (int i = 0; i < dataB.length; i++) {
            dataB[i] = (byte) (dataB[i] ^ decryptByte);
        }

        // Only the low 16 bits of this random number are written into each packet of this
        // transfer.
        int fileNumber = new Random().nextInt();
        List<byte[]> scanDataPacks = new ArrayList<>();
        byte[] headData = packHeadData(fileNumber, dataSizeA, cardType, dataSizeB);
        scanDataPacks.add(headData);

        // A's content packets are numbered from 0 and B continues after them, so with 3 A packs
        // B's first pack is number 3.
        for (int i = 0; i < dataSizeA; i++) {
            int startIndex = i * dataPackSize;
            int endIndex = (i + 1) * dataPackSize;
            if (endIndex > dataA.length) {
                endIndex = dataA.length;
            }
            byte[] contentData = new byte[endIndex - startIndex];
            System.arraycopy(dataA, startIndex, contentData, 0, contentData.length);
            byte[] packData = packContentData(fileNumber, i, contentData);
            scanDataPacks.add(packData);
        }

        for (int i = 0; i < dataSizeB; i++) {
            int startIndex = i * dataPackSize;
            int endIndex = (i + 1) * dataPackSize;
            if (endIndex > dataB.length) {
                endIndex = dataB.length;
            }
            byte[] contentData = new byte[endIndex - startIndex];
            System.arraycopy(dataB, startIndex, contentData, 0, contentData.length);
            byte[] packData = packContentData(fileNumber, i + dataSizeA, contentData);
            scanDataPacks.add(packData);
        }

        byte[] endData = packEndData(fileNumber);
        scanDataPacks.add(endData);
        return scanDataPacks;
    }

    /**
     * Builds the 47-byte head payload, where bytes 11-46 stay zero. Counts, file number and card
     * type are written big-endian in two bytes, so only their low 16 bits are carried.
     */
    private byte[] packHeadData(int fileNumber, int dataSizeA, int cardType, int dataSizeB) {
        byte command = 0x2F;
        byte[] bytes = new byte[47];
        bytes[0] = command;
        bytes[1] = (byte) ((fileNumber >> 8) & 0xFF);
        bytes[2] = (byte) (fileNumber & 0xFF);
        bytes[3] = (byte) ((dataSizeA >> 8) & 0xFF);
        bytes[4] = (byte) (dataSizeA & 0xFF);
        bytes[5] = (byte) 0;
        bytes[6] = (byte) 0x04;
        bytes[7] = (byte) ((cardType >> 8) & 0xFF);
        bytes[8] = (byte) (cardType & 0xFF);
        bytes[9] = (byte) ((dataSizeB >> 8) & 0xFF);
        bytes[10] = (byte) (dataSizeB & 0xFF);
        return new Packet(Command.INIT_SEND_REAL_FILE, mCardId, bytes).getData();
    }

    /**
     * The content payload is a 5-byte prefix (marker, file number, packet number) followed by up
     * to 1000 content bytes.
     */
    private byte[] packContentData(int fileNumber, int number, byte[] content) {
        byte command = 0x05;
        byte[] bytes = new byte[content.length + 5];
        bytes[0] = command;
        bytes[1] = (byte) ((fileNumber >> 8) & 0xFF);
        bytes[2] = (byte) (fileNumber & 0xFF);
        bytes[3] = (byte) ((number >> 8) & 0xFF);
        bytes[4] = (byte) (number & 0xFF);
        System.arraycopy(content, 0, bytes, 5, content.length);
        return new Packet(Command.SEND_REAL_FILE, mCardId, bytes).getData();
    }

    /**
     * The end payload carries only the marker byte and the file number.
     */
    private byte[] packEndData(int fileNumber) {
        byte command = 0x03;
        byte[] bytes = new byte[3];
        bytes[0] = command;
        bytes[1] = (byte) ((fileNumber >> 8) & 0xFF);
        bytes[2] = (byte) (fileNumber & 0xFF);
        return new Packet(Command.END_SEND_REAL_FILE, mCardId, bytes).getData();
    }
}
