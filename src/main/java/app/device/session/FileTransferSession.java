/*
 * Moves one file between this app and a device through a fixed exchange: enter switch-screen mode,
 * choose the direction, open the device's file, stream it in chunks, then close it.
 * onPacketReceived routes each incoming command to a handler. Each send method builds its packet
 * through PacketBuilder, sends it, and moves currentCommand to the answer it awaits next. Every
 * handler first checks currentCommand, so that field is the state all steps share. startUpload or
 * startDownload must set the direction and local path before begin() reaches the file step; an
 * upload writes device data to writePath, and a download streams readPath to the device.
 */
package app.device.session;

import android.os.Handler;

import app.device.session.PacketBuilder.Command;
import app.fullcolor.service.ScheduleXmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTransferSession extends CommandResults{
    /**
     * When true, the device sends data that is written to writePath; when false, readPath is read
     * and sent. The flag also picks which stream closeStream closes and the direction byte of the
     * switch-screen-file request.
     */
    private boolean uploading = false;
    private String readPath = "";
    private String writePath = "";
    /**
     * Only one of the two streams is opened per transfer, in handleOpenFileAnswer, chosen by
     * uploading.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    public FileTransferSession(Handler uiHandler, int key){
        super(uiHandler, key);
    }

    /**
     * Closes just the stream that the current direction opened and leaves the other one alone.
     */
    private void closeStream(){
        closeQuietly(uploading ? outputStream : inputStream);
    }
    
    /**
     * Last step of a transfer. On a zero status the open stream is closed; an upload then parses
     * the file just written with ScheduleXmlUtils.readScreenOnOffInfo and hands it to
     * reportResult, while a download ends with success. currentCommand stays at kCloseFileAnswer,
     * one of the two states in which startUpload or startDownload can launch the next transfer.
     */
    private void handleCloseFileAnswer(){
        if(currentCommand != Command.kCloseFileAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength != Command.kCloseFileAnswer.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if(result != 0){
            closeStream();
            setErrorCode(SessionResultCode.closeFileFail);
            return;
        }
        try{
            if(uploading){
                outputStream.close();
                reportResult(ScheduleXmlUtils.readScreenOnOffInfo(writePath));
            }
            else{
                inputStream.close();
                setErrorCode(SessionResultCode.success);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            setErrorCode(SessionResultCode.closeFileFail);
        }
    }

    /**
     * Download loop: the device acknowledges each chunk, and a zero status makes the next chunk be
     * read and sent. The loop ends only when readFileContent reaches end of file or fails.
     */
    private void handleFileContentAnswer(){
        if(currentCommand != Command.kFileContentAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength != Command.kFileContentAnswer.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if(result != 0){
            closeStream();
            setErrorCode(SessionResultCode.writefileFail);
            return;
        }
        else{
            currentCommand = Command.kFileContentAsk;
            readFileContent();
            return;
        }
    }

    /**
     * Upload path: the device's chunk payload follows the 4-byte header. A 5-byte packet whose
     * single payload byte is 0 marks end of file and triggers the close request. Any other 5-byte
     * packet is data, so the peeked byte is put back by stepping the position back one.
     */
    private void handleFileContentAsk(){
        if(currentCommand != Command.kFileContentAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength < Command.kFileContentAsk.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        if(packetLength == Command.kFileContentAsk.getLength() + 1){
            byte fileGot = receiveBuffer.get();
            if(fileGot == 0){
                currentCommand = Command.kCloseFileAsk;
                sendCloseFile();
                return;
            }
            receiveBuffer.position(receiveBuffer.position() - 1);
        }
        // Everything after the header is payload, e.g. a 1028-byte packet writes 1024 bytes. A
        // bare 4-byte packet writes nothing but is still acknowledged.
        int fileLength = packetLength - Command.kFileContentAsk.getLength();
        try{
            // Writes from the backing array starting at the buffer's current position, so the
            // position must point at the first payload byte here.
            outputStream.write(receiveBuffer.array(), receiveBuffer.position(), fileLength);
        } 
        catch (IOException e) {
            e.printStackTrace();
            closeStream();
            setErrorCode(SessionResultCode.writefileFail);
            return;
        }
        currentCommand = Command.kFileContentAnswer;
        sendFileContent();
    }

    /**
     * After the device opened its file, opens the matching local stream: a FileOutputStream on
     * writePath for an upload, a FileInputStream on readPath for a download. An upload then sends
     * a zero-status answer to invite the first chunk; a download sends the first chunk itself.
     */
    private void handleOpenFileAnswer(){
        if(currentCommand != Command.kOpenFileAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength != Command.kOpenFileAnswer.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if(result != 0){
            // Going back to kSwitchScreenFileAsk lets a later startUpload or startDownload retry
            // from the direction step.
            setErrorCode(SessionResultCode.openFileFail);
            currentCommand = Command.kSwitchScreenFileAsk;
            return;
        }
        if(uploading){
            try {
                outputStream = new FileOutputStream(new File(writePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                setErrorCode(SessionResultCode.openFileFail);
                return;
            }
            currentCommand = Command.kFileContentAnswer;
            sendFileContent();
        }
        else{
            try {
                inputStream = new FileInputStream(new File(readPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                setErrorCode(SessionResultCode.openFileFail);
                return;
            }
            currentCommand = Command.kFileContentAsk;
            readFileContent();
        }
    }

    /**
     * Once the direction is accepted, asks the device to open its switch-screen config file. A
     * failure is reported as closeFileFail and leaves the state at kSwitchScreenFileAsk so a retry
     * can start from here.
     */
    private void handleSwitchScreenFileAnswer(){
        if(currentCommand != Command.kSwitchScreenFileAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength != Command.kSwitchScreenFileAnswer.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if(result != 0){
            setErrorCode(SessionResultCode.closeFileFail);
            currentCommand = Command.kSwitchScreenFileAsk;
            return;
        }
        currentCommand = Command.kOpenFileAsk;
        sendOpenFile();
    }

    /**
     * First answer of the session; a nonzero status is reported as the device being occupied. On
     * success the direction request goes out at once with whatever uploading holds now, so the
     * direction must already be set.
     */
    private void handleSwitchScreenInAnswer(){
        if(currentCommand != Command.kSwitchScreenInAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        if(packetLength != Command.kSwitchScreenInAnswer.getLength()){
            setErrorCode(SessionResultCode.packetLenError);
            return;
        }
        int result = receiveBuffer.getInt();
        if(result != 0){
            setErrorCode(SessionResultCode.deviceOccupa);
            return;
        }
        completeStep();
        currentCommand = Command.kSwitchScreenFileAsk;
        sendSwitchScreenFile();
    }

    /**
     * Each send method follows one pattern: refuse unless currentCommand is the matching request,
     * build into sendBuffer, send, then move currentCommand to the answer expected next.
     */
    private void sendCloseFile(){
        if(currentCommand != Command.kCloseFileAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        PacketBuilder.getInstance().buildCloseFile(sendBuffer);
        sendPacket();
        currentCommand = Command.kCloseFileAnswer;
    }

    private void sendFileContent(){
        if(currentCommand != Command.kFileContentAnswer){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        PacketBuilder.getInstance().buildFileContentAnswer(sendBuffer);
        sendPacket();
        // The next packet expected is the device's next data chunk, not an answer.
        currentCommand = Command.kFileContentAsk;
    }

    /**
     * Builds a chunk packet by hand: a placeholder length, the command code, then file bytes read
     * straight into the backing array at offset 4.
     */
    private void readFileContent(){
        if(currentCommand != Command.kFileContentAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        sendBuffer.clear();
        sendBuffer.putShort((short)0);
        sendBuffer.putShort(Command.kFileContentAsk.getCode());
        // payload room in a 9216-byte packet after the header
        int max = MAX_PACKET - Command.kFileContentAsk.getLength();
        int result = 0;
        try {
            result = inputStream.read(sendBuffer.array(), Command.kFileContentAsk.getLength(), max);
            // A read returning -1 at end of file, or 0, ends the transfer with a close request, so
            // an empty file sends no chunk at all.
            if(result <= 0){
                currentCommand = Command.kCloseFileAsk;
                sendCloseFile();
                return;
            }
            // The packet length includes the header, e.g. 1000 bytes read gives 1004.
            result += Command.kFileContentAsk.getLength();
        } 
        catch (IOException e) {
            e.printStackTrace();
            closeStream();
            setErrorCode(SessionResultCode.readFileFail);
            return;
        }
        // The real length overwrites the placeholder at index 0. Position and limit are set
        // explicitly because reading into the array did not move the buffer's position.
        sendBuffer.putShort(0, (short)result);
        sendBuffer.position(0);
        sendBuffer.limit(result);
        sendPacket();
        currentCommand = Command.kFileContentAnswer;
    }

    private void sendOpenFile(){
        if(currentCommand != Command.kOpenFileAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        PacketBuilder.getInstance().buildOpenFile(sendBuffer, "/root/Box/config/switchScreen");
        sendPacket();
        currentCommand = Command.kOpenFileAnswer;
    }

    private void sendSwitchScreenFile(){
        if(currentCommand != Command.kSwitchScreenFileAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        // PacketBuilder writes 0 for an upload and 1 for a download.
        PacketBuilder.getInstance().buildSwitchScreenFile(sendBuffer, uploading);
        sendPacket();
        currentCommand = Command.kSwitchScreenFileAnswer;
    }

    private void sendSwitchScreenIn(){
        if(currentCommand != Command.kSwitchScreenInAsk){
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        PacketBuilder.getInstance().buildSwitchScreenIn(sendBuffer);
        sendPacket();
        currentCommand = Command.kSwitchScreenInAnswer;
    }

    /**
     * Records the direction and path. The request is sent here only between transfers, after a
     * close or after a failed switch or open; otherwise handleSwitchScreenInAnswer uses the stored
     * values when it reaches this step.
     */
    public synchronized void startUpload(String wrPath){
        uploading = true;
        writePath = wrPath;
        if(currentCommand == Command.kCloseFileAnswer || currentCommand == Command.kSwitchScreenFileAsk){
            currentCommand = Command.kSwitchScreenFileAsk;
            sendSwitchScreenFile();
        }
        reset();
    }

    /**
     * Mirror of startUpload, with readPath as the local source.
     */
    public synchronized void startDownload(String rdPath){
        uploading = false;
        readPath = rdPath;
        if(currentCommand == Command.kCloseFileAnswer || currentCommand == Command.kSwitchScreenFileAsk){
            currentCommand = Command.kSwitchScreenFileAsk;
            sendSwitchScreenFile();
        }
        reset();
    }

    @Override
    protected void onPacketReceived() {
        // receivedCommand is what arrived; each handler compares it with currentCommand, the
        // expected answer, and reports processExecp on a mismatch. Commands outside this exchange
        // give recvInvalidCMD.
        switch (receivedCommand){
        case kSwitchScreenInAnswer:
            handleSwitchScreenInAnswer();
            break;
        case kSwitchScreenFileAnswer:
            handleSwitchScreenFileAnswer();
            break;
        case kOpenFileAnswer:
            handleOpenFileAnswer();
            break;
        case kFileContentAsk:
            handleFileContentAsk();
            break;
        case kFileContentAnswer:
            handleFileContentAnswer();
            break;
        case kCloseFileAnswer:
            handleCloseFileAnswer();
            break;
        default:
            setErrorCode(SessionResultCode.recvInvalidCMD);
            break;
        }
    }

    /**
     * Opens the exchange with the switch-screen-in request; every later step is driven by incoming
     * packets.
     */
    @Override
    protected void begin() {
        currentCommand = Command.kSwitchScreenInAsk;
        sendSwitchScreenIn();
    }
    
}
