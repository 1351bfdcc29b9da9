/*
 * Sends smart-settings data, given as a byte array or read from a file, to a card over UDP. It
 * sends a head packet carrying the packet count, then data packets of up to 1000 bytes, each
 * prefixed with a type byte. transmitPackets builds the packet for the helper's state, sends it
 * through transmitPacket with growing timeouts, and advances on success; it stops after the last
 * data packet is acknowledged or on a failed reply. run turns the final reply, or an exception,
 * into a ResultMsg with arg2 set to 1, and closes the socket in finally.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.util.Log;

import app.util.FileUtils;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 发送智能设置数据服务
 */
public class TransmitSmartSettingsService {
    private static final String TAG = "TransmitSmartSettingsSe";
    /**
     * Ten attempts per packet, with timeouts growing from 500 ms to 5 s. Together they add up to
     * 23 seconds of waiting before the timeout propagates.
     */
    private static final int[] sRepeatInterval = new int[]{500, 500, 1000, 1000, 2000, 2000, 3000, 3000, 5000, 5000};
    private static final int NET_PORT = 6101;

    private DatagramSocket mSocket;

    private String mIpAddress;
    private String mCardId;
    private File mFile;
    private byte[] mData;

    // receiver packet
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);

    public TransmitSmartSettingsService(String ip, String filePath, String cardId) {
        this.mIpAddress = ip;
        // Leaves mData null, so transmitPackets reads the file when sending starts.
        this.mFile = new File(filePath);
        this.mCardId = cardId;
    }

    /**
     * With data supplied, no file is read.
     */
    public TransmitSmartSettingsService(String ip, byte[] data, String cardId) {
        this.mIpAddress = ip;
        this.mData = data;
        this.mCardId = cardId;
    }

    /**
     * Catching Exception also turns runtime errors into UNKNOWN. Every path sets arg2 to 1.
     */
    public ResultMsg run() {

        ResultMsg resultMsg = new ResultMsg();
        try {
            Reply reply = transmitPackets();
            if (reply != null) {
                if (reply.isSuccess()) {
                    resultMsg.setSuccess(true);
                    resultMsg.setState(TransmitState.SUCCESS);
                } else {
                    resultMsg.setSuccess(false);
                    resultMsg.setState(TransmitState.REPLY_ERROR);
                }
                // The reply state is copied on success as well as failure.
                resultMsg.setReplyState(reply.getReplyState());
            } else {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
            }
            resultMsg.setArg2(1);

        } catch (FileNotFoundException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileNotFound);
            resultMsg.setArg2(1);

        } catch (SocketTimeoutException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.TIME_OUT);
            resultMsg.setArg2(1);

        } catch (Exception e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            resultMsg.setArg2(1);
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }

        return resultMsg;
    }

    private Reply transmitPackets() throws IOException {
        Reply reply;

        if (mData == null) {
            mData = FileUtils.readBytes(mFile.getAbsolutePath());
        }
        FilePacketHelper filePacketHelper = new FilePacketHelper(mData, mCardId);

        // The socket is created only after the data is read, so a read failure leaves mSocket
        // null, which finally checks.
        mSocket = new DatagramSocket();
        while (true) {
            byte[] data = filePacketHelper.getData();
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(mIpAddress), NET_PORT);

            reply = transmitPacket(packet, 0);

            // Only the reply command decides the next step. A reply carrying any other command
            // matches neither branch, so the same packet is sent again.
            if (reply.getCommand() == Command.SEND_SMART_HEAD) {
                if (reply.isSuccess()) {
                    filePacketHelper.setNext();
                } else {
                    break;
                }
            }

            if (reply.getCommand() == Command.SEND_SMART_DATA) {
                if (reply.isSuccess()) {
                    // The last data packet has index count - 1, and its acknowledgement ends the
                    // loop. With 2500 bytes there are 3 packets, so the acknowledgement of index 2
                    // breaks. With empty data, the count is 0 and index 0 breaks at once.
                    if (filePacketHelper.mPacketNumber < filePacketHelper.mPacketCount - 1) {
                        filePacketHelper.setNext();
                    } else {
                        break;
                    }
                } else {
                    if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {

                        // The expected packet number is a little-endian short at the start of the
                        // message. Out-of-range numbers are ignored by setPacketNumber, so the
                        // same packet is resent.
                        ByteBuffer buffer = reply.getMessage();
                        if (buffer.capacity() > 2) {
                            // 短整型占用两字节
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            short packetNumber = buffer.getShort();
                            filePacketHelper.setPacketNumber(packetNumber);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        return reply;
    }

    /**
     * Same retry scheme as the file service, but using the growing intervals above. Each timeout
     * resends the packet until the last interval is used up.
     */
    private Reply transmitPacket(DatagramPacket packet, int retryTime) throws IOException {
        try {
            mSocket.setSoTimeout(sRepeatInterval[retryTime]);
            mSocket.send(packet);
            mSocket.receive(mReceivePacket);
            return new Reply(mReceivePacket.getData(), mReceivePacket.getLength());
        } catch (SocketTimeoutException e) {
            if ((retryTime + 1) >= sRepeatInterval.length) {
                throw e;
            }
            return transmitPacket(packet, retryTime + 1);
        }
    }

    /**
     * 构造智能设置数据的数据包
     */
    static class FilePacketHelper {
        private static final int FILE_PACKET_SIZE = 1000;  // 单包数据长度
        private final String mCardId;
        private final int mPacketCount; // 包数量
        private final int mFileSize; // 文件长度
        private Command mState; // 发包状态
        private byte[] mBuffer = new byte[1500]; // 发包缓冲区
        private final byte[] mData;
        private int mPacketNumber;

        /**
         * 构造
         */
        public FilePacketHelper(byte[] data, String cardId) throws IOException {
            this.mCardId = cardId;
            this.mData = data;
            this.mFileSize = data.length;
            // Ceiling division of the data length by 1000. For example, 2500 bytes gives 3
            // packets.
            this.mPacketCount = (mFileSize % FILE_PACKET_SIZE > 0) ? mFileSize / FILE_PACKET_SIZE + 1 : mFileSize / FILE_PACKET_SIZE;
            this.mPacketNumber = 0;
            this.mState = Command.SEND_SMART_HEAD;
        }

        public int getProgress() {
            int progress = 0;
            switch (mState) {
                case FILE_START:
                    progress = (1 * 100) / (mPacketCount + 2);
                    break;
                case FILE_END:
                    progress = 100;
                    break;
                default:
                    progress = (mPacketNumber * 100) / (mPacketCount + 2);
                    break;
            }
            return progress;
        }

        public Command getState() {
            return mState;
        }

        /**
         * Accepts 0 through the packet count inclusive. Any other value is only logged, and the
         * current number stays.
         */
        public void setPacketNumber(int packetNumber) {
            if (packetNumber <= mPacketCount && packetNumber >= 0) {
                this.mPacketNumber = packetNumber;
            } else {
                Log.d(TAG, "setPacketNumber::illegal packet number: " + packetNumber);
            }
        }

        /**
         * The head state moves to data packet 0, and each later call adds one. No end state is set
         * here; transmitPackets decides when to stop.
         */
        public void setNext() {
            if (mState == Command.SEND_SMART_DATA) {
                ++mPacketNumber;
            } else if (mState == Command.SEND_SMART_HEAD) {
                mPacketNumber = 0;
                mState = Command.SEND_SMART_DATA;
            }
        }

        /**
         * @return 文件起始包
         */
        private Packet FileStartPacket() {
            //字节长度：cmd+整包数
            byte[] data = new byte[3];
            // The head packet is built without the card id, unlike the data packets.
            data[0] = 0x03;
            //分包数高字节在前
            data[1] = (byte) (mPacketCount >> 8);
            data[2] = (byte) (mPacketCount & 0xFF);
            return new Packet(Command.SEND_SMART_HEAD, data);
        }

        private Packet FileDataPacket(int packetIndex) throws IOException {
            int dataLength;
            // For example, with 2500 bytes, index 1 gets 1000 bytes because 2500 > 2000. Index 2
            // gets 2500 - 2000 = 500 bytes, copied from offset 2000.
            if (mFileSize > FILE_PACKET_SIZE * (packetIndex + 1)) {
                dataLength = FILE_PACKET_SIZE;
            } else {
                dataLength = mFileSize - FILE_PACKET_SIZE * (packetIndex);
            }

            mBuffer[0] = 0x01;   //fileType
            System.arraycopy(mData, FILE_PACKET_SIZE * (packetIndex), mBuffer, 1, dataLength);
            // One type byte followed by the data, so a packet uses at most 1001 bytes of the
            // reused buffer.
            return new Packet(Command.SEND_SMART_DATA, mCardId, mBuffer, dataLength + 1);
        }

        /**
         * 打包智能设置数据
         *
         * @return 文件包报数据
         */
        public byte[] getData() throws IOException {
            switch (mState) {
                case SEND_SMART_HEAD:
                    return FileStartPacket().getData();
                case SEND_SMART_DATA:
                    return FileDataPacket(mPacketNumber).getData();

                default:
                    // Any state other than the head builds a data packet, the same as
                    // SEND_SMART_DATA.
                    return FileDataPacket(mPacketNumber).getData();
            }
        }
    }

}
