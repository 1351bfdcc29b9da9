/*
 * Logs into a device over TCP, uploads a configuration from a file path or an in-memory buffer in
 * chunks, and can then upload the media files the device asks for. Every step is a request and
 * answer pair: each Send method checks nextCMD_, fills sendBuff_, sends, and sets nextCMD_ to the
 * answer it expects. DisposeDefaultMessage routes each received curCMD_ to a Recv method, which
 * checks length and result before sending the next request. A configuration upload runs
 * ContentStart, ContentData repeated until the source is empty, then ContentEnd, then a
 * GetErrorCode query whose reply either finishes or starts the file phase. The file phase pages in
 * the file list, then opens, streams and closes each file, and reports outcome and progress
 * through Handler messages keyed by serverType and carrying cardId.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HProtocol.HProtocolCMD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * nextCMD_, curCMD_, sendBuff_, recvBuff_, clientSocket_ and version_ are not declared here, so
 * they come from HTcpClient; this subclass adds the upload states and the data being sent.
 */
public class HAppExtern extends HTcpClient {
    private static final String TAG = "HAppExtern";

    /**
     * Used as both the initial delay and the period of the file-content timer, which runs only on
     * protocol 1.3 and later.
     */
    private static final int SEND_TICK_DELAY = 5;  // 发送间隔(ms)

    /**
     * When false, every SetErrorCode call disconnects before posting its message, so each outcome
     * ends the connection.
     */
    private boolean mKeepAlive = true; // 是否在连接一次后保持连接

    /**
     * Last progress value posted; starting at -1 makes the first computed value, even 0, differ
     * and get posted.
     */
    private int mProgress = -1; //进度

    private String cardId;

    /**
     * In-memory configuration copy; when non-null it is sent instead of configFile_, and
     * contentIndex_ is the offset of the next byte to send.
     */
    private ByteBuffer configContent_ = null;
    private int contentIndex_ = 0;

    /**
     * The empty string means no file; together with a null configContent_ it means there is
     * nothing to upload.
     */
    private String configFile_ = "";
    /**
     * Set only by SendToBoxPlayer: a non-empty end config is sent first under kTransitEnd, then
     * RecvContentEndAnswer switches to the start config under kTransitStart.
     */
    private String startConfigFile_ = "";
    private String endConfigFile_ = "";

    /**
     * When true, a successful configuration upload goes on to the file-list and file-content phase
     * instead of finishing.
     */
    private boolean transFileFlag_ = false;
    /**
     * Sub-command written into content packets; it is switched to kGetErrorCode for the status
     * query, and that value is how RecvContentStartAnswer recognises the query reply.
     */
    private short inCMD_ = 0;

    /**
     * Files the device requested, filled by ParseBackFileList and consumed from the front by
     * SendOpenFileAsk.
     */
    private List<HSendFile> backFileLists_ = new ArrayList<HSendFile>();
    /**
     * MD5 string to local path, used by RebuildSendFilePath to replace the paths the device
     * reports.
     */
    private HashMap<String, String> sendFileLists_ = null;
    /**
     * Source of the read in progress: the configuration file during content upload, then each
     * requested file in turn.
     */
    private RandomAccessFile readFile_ = null;

    /**
     * Progress totals: allFileSize_ is the size of all requested files, and sendFileSize_ is the
     * bytes sent so far, counting each file's resume offset as already sent.
     */
    private long allFileSize_ = 0;
    private long sendFileSize_ = 0;

    //计数器, 发送文件时使用
    private Timer sendTimer_ = null;
    private HTicker sendTicker_ = null;



    public HAppExtern(final Handler handler, int serverType) {
        super(handler, serverType);
    }


    /**
     * cardId is put into the Bundle of every posted message so the handler can tell which client
     * reported.
     */
    public HAppExtern(final Handler handler, int serverType, String cardId) {
        super(handler, serverType);
        this.cardId = cardId;
    }

    public void setKeepAlive(boolean keepAlive) {
        mKeepAlive = keepAlive;
    }

    /**
     * Copies bytes 0 to limit() of the backing array regardless of the buffer's position, so the
     * caller can reuse its buffer afterwards. flag sets transFileFlag_, while sendFileLists_ keeps
     * whatever an earlier call left in it.
     */
    public synchronized void SendExternCMD(ByteBuffer buffer, boolean flag) {
        configContent_ = ByteBuffer.allocate(buffer.limit());
        configContent_.order(ByteOrder.LITTLE_ENDIAN);
        configContent_.clear();
        System.arraycopy(buffer.array(), 0, configContent_.array(), 0, buffer.limit());
        contentIndex_ = 0;

        configFile_ = "";

        transFileFlag_ = flag;
        inCMD_ = HInCommand.kConfigFile.GetValue();

        allFileSize_ = 0;
        sendFileSize_ = 0;

        // nextCMD_ still at kAppExternInAnswer (logged in with nothing sent) or kContentEndAnswer
        // (a configuration-only upload finished) means the session is idle, so the upload starts
        // on the existing connection; otherwise Start() is called.
        if (nextCMD_ == HProtocolCMD.kAppExternInAnswer || nextCMD_ == HProtocolCMD.kContentEndAnswer) {
            try {
                nextCMD_ = HProtocolCMD.kContentStartAsk;
                SendContentStartAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
            }

            return;
        }

        Start();
    }


    /**
     * Same flow as the buffer overload, but the configuration is read from the file at
     * SendContentStartAsk time.
     */
    public synchronized void SendExternCMD(String configFile, boolean flag) {
        configContent_ = null;
        configFile_ = configFile;

        transFileFlag_ = flag;
        inCMD_ = HInCommand.kConfigFile.GetValue();

        allFileSize_ = 0;
        sendFileSize_ = 0;

        if (nextCMD_ == HProtocolCMD.kAppExternInAnswer || nextCMD_ == HProtocolCMD.kContentEndAnswer) {
            try {
                nextCMD_ = HProtocolCMD.kContentStartAsk;
                SendContentStartAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
            }

            return;
        }

        Start();
    }


    /**
     * The file phase runs only when the map is non-null and non-empty; its MD5 keys later point
     * requested files to local paths.
     */
    public synchronized void SendExternCMD(String configFile, HashMap<String, String> sendFileLists) {
        configContent_ = null;
        configFile_ = configFile;

        sendFileLists_ = sendFileLists;
        transFileFlag_ = (sendFileLists_ != null) && (!sendFileLists_.isEmpty());
        inCMD_ = HInCommand.kConfigFile.GetValue();

        allFileSize_ = 0;
        sendFileSize_ = 0;

        if (nextCMD_ == HProtocolCMD.kAppExternInAnswer || nextCMD_ == HProtocolCMD.kContentEndAnswer) {
            try {
                nextCMD_ = HProtocolCMD.kContentStartAsk;
                SendContentStartAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
            }

            return;
        }

        Start();
    }

    /**
     * Returns a whole percentage rounded up: with allFileSize_ 1000 and cur 1, rate 0.001 becomes
     * 1.0 and then 0.1, and the ceiling gives 1. cur equal to the total gives 99. A cur of 0 with
     * a non-zero total gives 0, and a total of 0 gives 99 only when cur is also 0.
     */
    private int getProgress(long cur) {
        int progress = 0;
        if (cur == allFileSize_) {
            progress = 99;
        } else if (allFileSize_ != 0 && cur != 0) {
            double fileSend = cur;
            double rate = fileSend / allFileSize_;
            if (rate >= 1) rate = 1;
            rate = rate * 1000;
            progress = (int) Math.ceil(rate / 10);
        }
        return progress;
    }

    // 数据传输进度发送
    public void sendProgress(long cur) {
        // Posts only when the value changes. arg1 is the current error code ordinal and arg2 is
        // capped at 99, for example cur 995 of 1000 gives ceil(99.5) = 100, which is posted as 99;
        // completion is instead signalled by SetErrorCode with arg2 1000.
        int progress = getProgress(cur);
        if (progress != mProgress) {
            if (progress > 99) {
                progress = 99;
            }
            Message msg = Message.obtain();
            msg.what = serverType;
            msg.arg1 = errCode_.ordinal();
            msg.arg2 = progress;
            Bundle b = new Bundle();
            b.putString("cardId", cardId);
            msg.setData(b);
            handler.sendMessage(msg);
            mProgress = progress;
        }
    }

    /**
     * With a non-empty endConfig, that file goes first as kTransitEnd and the start config follows
     * automatically; otherwise only startConfig is sent, as kTransitStart. No file phase follows
     * either way.
     */
    public synchronized void SendToBoxPlayer(String startConfig, String endConfig) {
        configContent_ = null;
        startConfigFile_ = startConfig;
        endConfigFile_ = endConfig;
        if (!"".equals(endConfigFile_)) {
            configFile_ = endConfigFile_;
            inCMD_ = HInCommand.kTransitEnd.GetValue();
        } else {
            configFile_ = startConfigFile_;
            inCMD_ = HInCommand.kTransitStart.GetValue();
        }

        transFileFlag_ = false;
        allFileSize_ = 0;
        sendFileSize_ = 0;

        if (nextCMD_ == HProtocolCMD.kAppExternInAnswer || nextCMD_ == HProtocolCMD.kContentEndAnswer) {
            try {
                nextCMD_ = HProtocolCMD.kContentStartAsk;
                SendContentStartAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }

        Start();
    }

    //由定时器每5ms调用一次, 发送文件数据
    public synchronized void SendTick() {
        try {
            if (clientSocket_ == null) {
                StopSendTimer();
            } else {
                SendFileContentAsk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.socketExecp);
        }
    }

    @Override
    protected void SetErrorCode(HErrorCode errCode) {
        if(version_ >= HProtocol.PROTOCOL_VERSION_V1_3){
            StopSendTimer();
        }

        errCode_ = errCode;

        if (!mKeepAlive) Disconnect();

        // The default message has arg2 -1, meaning an outcome rather than a progress value.
        Message msg = Message.obtain();
        msg.what = serverType;
        msg.arg1 = errCode_.ordinal();
        msg.arg2 = -1;
        Bundle b = new Bundle();
        b.putString("cardId", cardId);
        msg.setData(b);

        // Full success is marked with arg2 1000, which lies outside the 0 to 99 range that
        // sendProgress uses.
        if (HErrorCode.appExternSendSuccess == errCode) {
            msg.arg1 = errCode_.ordinal();
            msg.arg2 = 1000;
        }

        // HErrorCode.success is recorded but never posted; every other code, including
        // appExternInSuccess, is posted.
        if (HErrorCode.success != errCode) {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void DisposeDefaultMessage() throws IOException {
        switch (curCMD_) {
            case kAppExternInAnswer:
                RecvAppExternInAnswer();
                break;
            case kContentStartAnswer:
                RecvContentStartAnswer();
                break;
            case kContentDataAnswer:
                RecvContentDataAnswer();
                break;
            case kContentEndAnswer:
                RecvContentEndAnswer();
                break;
            case kFileListAnswer:
                RecvFileListAnswer();
                break;
            case kOpenFileAnswer:
                RecvOpenFileAnswer();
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
        nextCMD_ = HProtocolCMD.kAppExternInAsk;
        SendAppExternInAsk();
    }

    private void SendAppExternInAsk() throws IOException {
        // The guard pattern used throughout: a nextCMD_ mismatch reports processExecp and sends
        // nothing further.
        if (nextCMD_ != HProtocolCMD.kAppExternInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillAppExternInAsk(sendBuff_);

        SendPacket();

        nextCMD_ = HProtocolCMD.kAppExternInAnswer;
    }


    private void RecvAppExternInAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kAppExternInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kAppExternInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int result = recvBuff_.getInt();
        // A non-zero result means the device refused the session, reported as deviceOccupa.
        if (result != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;

        }
        //发送心跳包
        StartHeartBeat();

        // With nothing to send, only the login is reported, and nextCMD_ stays kAppExternInAnswer
        // so a later SendExternCMD call can upload on this connection.
        if (("".equals(configFile_)) && (configContent_ == null)) {
            SetErrorCode(HErrorCode.appExternInSuccess);
            return;
        }

        nextCMD_ = HProtocolCMD.kContentStartAsk;
        SendContentStartAsk();


    }


    private void SendContentStartAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kContentStartAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (("".equals(configFile_)) && (configContent_ == null)) {
            SetErrorCode(HErrorCode.configFileIsNull);
            return;
        }

        // The file is opened here and read chunk by chunk in SendContentDataAsk; an in-memory
        // configuration is rewound to index 0 instead.
        if (!"".equals(configFile_)) {
            try {
                readFile_ = new RandomAccessFile(configFile_, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.fileNotFound);
                return;
            }
        } else {
            contentIndex_ = 0;
        }

        HProtocol.GetInstance().FillContentStartAsk(sendBuff_, inCMD_, (short) 0);

        SendPacket();

        nextCMD_ = HProtocolCMD.kContentStartAnswer;
    }

    private void RecvContentStartAnswer() throws IOException {
        // The status query goes out as a ContentStart ask, so its reply arrives here; inCMD_ being
        // kGetErrorCode sends it to RecvGetErrorCode before the state check.
        if (inCMD_ == HInCommand.kGetErrorCode.GetValue()) {
            RecvGetErrorCode();
            return;
        }

        if (nextCMD_ != HProtocolCMD.kContentStartAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }


        if (curPacketLenght_ != HProtocolCMD.kContentStartAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        nextCMD_ = HProtocolCMD.kContentDataAsk;
        SendContentDataAsk();
    }


    private void SendContentDataAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kContentDataAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // The packet is built by hand: a size placeholder, the command and inCMD_, with the
        // payload written straight into the backing array just past the kContentDataAsk header
        // length.
        sendBuff_.clear();
        //包大小先填充为0
        sendBuff_.putShort((short) 0);
        sendBuff_.putShort(HProtocolCMD.kContentDataAsk.GetValue());
        sendBuff_.putShort(inCMD_);

        int size = 0;
        // Payload room, so that header plus payload never exceeds MAX_TCP_PACKET; the size is
        // later stored as a short.
        int contentSize = MAX_TCP_PACKET - HProtocolCMD.kContentDataAsk.GetLenght();
        if (configContent_ == null) {
            try {
                size = readFile_.read(sendBuff_.array(),
                        HProtocolCMD.kContentDataAsk.GetLenght(), contentSize);
                // read gives -1 at end of file, and a result of 0 is treated the same way: the
                // file is closed and the end request is sent in place of a data packet.
                if (size <= 0) {
                    readFile_.close();
                    readFile_ = null;

                    nextCMD_ = HProtocolCMD.kContentEndAsk;
                    SendContentEndAsk();
                    return;
                }

                size += HProtocolCMD.kContentDataAsk.GetLenght();
            } catch (IOException e) {
                e.printStackTrace();
                CloseReadFile();
                SetErrorCode(HErrorCode.readFileFail);
                return;
            }
        } else {
            // When the index reaches limit() everything has been sent, and the end request is sent
            // instead.
            if (configContent_.limit() == contentIndex_) {
                nextCMD_ = HProtocolCMD.kContentEndAsk;
                SendContentEndAsk();
                return;
            }

            // Caps the final chunk, for example 100 bytes remaining with more room than that
            // copies exactly 100 bytes and sets contentIndex_ to limit(), so the next call ends
            // the upload.
            if (contentSize >= (configContent_.limit() - contentIndex_)) {
                contentSize = (configContent_.limit() - contentIndex_);
            }

            System.arraycopy(configContent_.array(), contentIndex_, sendBuff_.array(), HProtocolCMD.kContentDataAsk.GetLenght(), contentSize);
            contentIndex_ += contentSize;
            size = contentSize + HProtocolCMD.kContentDataAsk.GetLenght();
        }

        //重新设置包大小
        sendBuff_.putShort(0, (short) size);

        //设置position, 确定写包的字节数
        sendBuff_.position(0);
        // After the absolute write of the real size, position 0 and limit size make SendPacket
        // send exactly header plus payload.
        sendBuff_.limit(size);
        SendPacket();

        nextCMD_ = HProtocolCMD.kContentDataAnswer;
    }

    private void RecvContentDataAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kContentDataAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kContentDataAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // Each data answer triggers the next chunk, so the configuration upload keeps one packet
        // in flight.
        nextCMD_ = HProtocolCMD.kContentDataAsk;
        SendContentDataAsk();
    }

    private void SendContentEndAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kContentEndAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillContentEndAsk(sendBuff_, inCMD_);
        SendPacket();

        nextCMD_ = HProtocolCMD.kContentEndAnswer;
    }

    private void RecvContentEndAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kContentEndAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kContentEndAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // Without a file phase, a kTransitEnd upload loops back to send the start config, and
        // anything else goes to the status query while nextCMD_ stays kContentEndAnswer, which
        // RecvGetErrorCode treats as success.
        if (!transFileFlag_) {
            if (inCMD_ == HInCommand.kTransitEnd.GetValue()) {
                configFile_ = startConfigFile_;
                inCMD_ = HInCommand.kTransitStart.GetValue();
                nextCMD_ = HProtocolCMD.kContentStartAsk;
                SendContentStartAsk();
            } else {
                SendGetErrorCode();
            }
            return;
        }

        // nextCMD_ is set to kFileListAsk before the query, so RecvGetErrorCode knows to go on to
        // the file list; any previous list is discarded.
        nextCMD_ = HProtocolCMD.kFileListAsk;
        backFileLists_.clear();
        SendGetErrorCode();
    }


    /**
     * Neither checks nor changes nextCMD_; callers set it first so that RecvGetErrorCode can
     * decide what follows.
     */
    private void SendGetErrorCode() throws IOException {
        inCMD_ = HInCommand.kGetErrorCode.GetValue();

        HProtocol.GetInstance().FillContentStartAsk(sendBuff_, inCMD_, (short) 0);
        SendPacket();
    }

    private void RecvGetErrorCode() throws IOException {
        // The reply starts with the echoed sub-command and then a status code; an echo that does
        // not match is a protocol error.
        short inCMD = recvBuff_.getShort();
        if (inCMD != inCMD_) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        short ecCode = recvBuff_.getShort();
        // Codes with no match come back as EN_Success, so RecvGetErrorCode accepts them as
        // success.
        HInCommnadEC eCode = HInCommnadEC.GetCMD(ecCode);
        if (eCode != HInCommnadEC.EN_Success) {
            SetErrorCode(HErrorCode.configFileError);
            return;
        }

        // kFileListAsk continues to the file phase, while kContentEndAnswer (configuration only)
        // and kTransEndAsk (all files sent) both finish with appExternSendSuccess.
        switch (nextCMD_) {
            case kFileListAsk:
                SendFileListAsk();
                break;
            case kContentEndAnswer:
            case kTransEndAsk:
                SetErrorCode(HErrorCode.appExternSendSuccess);
                break;
            default:
                SetErrorCode(HErrorCode.processExecp);
                break;
        }
    }

    private void SendFileListAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileListAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillFileListAsk(sendBuff_);
        SendPacket();

        nextCMD_ = HProtocolCMD.kFileListAnswer;
    }

    private void RecvFileListAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kFileListAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // Uses < because the answer has variable length: a fixed part plus any number of file
        // records.
        if (curPacketLenght_ < HProtocolCMD.kFileListAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // A first byte of 0 means the device has no more entries. Otherwise that byte belongs to
        // the first record, so the position is moved back one byte before parsing and another page
        // is requested.
        byte exit = recvBuff_.get();
        if (exit == 0) {
            RebuildSendFilePath();
            nextCMD_ = HProtocolCMD.kOpenFileAsk;
            SendOpenFileAsk();
            return;
        }

        recvBuff_.position(recvBuff_.position() - 1);
        ParseBackFileList();

        nextCMD_ = HProtocolCMD.kFileListAsk;
        SendFileListAsk();
    }


    private void SendOpenFileAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kOpenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // An empty queue means every file is done, so the status query is sent with nextCMD_ at
        // kTransEndAsk to finish.
        if (backFileLists_.isEmpty()) {
            nextCMD_ = HProtocolCMD.kTransEndAsk;
            inCMD_ = HInCommand.kGetErrorCode.GetValue();
            SendGetErrorCode();
            return;
        }

        try {
            // Takes the head of the queue; the device name is sent, but data is read from the
            // local fullpath.
            HSendFile sendFile = backFileLists_.get(0);
            backFileLists_.remove(0);

            readFile_ = new RandomAccessFile(sendFile.fullpath, "r");
            // A positive startPos resumes a partial upload by skipping the bytes the device
            // already has.
            if (sendFile.startPos > 0) {
                try {
                    readFile_.seek(sendFile.startPos);
                } catch (IOException e) {
                    e.printStackTrace();
                    SetErrorCode(HErrorCode.readFileFail);
                    return;
                }
            }
            HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, sendFile.filename);
            SendPacket();

            nextCMD_ = HProtocolCMD.kOpenFileAnswer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.fileNotFound);
        }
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

        int result = recvBuff_.getInt();
        if (result != 0) {
            SetErrorCode(HErrorCode.openFileFail);
            return;

        }

        // On protocol 1.3 and later the timer sends chunks every few milliseconds without waiting
        // for answers; Stop before Start leaves only one timer running. Older versions send one
        // chunk and wait.
        nextCMD_ = HProtocolCMD.kFileContentAsk;
        if(version_ >= HProtocol.PROTOCOL_VERSION_V1_3){
            StopSendTimer();
            StartSendTimer();
        } else {
            SendFileContentAsk();
        }
    }


    private void SendFileContentAsk() throws IOException {
        // Both states are accepted because timer ticks call this while nextCMD_ is still
        // kFileContentAnswer from the previous chunk.
        if ((nextCMD_ != HProtocolCMD.kFileContentAsk) &&
                (nextCMD_ != HProtocolCMD.kFileContentAnswer)) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        sendBuff_.clear();

        //包大小先填充为0
        sendBuff_.putShort((short) 0);
        sendBuff_.putShort(HProtocolCMD.kFileContentAsk.GetValue());

        int size = 0;
        int contentSize = MAX_TCP_PACKET - HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            size = readFile_.read(sendBuff_.array(),
                    HProtocolCMD.kFileContentAsk.GetLenght(), contentSize);
            if (size <= 0) {
                readFile_.close();
                readFile_ = null;

                nextCMD_ = HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                // Reported after each file reaches end of file, for example a total of 200 gives
                // 199 / 200 = 0.995, ceil(99.5) = 100, posted as 99.
                sendProgress(allFileSize_ - 1);

                return;
            }

            size += HProtocolCMD.kFileContentAsk.GetLenght();
            // Only payload bytes are counted, and they are added on top of the resume offsets
            // already included by RebuildSendFilePath.
            sendFileSize_ += (size - HProtocolCMD.kFileContentAsk.GetLenght());

            sendProgress(sendFileSize_);
        } catch (IOException e) {
            e.printStackTrace();
            CloseReadFile();
            SetErrorCode(HErrorCode.readFileFail);
            return;
        }

        //重新设置包大小
        sendBuff_.putShort(0, (short) size);

        //设置position, 确定写包的字节数
        sendBuff_.position(0);
        sendBuff_.limit(size);

        SendPacket();

        nextCMD_ = HProtocolCMD.kFileContentAnswer;
    }

    private void RecvFileContentAnswer() throws IOException {
        // On protocol 1.3 and later answers arrive while the timer keeps sending, so nextCMD_
        // isn't checked; only the length and the result are.
        if ((version_ < HProtocol.PROTOCOL_VERSION_V1_3) &&
                (nextCMD_ != HProtocolCMD.kFileContentAnswer)){
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kFileContentAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int result = recvBuff_.getInt();
        if (result != 0) {
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }

        // Only older versions drive the next chunk from the answer.
        if(version_ < HProtocol.PROTOCOL_VERSION_V1_3) {
            nextCMD_ = HProtocolCMD.kFileContentAsk;
            SendFileContentAsk();
        }
    }
    //发送关闭文件请求
    protected void SendCloseFileAsk() throws IOException{
        if (nextCMD_ != HProtocolCMD.kCloseFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        //关闭计数器
        StopSendTimer();

        HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
        SendPacket();

        nextCMD_ = HProtocolCMD.kCloseFileAnswer;
    }
    //回包处理
    protected void RecvCloseFileAnswer() throws IOException{
        if (nextCMD_ != HProtocolCMD.kCloseFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kCloseFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int result = recvBuff_.getInt();
        if (result != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
            return;
        }

        // Each close answer moves on to the next queued file, until SendOpenFileAsk finds the
        // queue empty.
        nextCMD_ = HProtocolCMD.kOpenFileAsk;
        SendOpenFileAsk();
    }



    //解析服务端返回的文件列表信息
    private void ParseBackFileList() {
        byte[] srcData = recvBuff_.array();
        // Ends the scan after the payload, taken as the packet length minus the kUnknow header
        // length, counted from the current position.
        int stopPos = recvBuff_.position() +
                (curPacketLenght_ - HProtocolCMD.kUnknow.GetLenght());

        String tempDes = "";
        String tempPath = "";
        String tempMd5 = "";
        String tempStart = "";

        int tempIndex = recvBuff_.position();
        int wordLenght = 0;

        int i = tempIndex;
        for (; i < stopPos; ++i) {
            //文件路径: 2字节长度 + 内容
            if (tempPath == "") {
                if (i + 1 >= stopPos) {
                    break;
                }

                // Low byte first, for example bytes 05 00 give a path length of 5.
                short pathSize = (short) ((srcData[i + 1] & 0xFF) << 8 | (srcData[i] & 0xFF));
                i += 2;

                tempIndex = i + pathSize;
                if (tempIndex >= stopPos) {
                    break;
                }

                tempPath = new String(srcData, i, pathSize);
                // With the path at bytes p+2 to p+6, tempIndex becomes p+8 and i becomes p+7,
                // which the loop's ++i moves to p+8, so the byte at p+7 is skipped.
                tempIndex += 1;
                i = tempIndex - 1;
                continue;
            }

            //判断分段
            if (srcData[i] != 0) {
                wordLenght += 1;
                continue;
            }

            // Reached on a zero byte; the field runs from tempIndex for wordLenght bytes, and the
            // next field starts right after the zero.
            String temp = new String(srcData, tempIndex, wordLenght);
            tempIndex = i + 1;

            if (tempDes == "") {
                tempDes = temp;
            } else if (tempMd5 == "") {
                tempMd5 = temp;
            } else if (tempStart == "") {
                tempStart = temp;
            }

            // When the fourth part arrives the record is complete, and all four parts are reset
            // for the next record.
            if (tempPath != "" && tempDes != "" &&
                    tempMd5 != "" && tempStart != "") {
                HSendFile backFile = new HSendFile();
                backFile.fullpath = tempPath;
                backFile.filename = tempDes;
                backFile.md5 = tempMd5;
                backFile.startPos = Integer.parseInt(tempStart);
                backFileLists_.add(backFile);

                tempPath = "";
                tempDes = "";
                tempMd5 = "";
                tempStart = "";
            }

            wordLenght = 0;
        }
    }


    //重新构造发送文件路径, 并统计文件大小
    private void RebuildSendFilePath() {
        File file = new File(configFile_);
        String parentFolder = file.getParent();
        if (parentFolder == "") return;

        allFileSize_ = 0;
        sendFileSize_ = 0;

        int size = backFileLists_.size();

        //用户选择多个文件时, 按MD5查找发送文件路径
        if (sendFileLists_ != null && !sendFileLists_.isEmpty()) {
            // When the user supplied files, entries whose MD5 is in the map take the mapped local
            // path; other entries keep the device path.
            for (int i = 0; i < size; ++i) {
                HSendFile sendFile = backFileLists_.get(i);
                String mappedPath = sendFileLists_.get(sendFile.md5);
                if (mappedPath != null) {
                    sendFile.fullpath = mappedPath;
                }
            }
        }

        for (int i = 0; i < size; ++i) {
            HSendFile sendFile = backFileLists_.get(i);
            //相对路径则拼接配置文件所在目录
            if (parentFolder != null && sendFile.fullpath.getBytes()[0] != '/') {
                // A path not starting with '/' is resolved against the configuration file's
                // folder, for example "v.mp4" next to /sdcard/p/a.xml becomes /sdcard/p/v.mp4. If
                // configFile_ has no parent, relative paths are left as they are.
                sendFile.fullpath = parentFolder + "/" + sendFile.fullpath;
            }

            File tempFile = new File(sendFile.fullpath);
            // File.length() gives 0 for a missing file, so such a file adds nothing to the total.
            allFileSize_ += tempFile.length();
            sendFileSize_ += sendFile.startPos;
        }


    }



    /**
     * One requested file: the local path to read, the name sent in the open request, the MD5 used
     * for mapping, and the byte offset at which to resume.
     */
    private static class HSendFile {
        public String fullpath = "";
        public String filename = "";
        public String md5 = "";
        public long startPos = 0;
    }

    /**
     * Sub-command values carried in content packets, telling the device what the uploaded content
     * is or asking for the status code.
     */
    private enum HInCommand {
        kConfigFile((short) 0),
        kGetErrorCode((short) 1),
        kRTSPParam((short) 2),
        kTransitStart((short) 3),
        kTransitEnd((short) 4);

        private HInCommand(short cmd) {
            value_ = cmd;
        }

        public short GetValue() {
            return value_;
        }

        private short value_;
    }

    /**
     * Status codes from the device in the GetErrorCode reply; only EN_Success lets the sequence
     * continue.
     */
    private enum HInCommnadEC {
        EN_Success(0),
        EN_InvalidParam(1),
        EN_CreateFileFailed(2),
        EN_OpenFileFailed(3),
        EN_ReadFileFailed(4),
        EN_WriteFileFailed(5),
        EN_XmlFormatError(6),
        EN_MemoryError(7),
        En_FirewareFormatError(8),
        En_DownloadFileFailed(9),
        En_UpgradeFailed(10),
        En_UpgradeSuccess(11),
        En_VersionTooLow(12),
        En_ProjectFileNotFound(13),
        En_ProjectFileFormatError(14),
        En_DeviceOccupied(15),
        En_ProjectMergerError(16),
        En_SpaceNotEnough(17),
        En_InternalError(18),;

        private HInCommnadEC(int ec) {
            value_ = ec;
        }

        public static HInCommnadEC GetCMD(short cmd) {
            for (HInCommnadEC cm : HInCommnadEC.values()) {
                if (cm.value_ == cmd) {
                    return cm;
                }
            }

            return HInCommnadEC.EN_Success;
        }

        private int value_;
    }


    /**
     * TimerTask that calls SendTick on the Timer thread.
     */
    static class HTicker extends TimerTask {
        private HAppExtern client_ = null;

        public HTicker(HAppExtern client) {
            super();

            client_ = client;
        }

        @Override
        public void run() {
            //定时器线程中发送下一包文件数据

            if (client_ == null) {
                return;
            }

            client_.SendTick();
        }
    }

    //开始计数发送文件
    private void StartSendTimer() {
        // Schedules HTicker with SEND_TICK_DELAY as both initial delay and period (fixed-delay
        // execution), so chunks go out roughly every 5 ms until StopSendTimer.
        sendTicker_ = new HTicker(this);
        sendTimer_ = new Timer();

        if (sendTicker_ == null || sendTimer_ == null) {
            SetErrorCode(HErrorCode.timerInitFailed);
            return;
        }

        //启动计数器
        sendTimer_.schedule(sendTicker_, SEND_TICK_DELAY, SEND_TICK_DELAY);
    }

    //停止计数发送文件
    private void StopSendTimer() {
        // Timer.cancel discards pending ticks; nulling both fields makes repeated calls harmless
        // and lets StartSendTimer create a new timer.
        if (sendTicker_ == null || sendTimer_ == null) return;

        sendTimer_.cancel();
        sendTimer_ = null;
        sendTicker_ = null;
    }

    //读文件出错时关闭文件
    private void CloseReadFile() {
        // Used on read errors; a close failure is only printed, and readFile_ is cleared in every
        // case.
        if (readFile_ == null) return;
        try {
            readFile_.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        readFile_ = null;
    }

}
