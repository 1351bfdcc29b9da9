/*
 * Reads a program back from a card over UDP, one numbered chunk at a time, and joins the chunks
 * into a single byte array. readBackScreen sends a read request for chunk 0, 1, 2 and so on
 * through sendAndReceive, and stops when a chunk carries action 1. Each chunk's 10-byte header is
 * checked before its data is copied. The socket and the receive packet are fields shared by all
 * calls; openSocket must run first, and every result path closes the socket. setPassword must be
 * called before reading if the card uses device lock, because the constructor does not set the
 * password.
 */
package app.cardconfig;

import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReadBackTransmitter {

    private DatagramSocket sock;
    private DatagramPacket packet;

    private String password;
    private boolean deviceLock;
    private String ip;
    private String cardId;

    public ReadBackTransmitter(Card card) {
        this.ip = card.getIpAddress();
        this.cardId = card.getCardId();
        this.deviceLock = card.isSupportDeviceLock();
    }

    /**
     * create socket
     */
    private void openSocket() {
        // One 9216-byte packet is reused for every receive, so a reply is only valid until the
        // next receive call.
        packet = new DatagramPacket(new byte[9216], 9216);
        try {
            sock = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * close socket
     */
    private void closeSocket() {
        try {
            DatagramSocket socket = sock;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * read back program
     */
    public ResultMsg readBackScreen() {
        // create socket
        openSocket();
        // receiving buffer
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int capacity = 1024;
        byte[] bytes = new byte[capacity];

        // index is the chunk number being requested. errorCount is declared inside the outer loop,
        // so it restarts at 0 for each new chunk.
        int index = 0;
        while (true) {
            int errorCount = 0;
            while (true) {
                ReplyParser replyParser = null;
                try {
                    replyParser = requestReply(index);
                } catch (IOException e) {
                    e.printStackTrace();
                    return timeoutResult();
                }
                if (!replyParser.isSuccess()) {
                    return errorResult(replyParser.getReplyState());
                }
                ByteBuffer buffer = replyParser.getPayloadBuffer();
                if (buffer.remaining() < 10) {
                    Log.d("ReadBackTransmit", "readBackScreen: reply too short: " + buffer.remaining());
                    return errorResult(ReplyState.UNKNOWN);
                }
                // 固定头长度
                int headerLength = buffer.get();
                // 分片标识
                int action = buffer.get();
                // 分片序号
                int replyIndex = buffer.getInt();
                // 分片实际数据长度
                int dataLength = buffer.getInt();

                // 头长度，包标识，包序号，数据长度任一为负数时，这个包就是非法回包
                if (headerLength < 0 || action < 0 || replyIndex < 0 || dataLength < 0) {
                    Log.d("ReadBackTransmit", "readBackScreen: illegal reply: head length: " + headerLength + ", action: " + action + ", index: " + replyIndex + ", data length: " + dataLength);
                    return errorResult(ReplyState.UNKNOWN);
                }
                // 序号不同，再次发送
                if (replyIndex != index) {
                    Log.d("ReadBackTransmit", "readBackScreen: reply index wrong: " + index + " -> " + replyIndex);
                    // A chunk with the wrong number is requested again up to 3 more times, so 4
                    // tries in total, before the read gives up as a timeout.
                    if (errorCount < 3) {
                        errorCount = 1 + errorCount;
                        continue;
                    }
                    return timeoutResult();
                }
                // 再确认数据长度是否异常
                if (dataLength > 0x800000) {
                    Log.d("ReadBackTransmit", "readBackScreen: illegal data length: " + dataLength);
                    return errorResult(ReplyState.UNKNOWN);
                }
                // 头长度超过10字节时跳过多余部分
                if (headerLength > 10) {
                    int tail = headerLength - 10;
                    int position = buffer.position();
                    if (tail > buffer.remaining()) {
                        Log.d("ReadBackTransmit", "readBackScreen: illegal head length: " + headerLength);
                        return errorResult(ReplyState.UNKNOWN);
                    }
                    ((Buffer) buffer).position(position + tail);
                }
                if (dataLength > buffer.remaining()) {
                    Log.d("ReadBackTransmit", "readBackScreen: data length exceeds reply: " + dataLength + " > " + buffer.remaining());
                    return errorResult(ReplyState.UNKNOWN);
                }
                // 缓冲不足时扩容
                if (dataLength > bytes.length) {
                    bytes = new byte[dataLength];
                }
                buffer.get(bytes, 0, dataLength);
                output.write(bytes, 0, dataLength);
                // 是否完成分片
                if (action == 1) {
                    this.closeSocket();
                    return successResult(output.toByteArray());
                }
                index = index + 1;
                break;
            }
        }
    }

    /**
     * send and receiving reply
     *
     * @param index reply index
     */
    private ReplyParser requestReply(int index) throws IOException {
        Frame readFrame = buildReadRequest(index);
        return sendAndReceive(readFrame);
    }

    /**
     * build read back request
     *
     * @param index reply index
     */
    private Frame buildReadRequest(int index) {
        // Byte 0 is a fixed 0x05, followed by the chunk index big-endian. For example, index 258
        // gives 00 00 01 02.
        byte[] data = new byte[5];
        data[0] = 0x05;
        data[1] = (byte) ((index >> 24) & 0xFF);
        data[2] = (byte) ((index >> 16) & 0xFF);
        data[3] = (byte) ((index >> 8) & 0xFF);
        data[4] = (byte) (index & 0xFF);
        return new Frame.Builder()
                .setCommand(ProtocolCommand.READ_BACK_PROGRAM)
                .setData(data)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(deviceLock)
                .build();
    }

    /**
     * send to card with retries
     */
    private ReplyParser sendAndReceive(Frame frame) throws IOException {
        // The frame's random session id is the value the reply's sequence must equal.
        int index = frame.getReplyIndex();
        byte[] data = frame.getData();
        DatagramPacket request = new DatagramPacket(data, data.length, InetAddress.getByName(ip), 6101);

        ReplyParser reply = null;
        int timeoutCount = 0;
        boolean shouldRetry;

        // There are at most 6 sends, with timeoutCount going 0..5. The receive timeout grows from
        // 1000 ms by 500 ms per failure, up to 3500 ms. Within one send, up to 10 replies with
        // another sequence are dropped before resending.
        do {
            shouldRetry = false;
            try {
                int timeoutMills = ((timeoutCount * 500) + 1000);
                sock.setSoTimeout(timeoutMills);
                sock.send(request);
                int replyCount = 0;
                while (replyCount < 10) {
                    sock.receive(packet);
                    reply = new ReplyParser(packet.getData(), packet.getLength());
                    // 检测包序号是否匹配
                    if (reply.getSequence() == index) {
                        break;
                    }
                    Log.w("ReadBackTransmit", "reply message id: " + reply.getSequence() + " not match: " + index);
                    replyCount ++;
                    reply = null;
                }
                if (reply == null) {
                    timeoutCount ++;
                    shouldRetry = timeoutCount <= 5;
                }
            } catch (SocketTimeoutException e) {
                timeoutCount ++;
                shouldRetry = timeoutCount <= 5;
            }
        } while (shouldRetry);

        // After the last retry the caller gets SocketTimeoutException, which readBackScreen turns
        // into a timeout result.
        if (reply == null) {
            throw new SocketTimeoutException();
        }
        return reply;
    }

    private ResultMsg errorResult(ReplyState state) {
        Log.d("ReadBackTransmit", "replyError: " + state);
        this.closeSocket();
        ResultMsg resultMsg = new ResultMsg();
        resultMsg.setSuccess(false);
        resultMsg.setState(TransmitState.REPLY_ERROR);
        resultMsg.setReplyState(state);
        return resultMsg;
    }

    /**
     * This does not close the socket. The success path in readBackScreen closes it before calling
     * this.
     */
    private ResultMsg successResult(byte[] data) {
        ResultMsg resultMsg = new ResultMsg();
        resultMsg.setSuccess(true);
        resultMsg.setState(TransmitState.SUCCESS);
        resultMsg.setReplyState(ReplyState.SUCCESS);
        resultMsg.setObj(data);
        return resultMsg;
    }

    private ResultMsg timeoutResult() {
        this.closeSocket();
        ResultMsg resultMsg = new ResultMsg();
        resultMsg.setSuccess(false); // 是否发送成功
        resultMsg.setState(TransmitState.TIME_OUT); // 超时
        return resultMsg;
    }

    /**
     * set password
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
