/*
 * Reads a file and turns it into a sequence of protocol frames: one start frame announcing a
 * 16-bit transfer ID and the packet count, one data frame per 1000-byte chunk, then an end frame.
 * nextPacket only builds the frame for the current state and does not change it. The caller moves
 * the state with advance (or jumps with seekTo), so resending the same packet means calling
 * nextPacket again without advancing. getProgress maps that same state onto a percentage, and
 * close releases the file handle once the transfer is over.
 */
package app.cardconfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class FileSender {
    private final RandomAccessFile file;
    /**
     * Reused for every data frame. The 5-byte header plus at most 1000 payload bytes always fits
     * in 1500.
     */
    private byte[] buffer;
    private int fileSize;
    private int packetCount;
    private int packetIndex;
    private int transferId;
    private String cardId;
    private boolean deviceLock;
    private ProtocolCommand state;
    private String password;

    public FileSender(String path, String cardId, String password, boolean deviceLock) throws IOException {
        this.buffer = new byte[1500];
        this.cardId = cardId;
        this.deviceLock = deviceLock;
        this.file = new RandomAccessFile(path, "r");
        this.fileSize = (int)file.length();
        // Ceiling division into 1000-byte packets: 2500 bytes gives 2 + 1 = 3 packets, 2000 gives
        // exactly 2, and an empty file gives 0.
        this.packetCount = fileSize % 1000 > 0 ? fileSize / 1000 + 1 : fileSize / 1000;
        // Masked to 16 bits because every frame carries it as two bytes, high byte first.
        this.transferId = new Random().nextInt() & 0xFFFF;
        this.packetIndex = 0;
        this.state = ProtocolCommand.FILE_START;
        this.password = password;
    }

    private Frame buildDataPacket(int offset) throws IOException {
        int off = offset * 1000;
        // An index past the data yields an end frame. With an empty file, the first data request
        // already returns FILE_END content.
        if (off >= fileSize)
            return buildEndPacket();
        // Only the last chunk is short: with 2500 bytes, index 2 starts at 2000 and reads 500
        // bytes.
        int readCount = off + 1000 > fileSize ? fileSize - off : 1000;
        buffer[0] = 5;
        buffer[1] = (byte)(transferId >> 8);
        buffer[2] = (byte)(transferId & 0xff);
        // The index is sent as two bytes, so only its low 16 bits reach the device.
        buffer[3] = (byte)(offset >> 8);
        buffer[4] = (byte)(offset & 0xff);
        file.seek(off);
        file.read(buffer, 5, readCount);
        return new Frame.Builder()
                .setCommand(ProtocolCommand.FILE_DATA)
                .setDataRange(buffer, readCount + 5)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(deviceLock)
                .build();
    }

    private Frame buildEndPacket() {
        return new Frame.Builder()
                .setCommand(ProtocolCommand.FILE_END)
                .setData(new byte[]{3, (byte)(transferId >> 8), (byte)(transferId & 0xFF)})
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(deviceLock)
                .build();
    }

    private Frame buildStartPacket() {
        return new Frame.Builder()
                .setCommand(ProtocolCommand.FILE_START)
                .setData(new byte[] {
                    5,
                    (byte)(transferId >> 8),
                    (byte)(transferId & 0xff),
                    (byte)(packetCount >> 8),
                    (byte)(packetCount & 0xFF)
                })
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(deviceLock)
                .build();
    }

    /**
     * Builds from the current state only, so repeated calls return identical bytes until advance
     * or seekTo moves the state.
     */
    public byte[] nextPacket() throws IOException {
        switch(state) {
            case FILE_START:
                return buildStartPacket().getData();
            case FILE_END:
                return buildEndPacket().getData();
            default:
                return buildDataPacket(packetIndex).getData();
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public int getProgress() {
        int count;
        switch(state) {
            case FILE_START:
                count = 1;
                break;
            case FILE_END:
                count = packetCount + 2;
                break;
            default:
                count = packetIndex + 2;
                break;
        }

        // Counts packetCount + 2 steps (start, data, end) and rounds to the nearest percent. With
        // packetCount 3: start gives 1/5 = 20, data index 1 gives 3/5 = 60, end gives 100.
        return (int)(((float)count / (packetCount + 2)) * 100 + 0.5f);
    }

    public ProtocolCommand getState() {
        return state;
    }

    public void close() {
        try {
            // A failure to close is ignored, so close can be called at the end of any path.
            file.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * START moves to DATA at index 0. DATA moves to END once the index reaches packetCount. END
     * stays END.
     */
    public void advance() {
        if (state == ProtocolCommand.FILE_START) {
            packetIndex = 0;
            state = ProtocolCommand.FILE_DATA;
        } else if (state == ProtocolCommand.FILE_DATA) {
            packetIndex++;
            if (packetIndex >= packetCount) {
                state = ProtocolCommand.FILE_END;
            }
        }
    }

    /**
     * Reaching packetCount moves the state to END. Below that, END returns to DATA and any other
     * state is kept.
     */
    public void seekTo(int index) {
        packetIndex = index;
        if (index >= packetCount)
            state = ProtocolCommand.FILE_END;
        else if (state == ProtocolCommand.FILE_END)
            state = ProtocolCommand.FILE_DATA;
    }
}
