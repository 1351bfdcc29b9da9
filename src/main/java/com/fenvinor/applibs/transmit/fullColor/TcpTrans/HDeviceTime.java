/*
 * Runs a device time query or a time update as a request/answer state machine kept in nextCMD_ on
 * top of the TCP client base. GetDeviceTime and SetDeviceTime record the wanted operation in
 * getFlag_ (and the value in setTime_). They then either send the ask at once on a session already
 * past the handshake, or call Start. SendServiceAsk opens with a time set-in ask, and
 * DisposeDefaultMessage routes each received command to a Recv method that checks the expected
 * state and the packet length. A set-in answer of 0 starts the heartbeat and sends the get or set
 * ask; a get answer stores the time and posts a TimeInfo, and a set answer reports success or the
 * device's result code.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import java.io.IOException;

public class HDeviceTime extends HTcpClient {
    /**
     * Last time read from the device; each new query resets it to 0, so GetDeviceTimeValue returns
     * 0 until a get answer arrives.
     */
    private long getTime_ = 0;
    /**
     * Value passed to FillSetTimeAsk when the set ask is built.
     */
    private long setTime_ = 0;
    /**
     * True sends the get ask after the set-in answer, false the set ask; each public call
     * overwrites it.
     */
    private boolean getFlag_ = false;

    public HDeviceTime()
    {}

    public HDeviceTime(Handler handler, int handlerWhat)
    {
        super(handler, handlerWhat);
    }

    public synchronized void GetDeviceTime()
    {
        getFlag_ = true;
        getTime_ = 0;
        // Waiting on a get or set answer means the set-in handshake already succeeded on this
        // session, so the new ask goes out directly without a new handshake.
        if (nextCMD_ ==  HProtocol.HProtocolCMD.kSetTimeAnswer
                || nextCMD_ == HProtocol.HProtocolCMD.kGetTimeAnswer) {
            // Set before sending because SendGetTimeAsk rejects any other state with processExecp.
            nextCMD_ =  HProtocol.HProtocolCMD.kGetTimeAsk;
            try {
                SendGetTimeAsk();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed send skips Start and only records the error.
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        Start();
    }

    public synchronized  void SetDeviceTime(long time)
    {
        getFlag_ = false;
        setTime_ = time;
        if (nextCMD_ ==  HProtocol.HProtocolCMD.kSetTimeAnswer
                || nextCMD_ == HProtocol.HProtocolCMD.kGetTimeAnswer) {
            // Same reuse as in GetDeviceTime; the state must match what SendSetTimeAsk checks.
            nextCMD_ =  HProtocol.HProtocolCMD.kSetTimeAsk;
            try {
                SendSetTimeAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        Start();
    }

    public synchronized  long GetDeviceTimeValue()
    { return getTime_; }

    @Override
    protected void DisposeDefaultMessage() throws IOException {
        switch (curCMD_)
        {
            case kTimeSetInAnswer:
                RecvTimeSetInAnswer();
                break;
            case kGetTimeAnswer:
                RecvGetTimeAnswer();
                break;
            case kSetTimeAnswer:
                RecvSetTimeAnswer();
                break;
            default:
                // Any command other than the three time answers is reported as recvInvalidCMD.
                SetErrorCode(HErrorCode.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void SendServiceAsk() throws IOException {
        // Sets the expected state first so the guard in SendTimeSetInAsk passes.
        nextCMD_ = HProtocol.HProtocolCMD.kTimeSetInAsk;
        SendTimeSetInAsk();
    }

    protected void SendTimeSetInAsk() throws IOException {
        // Each Send and Recv method guards on nextCMD_ this way: a step out of order records
        // processExecp and leaves the state unchanged.
        if (nextCMD_ != HProtocol.HProtocolCMD.kTimeSetInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillTimeSetInAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kTimeSetInAnswer;
    }

    protected void RecvTimeSetInAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kTimeSetInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // Answers must match their command's fixed length exactly; any other length is
        // packetLenError.
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kTimeSetInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        // The first int is a status; nonzero is reported as deviceOccupa and no ask follows.
        if (recvBuff_.getInt() != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;
        }
        // The heartbeat starts only after a successful set-in answer; getFlag_ then picks the get
        // or the set ask.
        StartHeartBeat();
        if (getFlag_){
            nextCMD_ = HProtocol.HProtocolCMD.kGetTimeAsk;
            SendGetTimeAsk();
        }
        else {
            nextCMD_ = HProtocol.HProtocolCMD.kSetTimeAsk;
            SendSetTimeAsk();
        }
    }


    protected void SendGetTimeAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kGetTimeAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillGetTimeAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kGetTimeAnswer;
    }

    protected void RecvGetTimeAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kGetTimeAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kGetTimeAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        // The time is read as a long from the payload and handed to ReturnTimeInfo for posting.
        getTime_ = recvBuff_.getLong();
        ReturnTimeInfo();
    }


    protected void SendSetTimeAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSetTimeAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillSetTimeAsk(sendBuff_, setTime_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kSetTimeAnswer;
    }

    protected void RecvSetTimeAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSetTimeAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ !=  HProtocol.HProtocolCMD.kSetTimeAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int result = recvBuff_.getInt();
        // A nonzero device status is forwarded together with responseError; 0 reports success.
        if (result != 0) {
            SetErrorCode(HErrorCode.responseError, result);
        }
        else {
            SetErrorCode(HErrorCode.success);
        }
    }

    private void ReturnTimeInfo()
    {
        TimeInfo info = new TimeInfo();
        info.setTime(getTime_);
        PostResult(info);
    }
}
