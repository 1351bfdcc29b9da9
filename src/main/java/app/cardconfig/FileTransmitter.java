/*
 * Sends a file to a card over UDP port 6101 as a series of packets produced by FileSender,
 * reporting progress and the final outcome through an Android Handler. transmit opens a new
 * DatagramSocket, rejects files over 8 MiB, then runs transferFile. transferFile asks the sender
 * for each packet, sends it with sendAndReceive, and uses the reply to advance, seek, resend or
 * stop. sendAndReceive retries with a growing timeout and accepts only replies whose sequence
 * matches the packet's reply index. The socket and counters are fields that transmit resets or
 * replaces at the start of each call, and setPassword must come before transmit for the password
 * to reach the sender.
 */
package app.cardconfig;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileTransmitter {
    private final String cardId;
    private final String ip;
    private final boolean supportDeviceLock;

    private String password;
    /**
     * Receives both progress messages and failure results, all with the same what code; arg1 tells
     * them apart (-1 for a result, otherwise the progress value).
     */
    private Handler handler;

    /**
     * Last progress value sent, used to drop repeats; because it starts at 0, a first report of 0
     * produces no message.
     */
    private int progress = 0;

    /**
     * One buffer and packet are reused by every receive in sendAndReceive, so each receive
     * overwrites the previous datagram's bytes.
     */
    private byte[] receiveBuffer = new byte[1024];
    private DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
    private DatagramSocket socket;

    private int sentCount;
    private int timeoutCount;
    /**
     * Allows at most one SYSTEM_BUSY recovery at FILE_START per transmit call.
     */
    private int systemBusyRetries;
    /**
     * Zero-based index of the send attempt that produced the latest reply; transferFile reads it
     * to tell a first-try reply from one that came after a resend.
     */
    private int attempt;

    public FileTransmitter(Card card, Handler handler) {
        this.ip = card.getNetParams().getIpAddress();
        this.cardId = card.getCardId();
        this.supportDeviceLock = card.isSupportDeviceLock();
        ((SimpleColorCard) card).getProtocolVersion();
        this.handler = handler;
    }

    /**
     * arg1 = -1 marks a final result carrying a ResultMsg in obj, unlike progress messages, whose
     * obj is the card id.
     */
    private void sendResult(ResultMsg result) {
        Message message = Message.obtain();
        message.what = ResultCode.SimpleColorSendProgram.ordinal();
        message.obj = result;
        message.arg1 = -1;
        handler.sendMessage(message);
    }

    /**
     * Sends only when the value changes; if the sender reports 250 for two packets in a row, only
     * one message goes out.
     */
    private void reportProgress(int progress) {
        if (progress != this.progress) {
            this.progress = progress;
            Message message = Message.obtain();
            message.what = ResultCode.SimpleColorSendProgram.ordinal();
            message.obj = cardId;
            message.arg1 = this.progress;
            handler.sendMessage(message);
        }
    }

    private ReplyParser sendAndReceive(byte[] data, int count) throws IOException {
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(ip), 6101);

        // Only a reply whose sequence equals this index counts as the answer to this packet.
        int serialNumber = Frame.readReplyIndex(data);
        // Grows by 300 ms only after a timeout; with count 5 and every try timing out, the waits
        // are 900, 1200, 1500, 1800 and 2100 ms.
        int timeout = 900;
        ReplyParser reply = null;
        for (int i = 0; i < count; i++) {
            try {
                attempt = i;
                sentCount++;
                StatCounter.getInstance().incrementSend();
                // The timeout applies to each receive separately, so a timeout on any of the up to
                // 10 receives ends this attempt.
                socket.setSoTimeout(timeout);
                socket.send(sendPacket);

                int m = 0;
                while (m < 10) {
                    socket.receive(receivePacket);
                    reply = new ReplyParser(receivePacket.getData(), receivePacket.getLength());
                    if (reply.getSequence() == serialNumber) break;
                    Log.w("TransmitFileService", "reply message id: " + reply.getSequence() + " not match: " + serialNumber);
                    m++;
                    reply = null;
                }
                // A matching reply ends the retries; 10 stale replies or a timeout move on to the
                // next attempt.
                if (reply != null)
                    break;
            } catch (SocketTimeoutException e) {
                timeout += 300;
                timeoutCount++;
                StatCounter.getInstance().incrementError();
            }
        }

        // This is reached when every attempt timed out or received only stale replies.
        if (reply == null) throw new SocketTimeoutException();
        return reply;
    }

    private void onTransferDone(ResultMsg result) {

    }

    /**
     * A null packet means the sender's next packet is fetched; a non-null packet means the same
     * bytes are sent again. Returns the final reply, either FILE_END success or a state it cannot
     * recover from, and lets timeouts and socket errors propagate.
     */
    private ReplyParser transferFile(FileSender sender) throws IOException {
        byte[] packet = null;

        for (; ; ) {
            if (packet == null) {
                packet = sender.nextPacket();
            }

            ReplyParser reply = sendAndReceive(packet, 5);

            if (reply.isSuccess()) {
                // Progress is reported for every successful packet before the FILE_END check, so
                // the last packet's progress is also sent.
                reportProgress(sender.getProgress());

                if (reply.getCommand() == ProtocolCommand.FILE_END) {
                    return reply;
                } else {
                    sender.advance();
                    packet = null;
                }
            } else {
                // The card puts the packet index it expects at the start of the payload as a
                // little-endian short; if reading it fails, id stays -1 and the transfer ends with
                // this reply.
                if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    short id = -1;
                    try {
                        ByteBuffer byteBuffer = reply.getPayloadBuffer();
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        id = byteBuffer.getShort();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // Accepts indexes from 0 up to and including the packet count; anything else
                    // ends the transfer.
                    if (id >= 0 && id <= sender.getPacketCount()) {
                        sender.seekTo(id);
                        packet = null;
                    } else {
                        return reply;
                    }
                } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR) {
                    // resend the same packet
                    Log.d("TransmitFileService", "Transmit file, check sum error.");
                    // packet stays non-null, so the identical bytes are resent after a 100 ms
                    // pause.
                    StatCounter.getInstance().incrementRetry();
                    SystemClock.sleep(100);
                } else if (reply.getReplyState() == ReplyState.SYSTEM_BUSY) {
                    Log.d("TransmitFileService", "Transmit file, system busy.");
                    StatCounter.getInstance().incrementTimeout();
                    // Busy is tolerated once and only while the sender is at FILE_START. If the
                    // busy reply came after a resend (attempt > 0), the sender advances as though
                    // the start packet succeeded; on a first-try reply it waits 10 s and resends.
                    // A second busy ends the transfer.
                    if (sender.getState() == ProtocolCommand.FILE_START) {
                        if (systemBusyRetries < 1) {
                            systemBusyRetries++;
                            if (attempt > 0) {
                                packet = null;
                                sender.advance();
                            } else {
                                // wait, then resend the same packet
                                SystemClock.sleep(10000);
                            }
                        } else {
                            return reply;
                        }
                    } else {
                        return reply;
                    }
                } else {
                    return reply;
                }
            }
        }
    }

    /**
     * Blocks the calling thread for the whole transfer, including socket waits and sleeps of up to
     * 10 s. The outcome goes only to the handler.
     */
    public void transmit(String filePath) {
        ResultMsg result = new ResultMsg(cardId);
        sentCount = 0;
        timeoutCount = 0;
        systemBusyRetries = 0;

        SystemClock.elapsedRealtime();
        // Set to connected here and back to disconnected on both the early-return path and the
        // normal path.
        app.tick.ConnectionState.setConnected(true);

        FileSender sender = null;
        try {
            socket = new DatagramSocket();
            sender = new FileSender(filePath, cardId, password, supportDeviceLock);

            StatCounter.getInstance().setMode(sender.getFileSize());

            // The limit is 8 * 1024 * 1024 = 8,388,608 bytes. The finally block still closes the
            // socket and the sender on this early return.
            if (sender.getFileSize() > 8 * 1024 * 1024) {
                result.setSuccess(false);
                result.setState(TransmitState.FileLengthExceedMax);
                sendResult(result);
                app.tick.ConnectionState.setConnected(false);
                return;
            }

            ReplyParser reply = transferFile(sender);

            if (reply.isSuccess()) {
                result.setSuccess(true);
                result.setState(TransmitState.SUCCESS);
                result.setReplyState(ReplyState.SUCCESS);
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.REPLY_ERROR);
                result.setReplyState(reply.getReplyState());
            }
        } catch (FileNotFoundException fileExp) {
            result.setSuccess(false);
            result.setState(TransmitState.FileNotFound);
        } catch (SocketTimeoutException timeExp) {
            result.setSuccess(false);
            result.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
        } finally {
            // Runs on every path: success, reply error, caught exceptions and the size-limit
            // return.
            if (socket != null) socket.close();
            if (sender != null) sender.close();
        }


        app.tick.ConnectionState.setConnected(false);

        onTransferDone(result);

        // A device-key rejection with no password set is reported as PasswordNotSet instead of
        // REPLY_ERROR.
        if (result.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
            if (this.password == null || this.password.length() == 0) {
                result.setState(TransmitState.PasswordNotSet);
            }
        }

        // Failure sends the ResultMsg with arg1 -1. Success sends no ResultMsg, only progress
        // 1000.
        if (!result.isSuccess()) {
            sendResult(result);
        } else {
            reportProgress(1000);
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
