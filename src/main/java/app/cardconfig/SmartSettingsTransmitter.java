/*
 * Sends a smart-settings byte blob to a card over UDP port 6101. A SEND_SMART_HEAD frame carrying
 * the packet count goes first, then SEND_SMART_DATA frames of up to 1000 bytes each.
 * PacketSequencer holds the position (head or data, plus the packet index) and builds each frame's
 * bytes. transferSmart moves it according to each reply: it advances, jumps to the index the card
 * requests, resends after a checksum error, or on SYSTEM_BUSY advances or restarts up to three
 * times. sendAndReceive matches reply sequences and lengthens its timeout after each one. transmit
 * returns the ResultMsg to the caller.
 */
package app.cardconfig;

import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import app.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SmartSettingsTransmitter {
    private final String cardId;
    private final String ipAddress;
    private final boolean supportDeviceLock;

    /**
     * Passed to PacketSequencer, so it must be set before transmit.
     */
    private String password;

    private byte[] receiveBuffer = new byte[1024];

    /**
     * Shared by every receive, so each datagram overwrites the previous one's bytes.
     */
    private DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);

    private DatagramSocket socket;

    /**
     * Set by sendAndReceive to the index of the attempt that produced the reply, so a value above
     * 0 means the frame was resent at least once.
     */
    private int systemBusyRetries;
    /**
     * Counts SYSTEM_BUSY recoveries in transferSmart. transmit resets it, and it is capped at 3.
     */
    private int attempt;

    public SmartSettingsTransmitter(Card card) {
        this.ipAddress = card.getIpAddress();
        this.cardId = card.getCardId();
        this.supportDeviceLock = card.isSupportDeviceLock();
    }

    /**
     * Sends up to count times. Each attempt accepts up to 10 replies and returns the first whose
     * sequence matches the frame's reply index. A timeout adds 300 ms to the next attempt's wait,
     * starting from 900 ms. Throws SocketTimeoutException if no attempt got a match.
     */
    private ReplyParser sendAndReceive(byte[] data, int count) throws IOException {
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(ipAddress), 6101);

        int serialNumber = Frame.readReplyIndex(data);
        int timeout = 900;
        ReplyParser reply = null;
        for (int i = 0; i < count; i++) {
            try {
                systemBusyRetries = i;
                socket.setSoTimeout(timeout);
                socket.send(sendPacket);

                int m = 0;
                while (m < 10) {
                    socket.receive(receivePacket);
                    reply = new ReplyParser(receivePacket.getData(), receivePacket.getLength());
                    if (reply.getSequence() == serialNumber) break;
                    Log.w("TransmitSmartSettingsSe", "reply message id: " + reply.getSequence() + " not match: " + serialNumber);
                    m++;
                    reply = null;
                }
                if (reply != null) break;
            } catch (SocketTimeoutException e) {
                timeout += 300;
            }
        }

        if (reply == null) throw new SocketTimeoutException();
        return reply;
    }

    /**
     * The command in the reply, not the sequencer state, selects the branch. Replies for commands
     * other than head and data end the transfer.
     */
    private ReplyParser transferSmart(PacketSequencer sender) throws IOException {
        byte[] packet = null;

        for (; ; ) {
            if (packet == null) {
                packet = sender.nextPacket();
            }

            ReplyParser reply = sendAndReceive(packet, 5);

            // A successful head reply while the sequencer is already in the data state leaves
            // packet set, so the current packet's bytes are sent again.
            if (reply.getCommand() == ProtocolCommand.SEND_SMART_HEAD) {
                if (reply.isSuccess()) {
                    if (sender.currentState() == ProtocolCommand.SEND_SMART_HEAD) {
                        sender.advance();
                        packet = null;
                    } else {
                        Log.d("TransmitSmartSettingsSe", "received head reply again!");
                    }
                } else {
                    // failed
                    return reply;
                }
            } else if (reply.getCommand() == ProtocolCommand.SEND_SMART_DATA) {
                if (reply.isSuccess()) {
                    // Finishes on success of index packetCount - 1; for 2500 bytes that is index 2
                    // of 3. With empty input packetCount is 0, so the first successful data reply
                    // ends the transfer.
                    if (sender.packetIndex < sender.packetCount - 1) {
                        sender.advance();
                        packet = null;
                    } else {
                        // done
                        return reply;
                    }
                } else if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    short id = -1;
                    try {
                        ByteBuffer byteBuffer = reply.getPayloadBuffer();
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        // The requested index is read as a little-endian short from the start of
                        // the payload; it stays -1 if parsing fails.
                        id = byteBuffer.getShort();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    if (id >= 0) {
                        // setPacketIndex ignores values above packetCount, and then the packet at
                        // the current index is rebuilt and resent.
                        sender.setPacketIndex(id);
                        packet = null;
                    } else {
                        return reply;
                    }
                } else if (reply.getReplyState() == ReplyState.SYSTEM_BUSY) {
                    Log.d("TransmitSmartSettingsSe", "smart setting, system busy.");
                    // A recovery is allowed only when the busy reply came after a resend and fewer
                    // than 3 recoveries have happened. If the sequencer is still at the head, it
                    // moves on to data; otherwise it restarts from the head. A busy reply on the
                    // first try ends the transfer.
                    if (sender.currentState() == ProtocolCommand.SEND_SMART_HEAD) {
                        if (systemBusyRetries > 0 && attempt < 3) {
                            attempt++;
                            packet = null;
                            sender.advance();
                        } else {
                            return reply;
                        }
                    } else {
                        if (systemBusyRetries > 0 && attempt < 3) {
                            attempt++;
                            packet = null;
                            sender.reset();
                        } else {
                            return reply;
                        }
                    }
                } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR) {
                    // resend the same packet
                    Log.d("TransmitSmartSettingsSe", "smart setting, check sum error.");
                    // packet stays set, so the same bytes are resent after 100 ms.
                    SystemClock.sleep(100);
                } else {
                    return reply;
                }
            } else {
                return reply;
            }
        }
    }

    /**
     * If readBytes yields null, the byte-array overload reports FileNotFound.
     */
    public ResultMsg transmit(String file) {
        byte[] smartSettings = FileUtils.readBytes(file);
        return transmit(smartSettings);
    }

    public ResultMsg transmit(byte[] bytes) {
        ResultMsg result = new ResultMsg();
        result.setArg2(1);
        attempt = 0;

        app.tick.ConnectionState.setConnected(true);

        try {
            socket = new DatagramSocket();

            // Checked after the socket is created so that the finally block closes it on this path
            // too.
            if (bytes == null) {
                throw new FileNotFoundException();
            }

            PacketSequencer sequencer = new PacketSequencer(bytes, cardId, password, supportDeviceLock);

            ReplyParser reply = transferSmart(sequencer);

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
        } catch (Exception exp) {
            exp.printStackTrace();
            result.setSuccess(false);
            result.setState(TransmitState.UNKNOWN);
        } finally {
            if (socket != null) socket.close();
        }

        app.tick.ConnectionState.setConnected(false);

        // A device-key rejection with no password set is reported as PasswordNotSet.
        if (result.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
            if (this.password == null || this.password.length() == 0) {
                result.setState(TransmitState.PasswordNotSet);
            }
        }

        return result;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Splits data into 1000-byte chunks. Each data frame is built from one reusable 1500-byte
     * buffer: a leading byte 1 followed by the chunk.
     */
    static class PacketSequencer {
        private final String cardId;
        private final boolean supportDeviceLock;
        private final String password;

        private final byte[] data;

        private final int length;
        private final int packetCount;

        private int packetIndex;

        private byte[] buffer = new byte[1500];

        private ProtocolCommand state;

        public PacketSequencer(byte[] data, String cardId, String password, boolean supportDeviceLock) {
            this.cardId = cardId;
            this.supportDeviceLock = supportDeviceLock;
            this.data = data;
            this.length = data.length;
            // Ceiling division: 2500 bytes gives 3 packets and 2000 gives 2.
            this.packetCount = length % 1000 > 0 ? length / 1000 + 1 : length / 1000;
            this.packetIndex = 0;
            this.state = ProtocolCommand.SEND_SMART_HEAD;
            this.password = password;
        }

        private Frame buildDataPacket(int i) {
            int size;
            int choose = this.length;
            // Full 1000 bytes unless this is the last chunk; for 2500 bytes and i = 2, 3000 is not
            // below 2500, so size = 2500 - 2000 = 500.
            if (choose > (i + 1) * 1000) size = 1000;
            else size = this.length - i * 1000;
            buffer[0] = 1;
            System.arraycopy(data, i * 1000, buffer, 1, size);
            Frame frame = new Frame.Builder()
                    .setCommand(ProtocolCommand.SEND_SMART_DATA)
                    .setDataRange(buffer, size + 1)
                    .setCardId(cardId)
                    .setPassword(password)
                    .setDeviceLock(supportDeviceLock)
                    .build();
            return frame;
        }

        private Frame buildHeadPacket() {
            byte[] head;
            int size = 3;
            head = new byte[size];
            head[0] = (byte) 3;
            // Packet count as high byte then low byte, after the first byte 3.
            head[1] = (byte) (packetCount >> 8);
            head[2] = (byte) (packetCount & 0xFF);

            Frame frame = new Frame.Builder()
                    .setCommand(ProtocolCommand.SEND_SMART_HEAD)
                    .setData(head)
                    .setCardId(cardId)
                    .setPassword(password)
                    .setDeviceLock(supportDeviceLock)
                    .build();
            return frame;
        }

        /**
         * Returns the bytes for the current state without moving; advance, reset or setPacketIndex
         * change what the next call builds.
         */
        public byte[] nextPacket() {
            Frame frame;
            switch (state) {
                case SEND_SMART_HEAD:
                    frame = buildHeadPacket();
                    break;
                case SEND_SMART_DATA:
                    frame = buildDataPacket(packetIndex);
                    break;
                default:
                    frame = buildDataPacket(packetIndex);
            }

            return frame.getData();
        }

        public ProtocolCommand currentState() {
            return state;
        }

        public void reset() {
            this.packetIndex = 0;
            this.state = ProtocolCommand.SEND_SMART_HEAD;
        }

        /**
         * From the head it switches to data at index 0; in data it moves to the next index.
         */
        public void advance() {
            if (state == ProtocolCommand.SEND_SMART_DATA) {
                packetIndex++;
            } else if (state == ProtocolCommand.SEND_SMART_HEAD) {
                packetIndex = 0;
                state = ProtocolCommand.SEND_SMART_DATA;
            }
        }

        public void setPacketIndex(int packetNumber) {
            // Accepts 0 through packetCount inclusive and logs and ignores anything else.
            if (packetNumber > packetCount || packetNumber < 0) {
                Log.d("TransmitSmartSettingsSe", "setPacketNumber::illegal packet number: " + packetNumber);
                return;
            }
            this.packetIndex = packetNumber;
        }
    }
}
