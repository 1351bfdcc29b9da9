/*
 * Transfers one file between a local path and the device as a chain of request and reply packets.
 * begin sends LightSetIn, and each zero-status reply moves on to the next request: LightFile, then
 * OpenFile on a fixed device path, then content chunks, then CloseFile. currentCommand is the
 * shared state: each send stores the reply it expects, and each handler checks it first, so a
 * reply that arrives out of order ends the session with processExecp. writeMode picks the
 * direction: false streams readPath to the device in chunks, and true writes the device's chunks
 * to writePath and reports the parsed file on close.
 */
package app.device.session;

import android.os.Handler;

import app.fullcolor.service.ScheduleXmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件传输会话
 */
public class FileTransferCommand extends CommandResults {
    /**
     * Chooses the transfer direction; it is also sent in the LightFile request and checked again
     * on close to pick which stream to close.
     */
    private boolean writeMode = false;
    private String readPath = "";
    private String writePath = "";
    /**
     * Opened by onOpenFileAnswer for the chosen direction, and closed when the close reply arrives
     * or when an error path ends the transfer.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * 构造函数
     *
     * @param handler 信息处理器
     */
    public FileTransferCommand(final Handler handler, int timeout) {
        super(handler, timeout);
    }

    // 解析回应
    private void onCloseFileAnswer() {
        // Handles the reply to CloseFile, the last step. On success the state stays at
        // kCloseFileAnswer, which startLightFile reads as a finished session from which another
        // transfer can start at LightFile.
        if(this.currentCommand != PacketBuilder.Command.kCloseFileAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength != PacketBuilder.Command.kCloseFileAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int ret = this.receiveBuffer.getInt();
        // A nonzero status closes whichever stream the direction used, ignoring close errors, so
        // the local file is not left open.
        if(0 != ret) {
            this.setErrorCode(SessionResultCode.closeFileFail);
            this.closeQuietly(this.writeMode ? this.outputStream : this.inputStream);
            return;
        }
        try {
            if(this.writeMode) {
                this.outputStream.close();
                // In write mode the result is what ScheduleXmlUtils parses from the file just
                // written, so the stream is closed first to make the file complete before it is
                // parsed.
                this.reportResult(ScheduleXmlUtils.readLightInfo(writePath));
            }
            else {
                this.inputStream.close();
                this.setErrorCode(SessionResultCode.success);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.setErrorCode(SessionResultCode.closeFileFail);
        }
    }


    // 解析回应
    private void onFileContentAnswer() {
        // Acknowledges a chunk sent in read mode; a zero status makes readFileChunk send the next
        // chunk, and the loop ends when the read yields no bytes.
        if(this.currentCommand != PacketBuilder.Command.kFileContentAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength != PacketBuilder.Command.kFileContentAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int ret = this.receiveBuffer.getInt();
        // The device failed to store the chunk, so the error is writefileFail and only the input
        // stream is closed.
        if(0 != ret) {
            this.setErrorCode(SessionResultCode.writefileFail);
            this.closeQuietly(this.inputStream);
            return;
        }

        // readFileChunk requires this state, so it is set before the call.
        this.currentCommand = PacketBuilder.Command.kFileContentAsk;
        this.readFileChunk();
    }


    // 解析回应
    private void onFileContentAsk() {
        // Receives a chunk from the device in write mode. The packet is the header followed by
        // data, so a packetLength below the header length is rejected.
        if(this.currentCommand != PacketBuilder.Command.kFileContentAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength < PacketBuilder.Command.kFileContentAsk.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        // One extra byte can mean two things: zero is the end marker that triggers CloseFile, and
        // any other value is a one-byte chunk. For example, a packet one byte longer than the
        // header and carrying 0x41 rewinds and writes that byte, while the same packet carrying 0
        // writes nothing and closes. A one-byte chunk whose value is zero is therefore taken as
        // the end.
        if(this.packetLength == (PacketBuilder.Command.kFileContentAsk.getLength() + 1)) {
            byte eofFlag = this.receiveBuffer.get();
            // 标志为0表示传输结束，主动关闭文件；否则该字节属于文件数据
            if(0 == eofFlag) {
                this.currentCommand = PacketBuilder.Command.kCloseFileAsk;
                this.sendCloseFileAsk();
                return;
            }
            else {
                // Undoes the get so the write below starts at the data byte.
                this.receiveBuffer.position(this.receiveBuffer.position() - 1);
            }
        }

        // 写文件
        int dataLen = this.packetLength - PacketBuilder.Command.kFileContentAsk.getLength();
        // Writes every byte after the header straight from the receive buffer's backing array,
        // starting at its current read position.
        try {
            outputStream.write(this.receiveBuffer.array(), this.receiveBuffer.position(), dataLen);
        } catch (IOException e) {
            e.printStackTrace();
            this.setErrorCode(SessionResultCode.writefileFail);
            this.closeQuietly(this.outputStream);
            return;
        }

        // sendFileContent checks for this state, then moves to kFileContentAsk to wait for the
        // next chunk.
        this.currentCommand = PacketBuilder.Command.kFileContentAnswer;
        this.sendFileContent();
    }

    // 解析回应
    private void onLightFileAnswer() {
        // Reply to LightFile; a zero status moves on to opening the device file.
        if(this.currentCommand != PacketBuilder.Command.kLightFileAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(this.packetLength != PacketBuilder.Command.kLightFileAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int ret = this.receiveBuffer.getInt();
        // On failure the state goes back to kLightFileAsk, which lets a later startLightFile
        // resend LightFile without repeating LightSetIn.
        if(0 != ret) {
            this.setErrorCode(SessionResultCode.closeFileFail);
            this.currentCommand = PacketBuilder.Command.kLightFileAsk;
            return;
        }

        this.currentCommand = PacketBuilder.Command.kOpenFileAsk;
        this.sendOpenFileAsk();
    }

    // 解析回应
    private void onLightSetInAnswer() {
        if(this.currentCommand != PacketBuilder.Command.kLightSetInAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength != PacketBuilder.Command.kLightSetInAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int ret = this.receiveBuffer.getInt();
        if(0 != ret) {
            // 读setin不成功的情况，直接导致整个会话失败了。
            this.setErrorCode(SessionResultCode.deviceOccupa);
            return;
        }
        // Marks the SetIn step done before asking for the light file.
        this.completeStep();

        this.currentCommand = PacketBuilder.Command.kLightFileAsk;
        this.sendLightFileAsk();
    }

    /**
     * Reply to OpenFile. On success it opens the local file for the chosen direction and starts
     * the content exchange: write mode acknowledges so that the device sends the first chunk, and
     * read mode reads the first chunk and sends it itself.
     */
    private void onOpenFileAnswer() {
        if(this.currentCommand != PacketBuilder.Command.kOpenFileAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(this.packetLength != PacketBuilder.Command.kOpenFileAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        // 获取执行结果
        int ret = this.receiveBuffer.getInt();


        // 操作失败
        if (ret != 0) {
            // As in onLightFileAnswer, failure returns the state to kLightFileAsk so that a retry
            // restarts at LightFile.
            this.setErrorCode(SessionResultCode.openFileFail);
            this.currentCommand = PacketBuilder.Command.kLightFileAsk;
            return;
        }

        // 打开文件

        if(this.writeMode) {
            try {
                this.outputStream = new FileOutputStream(new File(this.writePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A local file that cannot be created ends the session with openFileFail before
                // any content is exchanged.
                this.setErrorCode(SessionResultCode.openFileFail);
                return;
            }
            this.currentCommand = PacketBuilder.Command.kFileContentAnswer;
            this.sendFileContent();
        }
        else {
            try {
                inputStream = new FileInputStream(new File(this.readPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                this.setErrorCode(SessionResultCode.openFileFail);
                return;
            }

            // 读取数据发送到设备
            this.currentCommand = PacketBuilder.Command.kFileContentAsk;
            this.readFileChunk();
        }
    }

    /**
     * Sends CloseFile after the last chunk in either direction, then waits for kCloseFileAnswer.
     */
    private void sendCloseFileAsk() {
        if(this.currentCommand != PacketBuilder.Command.kCloseFileAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildCloseFile(sendBuffer);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kCloseFileAnswer;
    }

    /**
     * Acknowledges a received chunk, or right after opening invites the first one; the state then
     * becomes kFileContentAsk, the state onFileContentAsk requires.
     */
    private void sendFileContent() {
        if(this.currentCommand != PacketBuilder.Command.kFileContentAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildFileContentAnswer(this.sendBuffer);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kFileContentAsk;
    }


    /**
     * Builds a kFileContentAsk packet by hand: a length short at offset 0, the command code, then
     * file bytes read directly into the send buffer's array after the header. readSize keeps the
     * packet within MAX_PACKET. For example, a read of 300 bytes gives a totalLength of 300 plus
     * the header length, which is written back into the length field.
     */
    private void readFileChunk() {
        if(this.currentCommand != PacketBuilder.Command.kFileContentAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        this.sendBuffer.clear();
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.putShort(PacketBuilder.Command.kFileContentAsk.getCode());
        int readSize = MAX_PACKET - PacketBuilder.Command.kFileContentAsk.getLength();
        int totalLength = 0;
        try {
            int count = inputStream.read(this.sendBuffer.array(), PacketBuilder.Command.kFileContentAsk.getLength(), readSize);
            // A return of -1 (end of file) or 0 means the whole file has been sent, so the
            // transfer goes straight to CloseFile instead of sending an empty chunk.
            if(count <= 0) {
                this.currentCommand = PacketBuilder.Command.kCloseFileAsk;
                this.sendCloseFileAsk();
                return;
            }
            totalLength = count + PacketBuilder.Command.kFileContentAsk.getLength();
        } catch (IOException e) {
            e.printStackTrace();
            this.setErrorCode(SessionResultCode.readFileFail);
            totalLength = 0;
            this.closeQuietly(this.inputStream);
            return;
        }
        // The length is patched in after the read because the data size is only known then;
        // because the bytes went in through the array, position and limit are set explicitly to
        // frame exactly totalLength bytes for sendPacket.
        this.sendBuffer.putShort(0, (short) totalLength);
        this.sendBuffer.position(0);
        this.sendBuffer.limit(totalLength);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kFileContentAnswer;
    }

    private void sendLightFileAsk() {
        if(this.currentCommand != PacketBuilder.Command.kLightFileAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        // writeMode goes into the request so that the device knows the direction.
        PacketBuilder.getInstance().buildLightFile(sendBuffer, writeMode);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kLightFileAnswer;
    }

    private void sendLightSetInAsk() {
        if(this.currentCommand != PacketBuilder.Command.kLightSetInAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildLightSetIn(sendBuffer);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kLightSetInAnswer;
    }

    private void sendOpenFileAsk() {
        if(this.currentCommand != PacketBuilder.Command.kOpenFileAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        // The device-side file path is fixed; only the local path varies per transfer.
        PacketBuilder.getInstance().buildOpenFile(sendBuffer, "/root/Box/luminance");
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kOpenFileAnswer;
    }

    /**
     * Starts a read-mode transfer of fileName to the device, then blocks in awaitResult. If the
     * state shows a finished transfer (kCloseFileAnswer) or a failed LightFile or OpenFile step
     * (kLightFileAsk), it restarts at LightFile without a new SetIn; in any other state it sends
     * nothing and only waits.
     */
    public synchronized void startLightFile(String fileName) {
        this.writeMode = false;
        this.readPath = fileName;

        // 会话已经完成，只用执行一步
        if (this.currentCommand == PacketBuilder.Command.kCloseFileAnswer ||
                this.currentCommand ==  PacketBuilder.Command.kLightFileAsk) {
            this.currentCommand = PacketBuilder.Command.kLightFileAsk;
            this.sendLightFileAsk();
        }

        // 等待会话完成
        this.awaitResult();
    }



    /**
     * 处理数据包
     * 数据包已经接收到receiveBuffer里面，可以直接读取
     */
    @Override
    protected void onPacketReceived() {
        // Dispatches on the received command code. Each handler still checks the code against
        // currentCommand, so a known reply at the wrong step fails with processExecp, and an
        // unknown code fails with recvInvalidCMD.
        switch (this.receivedCommand) {
            case kLightSetInAnswer:
                this.onLightSetInAnswer();
                break;
            case kLightFileAnswer:
                this.onLightFileAnswer();
                break;
            case kOpenFileAnswer:
                this.onOpenFileAnswer();
                break;
            case kFileContentAsk:
                this.onFileContentAsk();
                break;
            case kFileContentAnswer:
                this.onFileContentAnswer();
                break;
            case kCloseFileAnswer:
                this.onCloseFileAnswer();
                break;
            default:
                this.setErrorCode(SessionResultCode.recvInvalidCMD);
                break;
        }
    }

    /**
     * 启动会话
     */
    @Override
    protected void begin() {
        // Every transfer session starts with LightSetIn; a nonzero reply to it fails the whole
        // session as deviceOccupa.
        this.currentCommand = PacketBuilder.Command.kLightSetInAsk;
        this.sendLightSetInAsk();
    }
}
