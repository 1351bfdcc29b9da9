/*
 * Sends a file to a card over UDP as a start packet, then numbered data packets of up to 1000
 * bytes each, then an end packet, and waits for a reply to each packet before moving on. run marks
 * the shared SingleColorSocket as busy, opens a socket and a FilePacketHelper, checks the file
 * size, and hands off to transmitPackets. In that loop, FilePacketHelper.getData builds the packet
 * for the helper's current state, transmitPacket sends it and retries on timeout, and setNext or
 * setPacketNumber moves the helper forward. Progress and failures go to the Handler as messages
 * whose what is the SimpleColorSendProgram ordinal. The socket and file are closed in finally, and
 * the busy flag is cleared before run returns.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class TransmitFileService {
    private static final String TAG = "TransmitFileService";
    /**
     * Receive timeouts in milliseconds, one per attempt. The array length sets the attempt count,
     * so a packet is sent at most ten times, each wait lasting 500 ms, before the timeout
     * propagates.
     */
    private static final int[] sRepeatInterval = new int[]{500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    private static final int NET_PORT = 6101;

    private Handler mHandler;
    private DatagramSocket mSocket;

    private final String mIpAddress;
    private final String mCardId;
    private final String mFilePath;
    /**
     * Last progress percentage posted; sendProgress posts only when the value changes.
     */
    private int mProgress = 0;

    // receiver packet
    private byte[] mReceiveBuffer = new byte[1024];
    /**
     * A single receive packet is reused for every reply, and each Reply is built from its data and
     * received length. Replies longer than 1024 bytes are cut to the buffer size by
     * DatagramSocket.
     */
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);

    public TransmitFileService(Card card, String filePath, Handler handler) {
        this.mIpAddress = card.getNetParams().getIpAddress();
        this.mCardId = card.getCardId();
        this.mFilePath = filePath;
        this.mHandler = handler;
    }

    /**
     * SocketTimeoutException is caught before IOException because it is a subclass. A packet that
     * times out on every retry ends as TIME_OUT, and other I/O errors end as UNKNOWN.
     */
    public ResultMsg run() {
        SingleColorSocket.setSocketBusy(true);

        ResultMsg resultMsg = new ResultMsg(mCardId);
        FilePacketHelper filePacketHelper = null;
        try {
            this.mSocket = new DatagramSocket();

            filePacketHelper = new FilePacketHelper(mFilePath, mCardId);

            // This early return skips the busy-flag reset at the end, so the flag is cleared here.
            // The finally block still closes the socket and the file.
            if (!isFileSizeOk(filePacketHelper.mFileSize)) {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.FileLengthExceedMax);
                sendFailed(resultMsg);
                SingleColorSocket.setSocketBusy(false);
                return resultMsg;
            }

            Reply reply = transmitPackets(filePacketHelper);

            if (reply.isSuccess()) {
                resultMsg.setSuccess(true);
                resultMsg.setState(TransmitState.SUCCESS);
            } else {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.REPLY_ERROR);
                resultMsg.setReplyState(reply.getReplyState());
            }

        } catch (FileNotFoundException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileNotFound);

        } catch (SocketTimeoutException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.TIME_OUT);

        } catch (IOException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);

        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
            if (filePacketHelper != null) {
                try {
                    filePacketHelper.mFile.close();
                } catch (IOException ignore) {
                }
            }
        }

        // The oversized-file path has already posted its failure and returned inside try, so each
        // failure is posted only once.
        if (!resultMsg.isSuccess()) {
            sendFailed(resultMsg);
        }
        SingleColorSocket.setSocketBusy(false);
        return resultMsg;
    }

    /**
     * arg1 is -1 so the receiver can tell a failure, whose obj is the ResultMsg, apart from a
     * progress message, whose obj is the card id and whose arg1 is 0 to 100.
     */
    private void sendFailed(ResultMsg resultMsg) {
        Message message = Message.obtain();
        message.what = ResultCode.SimpleColorSendProgram.ordinal();
        message.obj = resultMsg;
        message.arg1 = -1;
        mHandler.sendMessage(message);
    }

    private void sendProgress(int progress) {
        if (progress != mProgress) {
            mProgress = progress;
            Message message = Message.obtain();
            message.what = ResultCode.SimpleColorSendProgram.ordinal();
            message.obj = mCardId;
            message.arg1 = mProgress;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Loops until the card acknowledges the end packet. A failed reply is returned at once, except
     * for a serial number error that names a usable packet number, in which case sending resumes
     * from that packet. I/O errors, including the final timeout, propagate to run.
     */
    private Reply transmitPackets(FilePacketHelper filePacketHelper) throws IOException {

        while (true) {
            byte[] data = filePacketHelper.getData();
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(mIpAddress), NET_PORT);

            Reply reply = transmitPacket(packet, 0);
            if (reply.isSuccess()) {
                // update progress
                sendProgress(filePacketHelper.getProgress());

                // Only an acknowledged end packet stops the loop with success. Any other
                // acknowledged packet advances the helper.
                if (reply.getCommand() == Command.FILE_END) {
                    return reply;
                }
                filePacketHelper.setNext();

            } else {
                // The card puts the packet number it expects as a little-endian short at the start
                // of the message. Any parsing exception falls through, and the failed reply is
                // returned.
                if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    try {
                        ByteBuffer buffer = reply.getMessage();
                        if (buffer.capacity() > 2) {
                            // 短整型占用两字节
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            short packetNumber = buffer.getShort();
                            // A number equal to the packet count is accepted, and setPacketNumber
                            // turns it into the end packet. For example, with 3 packets, a reply
                            // of 3 resends the end packet.
                            if (packetNumber >= 0 && packetNumber <= filePacketHelper.getPacketCount()) {
                                filePacketHelper.setPacketNumber(packetNumber);
                                continue;
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                return reply;
            }
        }
    }

    /**
     * Each timeout resends the same packet with the next interval, through recursion one level
     * deep per retry. With ten intervals, the call with retryTime 9 rethrows because 9 + 1 >= 10.
     * Non-timeout IOExceptions propagate at once.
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
     * 1024 * 1024 * 8 is 8,388,608. A file of exactly that many bytes is rejected.
     */
    private boolean isFileSizeOk(int fileSize) {
        // 最大为8兆
        return fileSize < 1024 * 1024 * 8;
    }

    /**
     * 获取文件包数据
     */
    private static class FilePacketHelper {
        private static final int FILE_PACKET_SIZE = 1000;  // 单包数据长度
        private final RandomAccessFile mFile;
        private final String mCardId;
        private final int mPacketCount; // 包数量
        private final int mFileSize; // 文件长度
        /**
         * A random 16-bit id sent high byte first in every packet of one transfer, so all packets
         * of a transfer share it.
         */
        private final int mUuid;
        private int mPacketNumber; // 包序号
        private Command mState; // 发包状态
        private byte[] mBuffer = new byte[1500]; // 发包缓冲区

        /**
         * 构造
         *
         * @param filePath file path
         */
        public FilePacketHelper(String filePath, String cardId) throws IOException {
            this.mCardId = cardId;
            this.mFile = new RandomAccessFile(filePath, "r");
            // The file length is truncated to int. run rejects anything of 8 MiB or more.
            this.mFileSize = (int) mFile.length();
            // Ceiling division. For example, 2500 bytes gives 3 packets, 2000 bytes gives 2, and
            // an empty file gives 0.
            this.mPacketCount = (mFileSize % FILE_PACKET_SIZE > 0) ? mFileSize / FILE_PACKET_SIZE + 1 : mFileSize / FILE_PACKET_SIZE;
            this.mUuid = new Random().nextInt() & 0xFFFF;
            this.mPacketNumber = 0;
            this.mState = Command.FILE_START;
        }

        /**
         * The steps are start = 1, data packet n = n + 2 and end = count + 2, each out of count +
         * 2. With 3 packets, start is 20, packet 0 is 40, packet 2 is 80 and end is 100.
         */
        public int getProgress() {
            int progress;
            switch (mState) {
                case FILE_START:
                    progress = 1;
                    break;
                case FILE_END:
                    progress = mPacketCount + 2;
                    break;
                default:
                    progress = mPacketNumber + 2;
                    break;
            }
            float tempProgress = ((float) progress) / (mPacketCount + 2) * 100;

            Log.d(TAG, "getProgress::index = "+ mPacketNumber +", progress = " + tempProgress);

            return (int) tempProgress;
        }

        public int getPacketCount() {
            return mPacketCount;
        }

        /**
         * Used on resync, and sets the state from the number: values at or past the count mean the
         * end packet, anything lower means data.
         */
        public void setPacketNumber(int packetNumber) {
            this.mPacketNumber = packetNumber;
            if (mPacketNumber >= mPacketCount) {
                mState = Command.FILE_END;
            } else {
                mState = Command.FILE_DATA;
            }
        }

        /**
         * FILE_END has no successor, because the loop in transmitPackets returns once the end
         * packet is acknowledged.
         */
        public void setNext() {
            if (mState == Command.FILE_START) {
                mPacketNumber = 0;
                mState = Command.FILE_DATA;
            } else if (mState == Command.FILE_DATA){
                ++mPacketNumber;
                if (mPacketNumber >= mPacketCount) {
                    mState = Command.FILE_END;
                }
            }
        }

        /**
         * 打包文件数据
         *
         * @return 文件包报数据
         */
        public byte[] getData() throws IOException {
            // In FILE_DATA state, getFileDataPacket itself yields the end packet when the index is
            // past the data. For an empty file, this happens at index 0 right after the start
            // packet.
            switch (mState) {
                case FILE_START:
                    return getFileStartPacket().getData();
                case FILE_END:
                    return getFileEndPacket().getData();
                default:
                    return getFileDataPacket(mPacketNumber).getData();
            }
        }

        /**
         * @return 文件起始包
         */
        private Packet getFileStartPacket() {
            //fileType+uuid+packetCount
            byte[] data = new byte[5];
            // Type byte 5, then the uuid and the packet count, each as two bytes with the high
            // byte first.
            data[0] = 5;
            data[1] = (byte) (mUuid >> 8);
            data[2] = (byte) (mUuid & 0xff);
            data[3] = (byte) (mPacketCount >> 8);
            data[4] = (byte) (mPacketCount & 0xff);
            return new Packet(Command.FILE_START, mCardId, data);
        }

        /**
         * @param packetIndex 包索引，从零开始
         * @return 文件包数据包
         * @throws IOException
         */
        private Packet getFileDataPacket(int packetIndex) throws IOException {
            //数据包序号不能大于最大序号
            if (packetIndex * FILE_PACKET_SIZE >= mFileSize) {
                // For example, index 3 of a 2500-byte file gives 3000 >= 2500, so the end packet
                // is built instead.
                return getFileEndPacket();
            }

            //当前数据包的数据长度
            int dataLength = (packetIndex * FILE_PACKET_SIZE + FILE_PACKET_SIZE > mFileSize) ? mFileSize
                    - packetIndex * FILE_PACKET_SIZE : FILE_PACKET_SIZE;

            //fileType+uuid+packetIndex
            mBuffer[0] = 5;
            // The uuid and packet index are written high byte first, in the same layout as the
            // start packet.
            mBuffer[1] = (byte) (mUuid >> 8);
            mBuffer[2] = (byte) (mUuid & 0xff);
            mBuffer[3] = (byte) (packetIndex >> 8);
            mBuffer[4] = (byte) (packetIndex & 0xff);

            // For example, index 2 of a 2500-byte file gives 2000 + 1000 > 2500, so the length is
            // 500, read from offset 2000.
            mFile.seek(packetIndex * FILE_PACKET_SIZE);
            // Data goes after the 5-byte header, so at most 1005 bytes of the 1500-byte buffer are
            // used. The buffer is reused, so only dataLength + 5 bytes belong to this packet.
            mFile.read(mBuffer, 5, dataLength);

            return new Packet(Command.FILE_DATA, mCardId, mBuffer, dataLength + 5);
        }

        /**
         * The end packet has type byte 3 and the uuid only, with no count or index.
         */
        private Packet getFileEndPacket() {
            byte[] data = new byte[3];
            data[0] = 3;
            data[1] = (byte) (mUuid >> 8);
            data[2] = (byte) (mUuid & 0xff);
            return new Packet(Command.FILE_END, mCardId, data);
        }
    }
}
