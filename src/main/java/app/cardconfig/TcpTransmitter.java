/*
 * Sends a prepared frame to a remote host over TCP and turns the reply into a ResultMsg. send
 * hands the frame bytes to sendWithRetry, which opens a new connection on port 6101 for each
 * attempt and retries on read timeouts. ReplyParser then interprets the collected reply bytes.
 */
package app.cardconfig;

import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpTransmitter {
    private final String host;

    public TcpTransmitter(String host) {
        this.host = host;
    }

    /**
     * Each attempt uses its own socket with a 2-second read timeout. Only a SocketTimeoutException
     * is retried, for at most three attempts: retryCount 0 and 1 retry, and 2 rethrows. Any other
     * failure is rethrown at once.
     */
    private byte[] sendWithRetry(byte[] payload, int retryCount) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        Socket socket = null;

        try {
            socket = new Socket(host, 6101);
            socket.setSoTimeout(2000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            os.write(payload);

            ByteArrayOutputStream replyBuffer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Blocks for the first chunk, then keeps reading only while available() reports bytes
            // already waiting. The reply is whatever has arrived by then.
            do {
                int readCount = is.read(buf);
                if (readCount < 0) {
                    throw new IOException("connection closed before reply");
                }
                replyBuffer.write(buf, 0, readCount);
            } while (is.available() != 0);
            return replyBuffer.toByteArray();

        } catch (Exception e) {
            if (e instanceof SocketTimeoutException && retryCount + 1 < 3) {
                Log.d("TcpCmdTransmit", "transmit: socket time out, retry X " + (retryCount + 1));
                // The retry runs inside this catch, so this attempt's socket is closed in finally
                // only after the nested attempt returns.
                return sendWithRetry(payload, retryCount + 1);
            }
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An IOException becomes SOCKET_ERROR in the returned message instead of being thrown. A
     * successful reply sets SUCCESS and attaches the parsed model with arg1 set to 1 when there is
     * one. An unsuccessful reply records REPLY_ERROR with the parser's reply state.
     */
    public ResultMsg send(Frame frame) {
        ResultMsg msg = new ResultMsg();
        try {
            byte[] replyData = sendWithRetry(frame.getData(), 0);
            ReplyParser parser = new ReplyParser(replyData, replyData.length);
            Log.d("TcpCmdTransmit", "send: reply: " + parser.getReplyState());

            if (parser.isSuccess()) {
                msg.setSuccess(true);
                msg.setState(TransmitState.SUCCESS);
                msg.setReplyState(ReplyState.SUCCESS);

                CardSyncModel cardSyncModel = parser.parseModel();
                if (cardSyncModel != null) {
                    msg.setObj(cardSyncModel);
                    msg.setArg1(1);
                }
            } else {
                msg.setSuccess(false);
                msg.setState(TransmitState.REPLY_ERROR);
                msg.setReplyState(parser.getReplyState());
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.setSuccess(false);
            msg.setState(TransmitState.SOCKET_ERROR);
        }
        return msg;
    }
}
