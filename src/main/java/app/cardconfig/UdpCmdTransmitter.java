/*
 * Sends one prebuilt Frame to a card over UDP port 6101 and returns the outcome as a ResultMsg. A
 * successful reply may also carry a parsed CardSyncModel. sendWithRetry resends on each timeout
 * with the next longer wait from retryTimeouts. transmit loops only to resend after
 * CHECKSUM_ERROR. The first datagram received is taken as the reply, without a sequence check.
 */
package app.cardconfig;

import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpCmdTransmitter {
    private final String ip;

    /**
     * Five attempts waiting 1200 to 2400 ms each, up to 9000 ms in total before TIME_OUT.
     */
    private static final int[] retryTimeouts = {1200, 1500, 1800, 2100, 2400};

    private DatagramSocket socket;
    private DatagramPacket receivePacket;

    public UdpCmdTransmitter(String ipAddress) {
        ip = ipAddress;
        byte[] buffer = new byte[1024];
        receivePacket = new DatagramPacket(buffer, buffer.length);
    }

    /**
     * index selects the wait and recursion depth is at most five. Non-timeout IOExceptions, and
     * the timeout after the last wait, are rethrown.
     */
    private ReplyParser sendWithRetry(DatagramPacket sendPacket, int index) throws IOException {
        try {
            socket.setSoTimeout(retryTimeouts[index]);
            socket.send(sendPacket);
            socket.receive(receivePacket);
            return new ReplyParser(receivePacket.getData(), receivePacket.getLength());
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                if (index + 1 < retryTimeouts.length) {
                    return sendWithRetry(sendPacket, index + 1);
                }
            }
            throw e;
        }
    }

    public ResultMsg transmit(Frame frame) {
        ResultMsg result = new ResultMsg();

        boolean done = false;
        app.tick.ConnectionState.setConnected(true);

        try {
            socket = new DatagramSocket();

            byte[] data = frame.getData();

            DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(ip), 6101);

            // Repeats for as long as the card answers CHECKSUM_ERROR, pausing 100 ms and starting
            // a fresh retry sequence at the shortest timeout each time.
            while (!done) {
                ReplyParser reply = sendWithRetry(sendPacket, 0);

                if (!reply.isSuccess()) {
                    if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR) {
                        Log.d("UdpCmdTransmit", "Transmit cmd, check sum error.");
                        SystemClock.sleep(100);
                        continue;
                    }
                }
                Log.d("UdpCmdTransmit", "send::" + reply.getReplyState());
                if (reply.isSuccess()) {
                    result.setSuccess(true);
                    result.setState(TransmitState.SUCCESS);
                    result.setReplyState(ReplyState.SUCCESS);

                    // arg1 = 1 marks that obj holds a parsed model; with no model both stay unset.
                    CardSyncModel model = reply.parseModel();
                    if (model != null) {
                        result.setObj(model);
                        result.setArg1(1);
                    }
                } else {
                    result.setSuccess(false);
                    result.setState(TransmitState.REPLY_ERROR);
                    result.setReplyState(reply.getReplyState());
                }
                done = true;
            }
        } catch (SocketTimeoutException timeExp) {
            result.setSuccess(false);
            result.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (socket != null) socket.close();
        }

        app.tick.ConnectionState.setConnected(false);

        return result;
    }
}
