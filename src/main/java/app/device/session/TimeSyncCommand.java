/*
 * Sets or reads a device clock through the session machinery of CommandResults. setTime is the
 * public entry: it records the time to write and blocks in awaitResult. When a previous exchange
 * has ended, it resends SetTime directly and skips TimeSetIn. A read result goes back through
 * reportResult as a TimeInfo; a write result is a success code, or responseError carrying the
 * device's nonzero status.
 */
package app.device.session;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

/**
 * Time session: begin sends TimeSetIn, and a zero reply leads to either a read of the
 * device clock or a write of timeToSet, chosen by readAfterSet. Each send moves currentCommand to
 * the matching answer state. Each handler rejects a reply that arrives in any other state with
 * processExecp.
 */
public class TimeSyncCommand extends CommandResults {
    /**
     * Last value read by onGetTimeAnswer and carried in the TimeInfo report.
     */
    private long deviceTime = 0;
    /**
     * Value sent by sendSetTimeAsk; setTime stores it before any request is built.
     */
    private long timeToSet = 0;
    /**
     * false writes timeToSet after TimeSetIn; true reads the clock instead.
     */
    private boolean readAfterSet = false;

    public TimeSyncCommand(final Handler handler, int timeout) {
        super(handler, timeout);
    }

    /**
     * Wraps the read time in a TimeInfo and reports it as the session result.
     */
    private void reportTime() {
        TimeInfo info = new TimeInfo();
        info.setTime(this.deviceTime);
        this.reportResult(info);
    }

    // 解析回应
    protected void onGetTimeAnswer() {
        if(this.currentCommand != PacketBuilder.Command.kGetTimeAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        // The reply has a fixed length, and its payload is read as an 8-byte long.
        if(this.packetLength != PacketBuilder.Command.kGetTimeAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        this.deviceTime = this.receiveBuffer.getLong();

        this.reportTime();
    }

    // 解析回应
    protected void onSetTimeAnswer() {
        if(this.currentCommand != PacketBuilder.Command.kSetTimeAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength != PacketBuilder.Command.kSetTimeAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        // setResultValue keeps the device's nonzero status along with responseError, so the caller
        // can tell which error occurred.
        int ret = this.receiveBuffer.getInt();
        if(0 != ret) {
            this.setResultValue(SessionResultCode.responseError, ret);
            return;
        }

        // After success the state stays at kSetTimeAnswer, which setTime reads as a finished
        // exchange.
        this.setErrorCode(SessionResultCode.success);
    }

    // 解析回应
    protected void onTimeSetInAnswer() {
        if(this.currentCommand != PacketBuilder.Command.kTimeSetInAnswer) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        if(this.packetLength != PacketBuilder.Command.kTimeSetInAnswer.getLength()) {
            this.setErrorCode(SessionResultCode.packetLenError);
            return;
        }

        int ret = this.receiveBuffer.getInt();
        if(0 != ret) {
            // 非零表示设备被占用，会话直接失败
            this.setErrorCode(SessionResultCode.deviceOccupa);
            return;
        }
        // After completeStep the branch picks read or write; the state is set first because each
        // send method checks it.
        this.completeStep();

        if(this.readAfterSet) {
            this.currentCommand = PacketBuilder.Command.kGetTimeAsk;
            this.sendGetTimeAsk();
        }
        else {
            this.currentCommand = PacketBuilder.Command.kSetTimeAsk;
            this.sendSetTimeAsk();
        }
    }

    protected void sendGetTimeAsk() {
        if(this.currentCommand != PacketBuilder.Command.kGetTimeAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildGetTime(this.sendBuffer);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kGetTimeAnswer;
    }

    protected void sendSetTimeAsk() {
        if(this.currentCommand != PacketBuilder.Command.kSetTimeAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildSetTime(this.sendBuffer, this.timeToSet);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kSetTimeAnswer;
    }

    protected void sendTimeSetInAsk() {
        if(this.currentCommand != PacketBuilder.Command.kTimeSetInAsk) {
            this.setErrorCode(SessionResultCode.processExecp);
            return;
        }

        PacketBuilder.getInstance().buildTimeSetIn(this.sendBuffer);
        this.sendPacket();

        this.currentCommand = PacketBuilder.Command.kTimeSetInAnswer;
    }

    /**
     * Writes timeToSet to the device and waits. If the state is kSetTimeAnswer or kGetTimeAnswer,
     * an earlier exchange has ended and SetTime is sent at once. Otherwise nothing is sent here,
     * and the TimeSetIn reply takes the write branch because readAfterSet is false.
     */
    public synchronized void setTime(long timeToSet) {
        this.readAfterSet = false;
        this.timeToSet = timeToSet;

        // 会话已经完成，直接发送设置时间请求
        if (this.currentCommand == PacketBuilder.Command.kSetTimeAnswer ||
                this.currentCommand ==  PacketBuilder.Command.kGetTimeAnswer) {
            this.currentCommand = PacketBuilder.Command.kSetTimeAsk;
            this.sendSetTimeAsk();
        }

        // 等待会话完成
        this.awaitResult();
    }

    /**
     * 处理数据包
     */
    @Override
    protected void onPacketReceived() {
        // Only the three answers to requests this session sends are accepted.
        switch (this.receivedCommand) {
            case kTimeSetInAnswer:
                this.onTimeSetInAnswer();
                break;
            case kGetTimeAnswer:
                this.onGetTimeAnswer();
                break;
            case kSetTimeAnswer:
                this.onSetTimeAnswer();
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
        // The session always starts with TimeSetIn, and its reply decides between read and write.
        this.currentCommand = PacketBuilder.Command.kTimeSetInAsk;
        this.sendTimeSetInAsk();
    }

}
