/*
 * Runs a request-and-answer exchange over the inherited TCP client that either downloads a
 * device's switch-screen configuration into a local file or uploads a local file as that
 * configuration. Each Send method fills and sends one packet, then sets nextCMD_ to the answer it
 * expects. Each Recv method is reached from DisposeDefaultMessage through curCMD_, checks nextCMD_
 * and the packet length, and then sends the next request. The chain goes service-in,
 * switch-screen-file, open-file, repeated file-content exchanges, then close-file. getFlag_, the
 * two file names and the two streams are state shared by every step of one transfer.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import app.fullcolor.service.ScheduleXmlUtils;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HProtocol.HProtocolCMD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HSwitchScreen extends HTcpClient {

    /**
     * True means download into writeFileName_, false means upload from readFileName_. The public
     * entry points set it before any packet goes out, so SendSwitchScreenFileAsk and
     * RecvOpenFileAnswer read the right direction.
     */
    private boolean getFlag_ = false;
    private String readFileName_ = "", writeFileName_ = "";
    private InputStream readFile_ = null;
    private OutputStream writeFile_ = null;

    public HSwitchScreen() {
    }

    public HSwitchScreen(Handler handler, int code) {
        super(handler, code);
    }

    /**
     * If nextCMD_ shows that a previous transfer finished or stopped at the switch-screen-file
     * step, the file request goes out at once over the open session. In every case Start() is
     * called afterwards.
     */
    public synchronized void GetSwitchScreen(String fileName) {	//get sceen configure
        getFlag_ = true;
        writeFileName_ = fileName;
        if ((nextCMD_ == HProtocolCMD.kCloseFileAnswer) || (nextCMD_ == HProtocolCMD.kSwitchScreenFileAsk)) {
            nextCMD_ = HProtocolCMD.kSwitchScreenFileAsk;
            try {
                SendSwitchScreenFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here skips Start(), so a failed send leaves the client at the
                // switch-screen-file step.
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        Start();
    }

    /**
     * Mirror of GetSwitchScreen for upload. readFileName_ must name a readable file, or
     * RecvOpenFileAnswer reports openFileFail.
     */
    public synchronized void SetSwitchScreen(String fileName) {	//set sceen configure
        getFlag_ = false;
        readFileName_ = fileName;
        if ((nextCMD_ == HProtocolCMD.kCloseFileAnswer) || (nextCMD_ == HProtocolCMD.kSwitchScreenFileAsk)) {
            nextCMD_ = HProtocolCMD.kSwitchScreenFileAsk;
            try {
                SendSwitchScreenFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        Start();
    }

    @Override
    protected void DisposeDefaultMessage() throws IOException {
        // Every handler first checks nextCMD_, so an answer that arrives out of order gives
        // processExecp instead of advancing the chain.
        switch (curCMD_) {
            case kSwitchScreenInAnswer:
                RecvSwitchScreenInAnswer();
                break;
            case kSwitchScreenFileAnswer:
                RecvSwitchScreenFileAnswer();
                break;
            case kOpenFileAnswer:
                RecvOpenFileAnswer();
                break;
            case kFileContentAsk:
                RecvFileContentAsk();
                break;
            case kFileContentAnswer:
                RecvFileContentAnswer();
                break;
            case kCloseFileAnswer:
                RecvCloseFileAnswer();
                break;
            default:
                SetErrorCode(HErrorCode.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void SendServiceAsk() throws IOException {
        // nextCMD_ is set first because SendSwitchScreenInAsk refuses to send unless it already
        // matches.
        nextCMD_ = HProtocolCMD.kSwitchScreenInAsk;
        SendSwitchScreenInAsk();
    }

    private void SendSwitchScreenInAsk() throws IOException {
        // Same guard in every Send method: a call made at the wrong point in the chain sets
        // processExecp and sends nothing.
        if (nextCMD_ != HProtocolCMD.kSwitchScreenInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillSwitchScreenInAsk(sendBuff_);
        SendPacket();

        // Set only after the send, so the next packet handled must be this answer.
        nextCMD_ = HProtocolCMD.kSwitchScreenInAnswer;
    }

    private void RecvSwitchScreenInAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kSwitchScreenInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // Fixed-size answer: any length other than the declared one is rejected before the status
        // int is read.
        if (curPacketLenght_ != HProtocolCMD.kSwitchScreenInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // A nonzero status ends the exchange as deviceOccupa. No heartbeat is started and no file
        // request is sent.
        int res = recvBuff_.getInt();
        if (res != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;
        }

        StartHeartBeat();//服务初始化成功后，才启动心跳
        nextCMD_ = HProtocolCMD.kSwitchScreenFileAsk;
        SendSwitchScreenFileAsk();
    }

    private void SendSwitchScreenFileAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kSwitchScreenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // getFlag_ tells the device which direction the file will travel.
        HProtocol.GetInstance().FillSwitchScreenFileAsk(sendBuff_, getFlag_);
        SendPacket();

        nextCMD_ = HProtocolCMD.kSwitchScreenFileAnswer;
    }

    private void RecvSwitchScreenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kSwitchScreenFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kSwitchScreenFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int res = recvBuff_.getInt();
        if (res != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
            // Resetting to the file-request step lets a later GetSwitchScreen or SetSwitchScreen
            // pass its check and retry on the same session.
            nextCMD_ = HProtocolCMD.kSwitchScreenFileAsk;
            return;
        }

        nextCMD_ = HProtocolCMD.kOpenFileAsk;
        SendOpenFileAsk();
    }

    private void SendOpenFileAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kOpenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // The same fixed remote path is opened for both download and upload.
        HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, "/root/Box/config/switchScreen");// sceen configure  path
        SendPacket();

        nextCMD_ = HProtocolCMD.kOpenFileAnswer;
    }

    private void RecvOpenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kOpenFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kOpenFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int res = recvBuff_.getInt();
        if (res != 0) {
            SetErrorCode(HErrorCode.openFileFail);
            nextCMD_ = HProtocolCMD.kSwitchScreenFileAsk;
            return;
        }

        // In a download the device supplies the content, so the client first sends a content
        // answer to ask for the first chunk. In an upload the client sends the first chunk itself.
        if (getFlag_) {// get config
            // A download that an error cut short left its file open.
            if (writeFile_ != null) writeFile_.close();
            try {
                writeFile_ = new FileOutputStream(new File(writeFileName_));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.openFileFail);
                return;
            }

            nextCMD_ = HProtocolCMD.kFileContentAnswer;
            SendFileContentAnswer();
        } else {// set config
            try {
                readFile_ = new FileInputStream(new File(readFileName_));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.openFileFail);
                return;
            }

            nextCMD_ = HProtocolCMD.kFileContentAsk;
            SendFileContentAsk();
        }
    }

    private void SendFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillFileContentAnswer(sendBuff_);
        SendPacket();

        // After acknowledging, the client waits for the device's next chunk.
        nextCMD_ = HProtocolCMD.kFileContentAsk;
    }

    private void RecvFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // A packet shorter than the header has no room for content.
        if (curPacketLenght_ < HProtocolCMD.kFileContentAsk.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // a single zero byte of content marks the end of the file
        if (curPacketLenght_ == HProtocolCMD.kFileContentAsk.GetLenght() + 1) {
            // Example: with header length H, a packet of H+1 bytes whose single byte is 0 ends the
            // download. A single nonzero byte is stepped back over and written as a one-byte
            // chunk.
            int value = recvBuff_.get();
            if (value == 0) {
                nextCMD_ = HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            } else {
                recvBuff_.position(recvBuff_.position() - 1);
            }
        }

        // Content is everything after the header. For example, if GetLenght() returned 4, a
        // 1028-byte packet would carry 1024 bytes.
        int fileContentLenght = curPacketLenght_ - HProtocolCMD.kFileContentAsk.GetLenght();

        try {
            // Writes straight from the backing array, starting at the buffer's current position,
            // which follows the already-read header.
            writeFile_.write(recvBuff_.array(), recvBuff_.position(), fileContentLenght);
        } catch (IOException e) {
            e.printStackTrace();
            // Closing the local file before reporting stops a failed download from holding the
            // stream.
            CloseLocalFile();
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }

        nextCMD_ = HProtocolCMD.kFileContentAnswer;
        SendFileContentAnswer();
    }

    private void SendFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        int packetLenght = 0;
        // clear() resets position and limit, so the header is written from offset 0.
        sendBuff_.clear();
        sendBuff_.putShort((short) packetLenght);// length placeholder, filled in below
        sendBuff_.putShort(HProtocolCMD.kFileContentAsk.GetValue());

        // Caps the chunk so that header plus content never exceed MAX_TCP_PACKET.
        int filemaxLength = MAX_TCP_PACKET - HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            // Reads directly into the backing array just after the header. The buffer's position
            // does not move.
            int len = readFile_.read(sendBuff_.array(), HProtocolCMD.kFileContentAsk.GetLenght(), filemaxLength);
            // read returns -1 at end of file, so a finished upload turns into the close-file
            // request instead of an empty content packet.
            if (len <= 0) {
                nextCMD_ = HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            // Example: if MAX_TCP_PACKET were 1024 and the header 4, a full read of 1020 bytes
            // would give a 1024-byte packet.
            packetLenght = len + HProtocolCMD.kFileContentAsk.GetLenght();
        } catch (IOException e) {
            e.printStackTrace();
            CloseLocalFile();
            SetErrorCode(HErrorCode.readFileFail);
            return;
        }

        // The absolute put fills in the placeholder without moving the position.
        sendBuff_.putShort(0, (short) packetLenght);// packet length at offset 0
        // Position 0 and limit packetLenght make the buffer span exactly this packet.
        sendBuff_.position(0);
        sendBuff_.limit(packetLenght);

        SendPacket();

        nextCMD_ = HProtocolCMD.kFileContentAnswer;
    }

    private void RecvFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kFileContentAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // A nonzero status means the device did not accept the chunk. The upload stops here.
        int res = recvBuff_.getInt();
        if (res != 0) {
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }

        // Each accepted chunk triggers the next read, until read reports end of file.
        nextCMD_ = HProtocolCMD.kFileContentAsk;
        SendFileContentAsk();
    }

    private void SendCloseFileAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kCloseFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
        SendPacket();

        // Reaching the close-file answer also satisfies the reuse check in the public entry
        // points.
        nextCMD_ = HProtocolCMD.kCloseFileAnswer;
    }

    private void RecvCloseFileAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kCloseFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kCloseFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int res = recvBuff_.getInt();
        // The local stream is closed before reporting, so the failed transfer does not leave it
        // open.
        if (res != 0) {
            CloseLocalFile();
            SetErrorCode(HErrorCode.closeFileFail);
            return;
        }

        try {
            if (getFlag_) {
                writeFile_.close();
                // The download is closed before it is parsed, and the parsed schedule is posted as
                // the result instead of a success code.
                PostResult(ScheduleXmlUtils.readScreenOnOffInfo(writeFileName_));
            } else {
                readFile_.close();
                //成功
                SetErrorCode(HErrorCode.success);
            }
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.closeFileFail);
        }
    }

    //出错时关闭本次传输的本地文件
    private void CloseLocalFile() {
        // Closes whichever stream matches the current direction. An IOException here is only
        // printed, so callers still set their own error code.
        try {
            if (getFlag_)
                writeFile_.close();
            else
                readFile_.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
