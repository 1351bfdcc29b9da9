/*
 * Uploads a configuration file, and optionally further files that the device lists, to a device
 * over a request/answer packet protocol, and reports progress and the outcome to a Handler.
 * begin() sends AppExternIn. Each answer arrives through onPacketReceived, and its handler checks
 * currentCommand and packetLength before it sends the next request and sets the next expected
 * step. Config content goes out as ContentStart, ContentData packets and ContentEnd, and then the
 * device is asked for an error code. With a file map, the device next returns a file list, and
 * each listed file is sent with OpenFile, FileContent and CloseFile, followed by a last error-code
 * query. Every result, failure or success, is reported through setErrorCode.
 */
package app.device.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppExternSender extends CommandResults {
    private boolean notifyEnabled = true;
    /**
     * Bound to the main looper, so the 30-second error-code timeout runs on the UI thread and not
     * on the Timer thread used for streaming.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starting at -1 makes sure the first progress value is posted, even when it is 0.
     */
    private int lastPercent = -1;
    private String cardId;
    private Runnable timeoutRunnable;
    
    /**
     * Sent as the transit code of content packets to say what the stream carries; kGetErrorCode
     * turns a ContentStart into a status query.
     */
    private enum TransitCode {
        kConfigFile((short)0),  // 发送配置文件
        kGetErrorCode((short)1),// 获取错误码
        kRTSPParam((short)2),   // 发送RTSP参数文件
        kTransitStart((short)3),// 传输开始
        kTransitEnd((short)4);  // 传输结束

        private short value = 0x00;

        TransitCode(short value){
            this.value = value;
        }

        public short getValue(){
            return value;
        }
    }

    /**
     * Status codes from the error-code answer. Only EN_Success lets the transfer continue.
     */
    private enum ErrorCode {
        En_UnknownError(-1),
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
        En_InternalError(18),
        En_PermissionDenied(49);
        private int code; //错误码

        ErrorCode(int code){
            this.code = code;
        }

        /**
         * Linear search over the constants. A code with no match, such as any value from 19 to 48,
         * gives En_UnknownError.
         */
        public static ErrorCode fromCode(short code) {
            for (ErrorCode dt : ErrorCode.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }
            return En_UnknownError;
        }
    }

    /**
     * When non-null, sendContentData copies from this buffer starting at bufferOffset instead of
     * reading currentFile.
     */
    private ByteBuffer dataBuffer = null;
    private int bufferOffset = 0;
    private String filePath = "";
    private String pendingPath = "";    // 待传输的下一个文件

    /**
     * True only when startSend got a non-empty file map; it decides whether ContentEnd leads to
     * the file-list exchange.
     */
    private boolean hasFileList = false;
    private short transitCode = 0;
    /**
     * One file from the device's list. offset is the number of bytes already on the device, and
     * sending resumes from there.
     */
    private static class FileEntry {
        public String path = "";    // 最终路径
        public String name = "";
        public String key = "";     // 用于从fileMap中找到需要的path
        public long offset = 0; // 传输的时候的偏移值
    }
    /**
     * Queue of files still to send. parseFileList fills it across several answers, and
     * sendOpenFile takes files from its head.
     */
    private List<FileEntry> fileList = new ArrayList<>();
    private HashMap<String, String> fileMap = null;
    private RandomAccessFile currentFile = null;

    /**
     * Sum of the on-disk sizes of the listed files. sentBytes starts at the sum of their resume
     * offsets, so progress counts data already on the device.
     */
    private long totalSize = 0;
    private long sentBytes = 0;

    private Timer timer = null;
    private ProgressTask progressTask = null;

    /**
     * resultWhat becomes Message.what for every result and progress message, and cardId is put in
     * each message bundle.
     */
    public AppExternSender(Handler handler, int resultWhat, String cardId)
    {
        super(handler, resultWhat);
        this.cardId = cardId;
    }

    private void cancelTimeout(){
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Replaces any earlier timeout, so only one is pending. If no error-code answer cancels it
     * within 30 seconds, the session ends with connectError.
     */
    private void startTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                setErrorCode(SessionResultCode.connectError);
            }
        };
        
        handler.postDelayed(timeoutRunnable, 30000); // 30秒超时
    }

    /**
     * Rounds sent/total to a whole percent: totalSize 4000 and newBytes 1000 give 1000.0/4000*100
     * = 25. Equality is checked first, so 0 of 0 reports 100, while a zero total with any newBytes
     * reports 0.
     */
    private int calcProgress(long newBytes) {
        if (newBytes == totalSize) {
            return 100;
        }
        if (totalSize == 0 || newBytes == 0) {
            return 0;
        }
        return (int) Math.round(newBytes * 1.0 / totalSize * 100);
    }

    /**
     * Appends the entries from one file-list answer. Each entry is a 2-byte little-endian path
     * length, the path bytes and one skipped separator byte, then name, key and decimal offset,
     * each ending in a zero byte. For example, 05 00 "a.bin" 00 "x" 00 "k" 00 "128" 00 gives path
     * "a.bin", name "x", key "k" and offset 128. An entry cut off at the payload end is dropped.
     */
    private void parseFileList() {
        byte[] byteArray = receiveBuffer.array();

        // The payload ends packetLength minus the command's fixed length bytes after the current
        // read position.
        int packetEnd = packetLength - currentCommand.getLength() + receiveBuffer.position();
        int pos = receiveBuffer.position();
        int strPos = pos;
        String path = "";
        String name = "";
        String key = "";
        String offset = "";
        int strLen = 0;

        for (; pos < packetEnd; pos++) {
            if (path == "") {
                if((pos + 1) < packetEnd) {
                    // 路径前带2字节小端长度
                    int number = (short) ((byteArray[pos + 1] & 0xff)<<8|(byteArray[pos] & 0xff));

                    pos += 2;
                    strPos = pos;
                    pos += number;

                    // pos sits just past the path. The step forward and back puts strPos after the
                    // separator byte, and the loop increment moves pos to the same place.
                    if (pos < packetEnd) {
                        path = new String(byteArray, strPos, number);
                        pos++;
                        strPos=pos;
                        pos--;
                    } else {
                        return;
                    }
                } else {
                    return;
                }

            } else {
                // A zero byte closes a field of strLen bytes that starts at strPos. Fields fill
                // name, key and offset in that order, and the entry is stored once all four are
                // set.
                if (byteArray[pos] == 0) {
                    String s = new String(byteArray, strPos, strLen);
                    strPos = pos + 1;

                    if (name == "") {
                        name = s;
                    } else if (key == "") {
                        key = s;
                    } else if (offset == "") {
                        offset = s;
                    }

                    if (path != "" && name != "" && key != "" && offset != "") {
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.path = path;
                        fileEntry.name = name;
                        fileEntry.key = key;
                        fileEntry.offset = Integer.parseInt(offset);
                        fileList.add(fileEntry);
                        path = "";
                        name = "";
                        key = "";
                        offset = "";
                    }
                    strLen = 0;
                } else {
                    strLen++;
                }
            }
        }
    }

    /**
     * Paths from fileMap, matched by key, replace the device's paths, and relative paths are
     * joined to the config file's directory. Example: files of 1000 and 3000 bytes with offsets
     * 400 and 0 give totalSize 4000 and sentBytes 400, so the first report is 10%.
     */
    private void resolveFilePaths() {
        File configFile = new File(filePath);
        String baseDir = configFile.getParent();
        if (baseDir == "") {
            return;
        }

        totalSize = 0;
        sentBytes = 0;
        int count = fileList.size();

        // 1、用fileMap中的path覆盖fileList中的path
        if (fileMap != null && !fileMap.isEmpty()) {
            for (int i = 0; i < count; i++) {
                FileEntry fileEntry = fileList.get(i);
                String mappedPath = fileMap.get(fileEntry.key);
                if (mappedPath != null) {
                    fileEntry.path = mappedPath;
                }
            }
        }

        // 2、计算各文件的路径和总大小
        for (int i = 0; i < count; i++) {
            FileEntry fileEntry = fileList.get(i);
            // When the config path has no parent, relative paths stay as they are. A leading '/'
            // marks a path as already absolute.
            if (baseDir != null && fileEntry.path.getBytes()[0] != '/') {
                fileEntry.path = baseDir + "/" + fileEntry.path;
            }
            File f = new File(fileEntry.path);
            // File.length returns 0 for a missing file, so that file adds nothing to the total,
            // and opening it later reports fileNotFound.
            long len = f.length();
            totalSize += len;
            sentBytes += fileEntry.offset;
        }
    }

    /**
     * A non-zero result ends the session with deviceOccupa. With no file path and no buffer, the
     * session stops at appExternInSuccess, and startSend can continue from this state.
     */
    private void onAppExternInAnswer() {
        if (currentCommand != PacketBuilder.Command.kAppExternInAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength != PacketBuilder.Command.kAppExternInAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int result = receiveBuffer.getInt();
        if (result != 0) {
            setErrorCode(SessionResultCode.deviceOccupa);
            return;
        }

        completeStep();

        if (filePath == "" && dataBuffer == null) {
            setErrorCode(SessionResultCode.appExternInSuccess);
        } else if (version >= 16777222) {
            currentCommand = PacketBuilder.Command.kTestDeviceLockerAsk;
            askDeviceLocker();
        } else {
            currentCommand = PacketBuilder.Command.kContentStartAsk;
            sendContentStart();
        }
    }

    private void sendAppExternIn() {
        if (currentCommand != PacketBuilder.Command.kAppExternInAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildAppExternIn(sendBuffer);
        sendPacket();
        currentCommand = PacketBuilder.Command.kAppExternInAnswer;
    }

    /**
     * Opens the source before announcing it, so a missing file fails with fileNotFound and nothing
     * is sent. For buffer content, bufferOffset is rewound to 0.
     */
    private void sendContentStart() {
        if (currentCommand != PacketBuilder.Command.kContentStartAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if (filePath == "" && dataBuffer == null) {
            setErrorCode(SessionResultCode.configFileIsNull);
            return;
        }

        if (filePath != "") {
            try {
                currentFile = new RandomAccessFile(filePath, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                setErrorCode(SessionResultCode.fileNotFound);
                return;
            }
        }else{
            bufferOffset = 0;
        }

        PacketBuilder.getInstance().buildContentStart(sendBuffer, transitCode, (short)0);
        sendPacket();
        currentCommand = PacketBuilder.Command.kContentStartAnswer;
    }

    /**
     * Error-code queries are ContentStart packets too, so their answers are routed away before the
     * step check. That check would fail, because a query leaves currentCommand at the step that
     * started it.
     */
    private void onContentStartAnswer() {
        if (transitCode == TransitCode.kGetErrorCode.getValue()) {
            onGetErrorCodeAnswer();
            return;
        }

        if (currentCommand != PacketBuilder.Command.kContentStartAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength != PacketBuilder.Command.kContentStartAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        currentCommand = PacketBuilder.Command.kContentDataAsk;
        sendContentData();
    }

    /**
     * Builds the packet in place: a length placeholder, the command code and the transit code,
     * then as much content as fits after the command's fixed length. When the file or buffer is
     * used up, ContentEnd is sent instead.
     */
    private void sendContentData() {
        if (currentCommand != PacketBuilder.Command.kContentDataAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        int readPos = 0;
        sendBuffer.clear();
        sendBuffer.putShort((short)0);
        sendBuffer.putShort(PacketBuilder.Command.kContentDataAsk.getCode());
        sendBuffer.putShort(transitCode);

        int bufferAvailable = MAX_PACKET - PacketBuilder.Command.kContentDataAsk.getLength();
        if(dataBuffer == null){
            try {
                // 读取数据内容
                int bytesRead = currentFile.read(sendBuffer.array(), PacketBuilder.Command.kContentDataAsk.getLength(), bufferAvailable);
                if (bytesRead > 0) {
                    readPos = bytesRead+PacketBuilder.Command.kContentDataAsk.getLength();
                } else {
                    // 文件结尾，状态机设为kContentEndAsk
                    currentFile.close(); currentFile = null;
                    currentCommand = PacketBuilder.Command.kContentEndAsk;
                    sendContentEnd();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                setErrorCode(SessionResultCode.readFileFail);
                return;
            }
        }else{
            if(dataBuffer.limit() == bufferOffset){
                currentCommand = PacketBuilder.Command.kContentEndAsk;
                sendContentEnd();
                return;
            }
            // Shrinks the copy to what remains. With 10 bytes left and room for more, only 10 are
            // copied and bufferOffset reaches the limit, so the next call sends ContentEnd.
            if( bufferAvailable >= (dataBuffer.limit() - bufferOffset) ){
                bufferAvailable = dataBuffer.limit() - bufferOffset;
            }
            System.arraycopy(dataBuffer.array(), bufferOffset, sendBuffer.array(), PacketBuilder.Command.kContentDataAsk.getLength(), bufferAvailable);
            readPos = bufferAvailable+PacketBuilder.Command.kContentDataAsk.getLength();

            bufferOffset += bufferAvailable;
        }

        // The absolute putShort writes the length without moving the position; position and limit
        // then frame exactly readPos bytes for sending.
        sendBuffer.putShort(0, (short)readPos); // 设置包长
        sendBuffer.position(0);
        sendBuffer.limit(readPos);
        sendPacket();
        currentCommand = PacketBuilder.Command.kContentDataAnswer;
    }

    /**
     * Each answer triggers the next chunk, so only one ContentData packet is in flight at a time.
     */
    private void onContentDataAnswer() {
        if (currentCommand != PacketBuilder.Command.kContentDataAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if (packetLength != PacketBuilder.Command.kContentDataAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        currentCommand = PacketBuilder.Command.kContentDataAsk;
        sendContentData();
    }

    private void sendContentEnd() {
        if (currentCommand != PacketBuilder.Command.kContentEndAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildContentEnd(sendBuffer, transitCode);
        sendPacket();
        currentCommand = PacketBuilder.Command.kContentEndAnswer;
    }

    /**
     * Without a file list, a kTransitEnd stream is followed by a new kTransitStart stream from
     * pendingPath; any other stream leads to the error-code query. With a file list, fileList is
     * emptied and currentCommand is set to kFileListAsk first, so a successful status answer
     * starts the list exchange with no stale entries.
     */
    private void onContentEndAnswer() {
        if (currentCommand != PacketBuilder.Command.kContentEndAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength != PacketBuilder.Command.kContentEndAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        if(hasFileList == false) {
            // 如果还有下一个文件要传，状态机设为kContentStartAsk，回到首部发下一个ContentStart
            if (transitCode == TransitCode.kTransitEnd.getValue()) {
                filePath = pendingPath;
                transitCode = TransitCode.kTransitStart.getValue();
                currentCommand = PacketBuilder.Command.kContentStartAsk;
                sendContentStart();
            } else {
                sendGetErrorCode();
            }
        } else {
            currentCommand = PacketBuilder.Command.kFileListAsk;
            fileList.clear();
            sendGetErrorCode();
        }
    }

    private void sendFileListAsk() {
        if (currentCommand != PacketBuilder.Command.kFileListAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        PacketBuilder.getInstance().buildFileList(sendBuffer);
        sendPacket();
        currentCommand = PacketBuilder.Command.kFileListAnswer;
    }

    /**
     * The first payload byte is a flag. 0 means the list is complete, so paths are resolved and
     * the first file is opened. Any other value belongs to the first entry of a batch, so it is
     * pushed back before parsing and another batch is requested.
     */
    private void onFileListAnswer() {
        if (currentCommand != PacketBuilder.Command.kFileListAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength < PacketBuilder.Command.kFileListAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        if(receiveBuffer.get() == 0){
            resolveFilePaths();
            currentCommand = PacketBuilder.Command.kOpenFileAsk;
            sendOpenFile();
        }else{
            receiveBuffer.position(receiveBuffer.position()-1);
            parseFileList();
            currentCommand = PacketBuilder.Command.kFileListAsk;
            sendFileListAsk();
        }
    }

    /**
     * Reuses ContentStart with kGetErrorCode and leaves currentCommand unchanged, so the answer
     * handler can tell from it what comes next.
     */
    private void sendGetErrorCode() {
        Log.d("HAppExtern", "SendGetErrorCode: ");
        transitCode = TransitCode.kGetErrorCode.getValue();
        PacketBuilder.getInstance().buildContentStart(sendBuffer, transitCode, (short)0);
        sendPacket();
        startTimeout();
    }

    /**
     * The answer echoes the transit code and then gives a status short. On success, the step
     * decides the outcome: kContentEndAnswer (config only) and kTransEndAsk (all files sent) end
     * with appExternSendSuccess, kFileListAsk starts the list exchange, and any other step is a
     * process error.
     */
    private void onGetErrorCodeAnswer() {
        Log.d("HAppExtern", "RecvGetErrorCode::");
        cancelTimeout();
        short receivedTransitCode = receiveBuffer.getShort();
        if (receivedTransitCode != transitCode) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        ErrorCode errorCode = ErrorCode.fromCode(receiveBuffer.getShort());
        if (errorCode != ErrorCode.EN_Success) {
            // Permission denied maps to passwordNotSet at or above the lock-check version and to
            // deviceLocked below it; every other failure becomes configFileError.
            if (errorCode == ErrorCode.En_PermissionDenied) {
                if (version >= 16777222) {
                    setErrorCode(SessionResultCode.passwordNotSet);
                } else {
                    setErrorCode(SessionResultCode.deviceLocked);
                }
            } else {
                setErrorCode(SessionResultCode.configFileError);
            }

        } else {
            switch (currentCommand) {
                case kContentEndAnswer:
                    setErrorCode(SessionResultCode.appExternSendSuccess);
                    break;
                case kFileListAsk:
                    sendFileListAsk();
                    break;
                case kTransEndAsk:
                    setErrorCode(SessionResultCode.appExternSendSuccess);
                    break;
                default:
                    setErrorCode(SessionResultCode.processExecp);
                    break;
            }
        }
    }


    /**
     * The head entry is removed before it is opened, so a failed open does not leave it queued.
     * Seeking to the stored offset resumes a partial file. An empty list means every file is done,
     * so the last status query runs with currentCommand kTransEndAsk.
     */
    private void sendOpenFile() {
        if (currentCommand != PacketBuilder.Command.kOpenFileAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if (fileList.isEmpty()) {
            currentCommand = PacketBuilder.Command.kTransEndAsk;
            transitCode = TransitCode.kGetErrorCode.getValue();
            sendGetErrorCode();
            return;
        }

        Log.d("HAppExtern", "SendOpenFileAsk: ");
        FileEntry fileEntry = null;
        try {
            fileEntry = fileList.get(0);
            fileList.remove(0);
            currentFile = new RandomAccessFile(fileEntry.path, "r");
            if (fileEntry.offset > 0) {
                try {
                    currentFile.seek(fileEntry.offset);
                } catch (IOException e) {
                    e.printStackTrace();
                    setErrorCode(SessionResultCode.readFileFail);
                    return;
                }
            }
            PacketBuilder.getInstance().buildOpenFile(sendBuffer, fileEntry.name);
            sendPacket();
            currentCommand = PacketBuilder.Command.kOpenFileAnswer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setErrorCode(SessionResultCode.fileNotFound);
        }
    }

    /**
     * On newer devices, a 5 ms timer pushes FileContent packets without waiting for answers, and
     * any earlier timer is stopped first so it is not left running. Older devices get one packet
     * per answer.
     */
    private void onOpenFileAnswer() {
        if (currentCommand != PacketBuilder.Command.kOpenFileAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength != PacketBuilder.Command.kOpenFileAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if (result != 0) {
            setErrorCode(SessionResultCode.openFileFail);
            return;
        }
        currentCommand = PacketBuilder.Command.kFileContentAsk;

        if (version >= 16777219) {
            stopProgressTimer();
            startProgressTimer();
        } else {
            sendFileContent();
        }
    }

    /**
     * The task calls onTimerTick on the Timer thread 5 ms after scheduling and then every 5 ms.
     */
    private void startProgressTimer() {
        progressTask = new ProgressTask(this);
        timer = new Timer();
        if (progressTask != null) {
            timer.schedule(progressTask, 5, 5);
        } else {
            setErrorCode(SessionResultCode.timerInitFailed);
        }
    }

    /**
     * Cancelling the Timer ends its thread and scheduled task. Both fields are cleared so the next
     * file gets a new pair.
     */
    private void stopProgressTimer() {
        if ((progressTask != null) && (timer != null)){
            timer.cancel();
            timer = null;
            progressTask = null;
        }
    }

    /**
     * Stops streaming on newer devices, closes any open file unless the code is success, and posts
     * a Message with arg1 set to the code ordinal and cardId in the bundle. arg2 is 1000 for
     * appExternSendSuccess and -1 otherwise, which sets results apart from progress messages,
     * whose arg2 is 0 to 100. success is stored but never posted.
     */
    @Override
    protected void setErrorCode(SessionResultCode code) {
        Log.d("HAppExtern", "SetErrorCode: " + code);
        if (version >= 16777219) {
            stopProgressTimer();
        }
        if (code != SessionResultCode.success && currentFile != null) {
            closeQuietly(currentFile);
            currentFile = null;
        }
        resultCode = code;
        // With notifications disabled, any result also disconnects the session, and the message is
        // still posted.
        if(!notifyEnabled){
            disconnect();
        }

        Message msg = Message.obtain();
        msg.what = resultWhat;
        msg.arg1 = resultCode.ordinal();
        msg.arg2 = -1;
        
        Bundle bundle=new Bundle();
        bundle.putString("cardId", cardId);
        msg.setData(bundle);
        if (SessionResultCode.appExternSendSuccess == resultCode) {
            msg.arg2 = 1000;
        }
        if (SessionResultCode.success != resultCode) {
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Called per answer on older devices and per timer tick on newer ones. The timer runs while
     * currentCommand is kFileContentAnswer, so both steps are accepted. Each call reads the next
     * chunk from the file position and adds it to sentBytes for progress. At end of file it closes
     * the file and sends CloseFile.
     */
    private void sendFileContent() {
        PacketBuilder.Command cmd = PacketBuilder.Command.kFileContentAsk;
        if ((currentCommand != cmd) && (currentCommand != PacketBuilder.Command.kFileContentAnswer)) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }

        sendBuffer.clear();
        sendBuffer.putShort((short)0);
        sendBuffer.putShort(cmd.getCode());

        int pos = 0;
        int toRead = MAX_PACKET - cmd.getLength();

        try {
            int bytesRead = currentFile.read(sendBuffer.array(), cmd.getLength(), toRead);
            if (bytesRead > 0) {
                pos = bytesRead + cmd.getLength();
                sentBytes += bytesRead;
                notifyProgress(sentBytes);
            } else {
                currentFile.close(); currentFile = null;
                currentCommand = PacketBuilder.Command.kCloseFileAsk;
                sendCloseFile();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            setErrorCode(SessionResultCode.readFileFail);
            return;
        }

        sendBuffer.putShort(0, (short)pos);
        sendBuffer.position(0);
        sendBuffer.limit(pos);
        sendPacket();
        currentCommand = PacketBuilder.Command.kFileContentAnswer;
    }

    /**
     * Older devices must be waiting for this answer, and it triggers the next chunk. On newer
     * devices the timer sends the chunks, so this handler only checks the length and the device's
     * write result.
     */
    private void onFileContentAnswer() {
        if (version < 16777219) {
            if (currentCommand != PacketBuilder.Command.kFileContentAnswer) {
                setErrorCode(SessionResultCode.processExecp);
                return;
            }
        }

        if (packetLength != PacketBuilder.Command.kFileContentAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if (result != 0) {
            setErrorCode(SessionResultCode.writefileFail);
            return;
        }

        if (version < 16777219) {
            currentCommand = PacketBuilder.Command.kFileContentAsk;
            sendFileContent();
        }
    }

    /**
     * Stopping the timer before CloseFile keeps any more FileContent packets from following it.
     */
    protected void sendCloseFile() {
        if (currentCommand != PacketBuilder.Command.kCloseFileAsk) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        stopProgressTimer();
        PacketBuilder.getInstance().buildCloseFile(sendBuffer);
        sendPacket();
        currentCommand = PacketBuilder.Command.kCloseFileAnswer;
    }

    /**
     * A successful close returns to sendOpenFile, which sends the next queued file or starts the
     * final status query.
     */
    protected void onCloseFileAnswer() {
        if (currentCommand != PacketBuilder.Command.kCloseFileAnswer) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if (packetLength != PacketBuilder.Command.kCloseFileAnswer.getLength()) {
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if (result != 0) {
            setErrorCode(SessionResultCode.closeFileFail);
            return;
        }

        currentCommand = PacketBuilder.Command.kOpenFileAsk;
        sendOpenFile();
    }

    /**
     * Resets the source and the progress counters. After an AppExternIn answer or a finished
     * content stream, ContentStart is sent at once; in any other state reset() is called instead.
     * The method shares its monitor with onTimerTick.
     */
    public synchronized void startSend(String filePath, HashMap<String, String> fileMap){
        dataBuffer = null;
        this.filePath = filePath;
        this.fileMap = fileMap;
        hasFileList = (fileMap != null) && !fileMap.isEmpty();
        transitCode = TransitCode.kConfigFile.getValue();

        totalSize = 0;
        sentBytes = 0;
        if (currentCommand == PacketBuilder.Command.kAppExternInAnswer
            || currentCommand == PacketBuilder.Command.kContentEndAnswer) {
            currentCommand = PacketBuilder.Command.kContentStartAsk;
            sendContentStart();
        } else {
            reset();
        }
    }

    /**
     * A failed check reports passwordWrong when a password was supplied and passwordNotSet when
     * none was.
     */
    @Override
    protected void onDeviceLockerCheckFinish(boolean result){
        Log.d("HAppExtern", "DeviceLockerCheckFinish: ");
        if(result){
            currentCommand = PacketBuilder.Command.kContentStartAsk;
            sendContentStart();
        }else{
            if (password != null && password.length() != 0) {
                setErrorCode(SessionResultCode.passwordWrong);
            } else {
                setErrorCode(SessionResultCode.passwordNotSet);
            }
        }
    }

    @Override
    protected void begin()
    {
        currentCommand = PacketBuilder.Command.kAppExternInAsk;
        sendAppExternIn();
    }

    /**
     * Dispatches on the received command; each handler then checks on its own that this answer is
     * the one currently expected.
     */
    @Override
    protected void onPacketReceived(){
        Log.d("HAppExtern", "DisposeDefaultMessage::" + receivedCommand);
        switch (receivedCommand) {
            case kAppExternInAnswer:
                onAppExternInAnswer();
                break;
            case kContentStartAnswer:
                onContentStartAnswer();
                break;
            case kContentDataAnswer:
                onContentDataAnswer();
                break;
            case kContentEndAnswer:
                onContentEndAnswer();
                break;
            case kFileListAnswer:
                onFileListAnswer();
                break;
            case kOpenFileAnswer:
                onOpenFileAnswer();
                break;
            case kFileContentAnswer:
                onFileContentAnswer();
                break;
            case kCloseFileAnswer:
                onCloseFileAnswer();
                break;
            default:
                setErrorCode(SessionResultCode.recvInvalidCMD);
                break;
        }
    }

    static class ProgressTask extends TimerTask {
        private AppExternSender sender = null;
        public ProgressTask(AppExternSender sender) {
            this.sender = sender;
        }
        @Override
        public void run() {
            if(sender == null) return;
            sender.onTimerTick();
        }
    }

    /**
     * Runs on the Timer thread. Once socketChannel is null the timer stops itself; otherwise one
     * FileContent packet goes out per tick.
     */
    public synchronized void onTimerTick() {
        if (socketChannel == null) {
            stopProgressTimer();
            return;
        } else {
            sendFileContent();
        }
    }

    /**
     * Posts only when the rounded percent changes, with arg2 set to the percent and arg1 set to
     * the current result code ordinal.
     */
    public void notifyProgress(long newBytes){
        int progress = calcProgress(newBytes);
        if (progress != lastPercent) {
            lastPercent = progress;
            Message msg = Message.obtain();
            msg.what = resultWhat;
            msg.arg1 = resultCode.ordinal();
            msg.arg2 = progress;
            
            Bundle bundle=new Bundle();
            bundle.putString("cardId", cardId);
            msg.setData(bundle);
            
            resultHandler.sendMessage(msg);
        }
    }

    public void setNotifyEnabled(boolean enable){
        notifyEnabled = enable;
    }
}
