/*
 * Reads and writes a fixed 372,736-byte flash region on a card through READ_WRITE_FLASH frames
 * sent with UdpClient in chunks of 1024 bytes. The three frame builders share an 8-byte header:
 * first byte 8, an operation byte (0 for flashQueryCommand, 1 for flashOperationCommand, 2 for
 * flashDataCommand), a big-endian 32-bit address and a big-endian 16-bit length; the data frame
 * appends the payload after it. readFile concatenates the payloads of successive query replies.
 * writeFile sends an operation frame at each 4096-byte boundary before the data frames. Both stop
 * at the first failed reply, report percent progress to an optional listener and return a
 * ResultMsg.
 */
package app.cardconfig;

import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class FlashTransmitter {
    private final String cardId;
    private final String ip;
    /**
     * Frames request the device lock only when this is greater than 0.
     */
    private final int protocolVersion;

    private String password;

    public FlashTransmitter(SimpleColorCard card) {
        this.ip = card.getNetParams().getIpAddress();
        this.cardId = card.getCardId();
        this.protocolVersion = card.getProtocolVersion();
    }

    /**
     * Operation byte 1. writeFile sends it with length 4096 at every 4096-byte boundary.
     */
    private Frame flashOperationCommand(int address, int length) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 8;
        cmd[1] = 1;
        cmd[2] = (byte) ((address >> 24) & 0xFF);
        cmd[3] = (byte) ((address >> 16) & 0xFF);
        cmd[4] = (byte) ((address >> 8) & 0xFF);
        cmd[5] = (byte) (address & 0xFF);
        cmd[6] = (byte) ((length >> 8) & 0xFF);
        cmd[7] = (byte) (length & 0xFF);
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.READ_WRITE_FLASH)
                .setData(cmd)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(protocolVersion > 0)
                .build();
        return frame;
    }

    /**
     * Operation byte 0 with no payload. The chunk's data is expected in the reply payload.
     */
    private Frame flashQueryCommand(int address, int length) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 8;
        cmd[1] = (byte) 0;
        cmd[2] = (byte) ((address >> 24) & 0xFF);
        cmd[3] = (byte) ((address >> 16) & 0xFF);
        cmd[4] = (byte) ((address >> 8) & 0xFF);
        cmd[5] = (byte) (address & 0xFF);
        cmd[6] = (byte) ((length >> 8) & 0xFF);
        cmd[7] = (byte) (length & 0xFF);
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.READ_WRITE_FLASH)
                .setData(cmd)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(protocolVersion > 0)
                .build();
        return frame;
    }

    /**
     * Copies length bytes from data[offset] after the 8-byte header; the header's length field
     * holds the same count.
     */
    private Frame flashDataCommand(int address, byte[] data, int offset, int length) {
        byte[] cmd = new byte[8 + length];
        cmd[0] = (byte) 8;
        cmd[1] = (byte) 2;
        cmd[2] = (byte) ((address >> 24) & 0xFF);
        cmd[3] = (byte) ((address >> 16) & 0xFF);
        cmd[4] = (byte) ((address >> 8) & 0xFF);
        cmd[5] = (byte) (address & 0xFF);
        cmd[6] = (byte) ((length >> 8) & 0xFF);
        cmd[7] = (byte) (length & 0xFF);
        System.arraycopy(data, offset, cmd, 8, length);
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.READ_WRITE_FLASH)
                .setData(cmd)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(protocolVersion > 0)
                .build();
        return frame;
    }

    /**
     * 372,736 is exactly 364 chunks of 1024, so with these constants the last chunk is full and n
     * is never shortened.
     */
    public ResultMsg readFile(ProgressListener listener) {
        ResultMsg result = new ResultMsg();
        UdpClient client = new UdpClient();
        client.setHost(ip);
        client.setTimeouts(900, 300);
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            ReplyParser reply = null;
            for (int i = 0; i < 372736; i += 1024) {
                int n = 1024;
                int offset = i + n;
                if (offset > 372736) {
                    n = 372736 - i;
                }
                // Each chunk is sent with a retry count of 5.
                reply = client.send(flashQueryCommand(i, n), 5);
                if (reply.isSuccess()) {
                    ByteBuffer byteBuffer = reply.getPayloadBuffer();
                    // Appends only the bytes from the payload buffer's position to its limit.
                    bas.write(byteBuffer.array(), byteBuffer.position(), byteBuffer.remaining());
                    if (listener != null) {
                        // Reports the percentage completed after this chunk, e.g. 1024 / 372736 *
                        // 100 ≈ 0.27 after the first chunk and 100 after the last.
                        listener.onProgress((float)(offset) / 372736 * 100);
                    }
                } else {
                    break;
                }
            }
            // reply is the last one received, so after a break it is the failing reply and its
            // state is passed on.
            if (reply.isSuccess()) {
                result.setSuccess(true);
                result.setState(TransmitState.SUCCESS);
                result.setObj(bas.toByteArray());
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.REPLY_ERROR);
                result.setReplyState(reply.getReplyState());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
        } finally {
            client.close();
        }
        return result;
    }

    public ResultMsg writeFile(byte[] data, ProgressListener listener) {
        ResultMsg result = new ResultMsg();
        // Null or empty data is reported as FileNotFound without opening a client.
        if (data == null || data.length == 0) {
            result.setSuccess(false);
            result.setState(TransmitState.FileNotFound);
            return result;
        }
        UdpClient client = new UdpClient();
        client.setHost(ip);
        client.setTimeouts(900, 300);
        ReplyParser reply = null;
        try {
            for (int i = 0; i < data.length; i += 1024) {
                // erase each 4096-byte block before writing into it
                if (i % 4096 == 0) {
                    reply = client.send(flashOperationCommand(i, 4096), 5);
                    if (!reply.isSuccess()) {
                        break;
                    }
                }
                int n = 1024;
                int offset = i + n;
                if (offset > data.length) {
                    n = data.length - i;
                }
                // For 5000 bytes the sequence is: operation at 0, data 1024 bytes at 0, 1024, 2048
                // and 3072, operation at 4096, then data 904 bytes at 4096.
                reply = client.send(flashDataCommand(i, data, i, n), 5);
                if (!reply.isSuccess()) {
                    break;
                }
                if (listener != null) {
                    listener.onProgress((float) (i + n) / data.length * 100);
                }
            }
            // reply is non-null here because non-empty data always causes at least one send.
            if (reply.isSuccess()) {
                result.setSuccess(true);
                result.setState(TransmitState.SUCCESS);
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.REPLY_ERROR);
                result.setReplyState(reply.getReplyState());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
        } finally {
            client.close();
        }

        return result;
    }

    /**
     * Receives a percentage from 0 to 100 after each successful chunk.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
}
