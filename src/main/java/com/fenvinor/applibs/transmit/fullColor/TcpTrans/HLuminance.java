/*
 * Downloads the device's luminance file to a local file or uploads a local file to it, driven by a
 * request/answer state machine in nextCMD_ on the TCP client base. GetLuminance and SetLuminance
 * store the direction in getFlag_ and the local path, then either send the light-file ask on a
 * session already past the handshake or call Start. The session runs a light set-in ask, then a
 * light-file ask, then an open-file ask for a fixed device path. A download then answers each
 * content ask from the device by writing its bytes locally, while an upload sends local bytes in
 * content asks and waits for each answer. Both end with a close-file exchange: a download closes
 * its file and posts the parsed light info, and an upload reports success.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import app.fullcolor.service.ScheduleXmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HLuminance extends HTcpClient {
    /**
     * True for a download into writeFileName_, false for an upload from readFileName_; it also
     * goes into the light-file ask and picks the stream CloseLocalFile closes.
     */
    private boolean getFlag_ = false;
    private String readFileName_ = "";
    private String writeFileName_ = "";
    /**
     * Opened on the open-file answer of an upload, read chunk by chunk in SendFileContentAsk,
     * closed on the close answer or on an error.
     */
    private InputStream readFile_ = null;
    /**
     * Opened on the open-file answer of a download and written by RecvFileContentAsk.
     */
    private OutputStream writeFile_ = null;

    public HLuminance(Handler handler, int handlerWhat)
    {
        super(handler, handlerWhat);
    }

    public synchronized  void GetLuminance(String  writeFileName)
    {
        getFlag_ = true;
        writeFileName_ = writeFileName;
        // kCloseFileAnswer is left after a transfer's close step, and kLightFileAsk after a
        // refused light-file or open-file answer; both mean the set-in handshake is done, so the
        // transfer restarts from the light-file ask without reconnecting.
        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer || nextCMD_ == HProtocol.HProtocolCMD.kLightFileAsk) {
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            try {
                SendLightFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        Start();
    }

    public synchronized  void SetLuminance(String readFileName)
    {
        getFlag_ = false;
        readFileName_ = readFileName;
        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer || nextCMD_ == HProtocol.HProtocolCMD.kLightFileAsk) {
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            try {
                SendLightFileAsk();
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
        switch (curCMD_)
        {
            case kLightSetInAnswer:
                RecvLightSetInAnswer();
                break;
            case kLightFileAnswer:
                RecvLightFileAnswer();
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
        // Sets the expected state first so the guard in SendLightSetInAsk passes.
        nextCMD_ = HProtocol.HProtocolCMD.kLightSetInAsk;
        SendLightSetInAsk();
    }

    private void SendLightSetInAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightSetInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillLightSetInAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kLightSetInAnswer;
    }

    private void RecvLightSetInAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightSetInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kLightSetInAnswer.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        // A nonzero status means the device refused the session; it is reported as deviceOccupa
        // and no heartbeat starts.
        if (recvBuff_.getInt() != 0) {
            SetErrorCode(HTcpClient.HErrorCode.deviceOccupa);
            return;
        }
        StartHeartBeat();
        nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
        SendLightFileAsk();
    }


    private void SendLightFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // getFlag_ is passed to FillLightFileAsk, so one ask serves both directions.
        HProtocol.GetInstance().FillLightFileAsk(sendBuff_, getFlag_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kLightFileAnswer;
    }

    private void RecvLightFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kLightFileAnswer.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        // A refusal resets the state to kLightFileAsk so a later GetLuminance or SetLuminance
        // retries from this step on the same session.
        if (recvBuff_.getInt() != 0){
            SetErrorCode(HTcpClient.HErrorCode.closeFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAsk;
        SendOpenFileAsk();
    }

    private void SendOpenFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // The device-side path is fixed; only the local path changes with the direction.
        HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, "/root/Box/luminance");
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAnswer;
    }

    private void RecvOpenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAnswer){
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kOpenFileAnswer.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        if (recvBuff_.getInt() != 0) {
            SetErrorCode(HTcpClient.HErrorCode.openFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            return;
        }
        // In a download the device sends the content, so the client first sends a content answer
        // to invite the first chunk; in an upload the client sends the first content ask itself.
        if (getFlag_) {
            // A download that an error cut short left its file open.
            if (writeFile_ != null) writeFile_.close();
            try {
                // If the local file cannot be created, openFileFail is reported and the transfer
                // stops here.
                writeFile_ = new FileOutputStream(new File(writeFileName_));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.openFileFail);
                return;
            }
            nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
            SendFileContentAnswer();
        } else {
            try {
                readFile_ = new FileInputStream(new File(readFileName_));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.openFileFail);
                return;
            }
            nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
            SendFileContentAsk();
        }
    }

    private void SendFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillFileContentAnswer(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
    }

    private void RecvFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // A content ask holds a header of the command's fixed length followed by file bytes, so a
        // shorter packet is invalid.
        if (curPacketLenght_ < HProtocol.HProtocolCMD.kFileContentAsk.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        // Exactly one payload byte equal to 0 marks the end of the device's data and triggers the
        // close ask; a single nonzero byte is real data, so the position steps back one to include
        // it in the write.
        if (curPacketLenght_ == HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + 1) {
            if (recvBuff_.get() == 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            else
                recvBuff_.position(recvBuff_.position() - 1);
        }
        // The payload is everything after the header: with a header length H and a packet of H +
        // 512, byteLen is 512.
        int byteLen = curPacketLenght_ - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            // Bytes are written straight from the receive buffer's backing array, starting at the
            // current read position.
            writeFile_.write(recvBuff_.array(), recvBuff_.position(), byteLen);
        } catch (IOException e) {
            e.printStackTrace();
            // A local write failure closes the file, reports writefileFail and sends no answer,
            // which ends the download loop.
            CloseLocalFile();
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
        SendFileContentAnswer();
    }

    private void SendFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // This packet is built in place: a length placeholder short, the command short, then file
        // bytes read directly into the backing array at the header offset.
        sendBuff_.clear();
        sendBuff_.putShort((short) 0);
        sendBuff_.putShort(HProtocol.HProtocolCMD.kFileContentAsk.GetValue());
        // The read is capped so that header plus data never exceed MAX_TCP_PACKET.
        int leftLen = MAX_TCP_PACKET - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        int packetLen;
        try {
            int readLen = readFile_.read(sendBuff_.array(), HProtocol.HProtocolCMD.kFileContentAsk.GetLenght(), leftLen);
            // A read of -1 (end of file), or 0, ends the upload with the close ask instead of a
            // content packet.
            if (readLen <= 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            packetLen = readLen + HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        } catch (IOException e) {
            e.printStackTrace();
            CloseLocalFile();
            SetErrorCode(HTcpClient.HErrorCode.readFileFail);
            packetLen = 0;
            return;
        }
        // The absolute put fills in the real length without moving the position; with H header
        // bytes and 200 bytes read it writes 200 + H, and position 0 with limit packetLen frame
        // exactly that packet.
        sendBuff_.putShort(0, (short)packetLen);
        sendBuff_.position(0);
        sendBuff_.limit(packetLen);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
    }


    private void RecvFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kFileContentAnswer.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        // A nonzero status for a chunk reports writefileFail and stops the upload loop.
        if (recvBuff_.getInt() != 0) {
            SetErrorCode(HTcpClient.HErrorCode.writefileFail);
            return;
        }
        // Each acknowledged chunk triggers the next read, so the loop runs until the read finds
        // end of file.
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
        SendFileContentAsk();
    }


    private void SendCloseFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAnswer;
    }

    private void RecvCloseFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAnswer){
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kCloseFileAnswer.GetLenght()) {
            SetErrorCode(HTcpClient.HErrorCode.packetLenError);
            return;
        }
        if (recvBuff_.getInt() != 0) {
            // If the device refuses to close, the local file is closed anyway and closeFileFail is
            // reported.
            CloseLocalFile();
            SetErrorCode(HTcpClient.HErrorCode.closeFileFail);
            return;
        }
        try {
            if (getFlag_) {
                // The download is closed before readLightInfo reads the same path, so it parses
                // the complete file; the parsed result is posted.
                writeFile_.close();
                PostResult(ScheduleXmlUtils.readLightInfo(writeFileName_));
            }
            else
            {
                readFile_.close();
                SetErrorCode(HErrorCode.success);
            }
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HTcpClient.HErrorCode.closeFileFail);
        }
    }

    //出错时关闭本次传输的本地文件
    private void CloseLocalFile() {
        try {
            // getFlag_ picks the stream of the current direction.
            if (getFlag_)
                writeFile_.close();
            else
                readFile_.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
