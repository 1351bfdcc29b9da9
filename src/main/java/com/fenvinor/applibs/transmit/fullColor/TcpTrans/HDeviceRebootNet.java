/*
 * Runs a reboot-schedule exchange over the HTcpClient base. SendServiceAsk opens a
 * reboot-management session, and once the device accepts, a heartbeat starts and either a query or
 * a set request follows, chosen by getFlag_. Replies arrive through DisposeDefaultMessage, which
 * dispatches on curCMD_. Every send and receive step first checks that nextCMD_ names the expected
 * step, so an out-of-order step ends in processExecp. A query fills the caller's HRebootSession in
 * place, and a set reports the device's result code.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HProtocol.HProtocolCMD;

import java.io.IOException;

/**
 * @description 设备上下电管理, 包括设置和获取
 */

public class HDeviceRebootNet extends HTcpClient {

    /**
     * True for a query made by GetReboot and false for a set; it is read when the session-entry
     * answer arrives.
     */
    private boolean getFlag_ = false;

    private HRebootSession rebootSession_ = null;

    /**
     * Plain holder: RecvRebootBackAnswer fills it in field order for a query, and FillRebootSetAsk
     * reads it for a set.
     */
    public static class HRebootSession {
        public byte reboot;
        public short timeZoneIndex;
        public short timeZoneCorrection;
        public byte hour;
        public byte minute;
        public byte second;
        public byte ms;
        public int ployIndex;
        public int delayDay;
        public int weekFlag;
    };

    /**
     * If an earlier query or set on this client has already reached an answer step, the query
     * request is sent at once without re-entering the session. Otherwise it waits for the
     * session-entry answer. A send failure sets socketExecp and skips Start.
     */
    public synchronized void GetReboot(HRebootSession rbSession) {
        getFlag_ = true;
        rebootSession_ = rbSession;
        if (nextCMD_ == HProtocolCMD.kRebootSetAnswer ||
                nextCMD_ == HProtocolCMD.kRebootBackAnswer) {
            nextCMD_ = HProtocolCMD.kRebootBackAsk;
            try {
                SendRebootBackAsk();
            } catch (IOException ex) {
                ex.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        this.Start();
    }

    /**
     * Same flow as GetReboot but for a set: clearing getFlag_ makes RecvDeviceRebootInAnswer send
     * the set request.
     */
    public synchronized void SetReboot(HRebootSession rbSession) {
        getFlag_ = false;
        rebootSession_ = rbSession;
        if (nextCMD_ == HProtocolCMD.kRebootSetAnswer ||
                nextCMD_ == HProtocolCMD.kRebootBackAnswer) {
            nextCMD_ = HProtocolCMD.kRebootSetAsk;
            try {
                SendRebootSetAsk();
            } catch (IOException ex) {
                ex.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }
        this.Start();
    }

    @Override
    protected void DisposeDefaultMessage() throws IOException {
        switch (curCMD_) {
            case kDeviceRebootInAnswer:
                RecvDeviceRebootInAnswer();
                break;
            case kRebootBackAnswer:
                RecvRebootBackAnswer();
                break;
            case kRebootSetAnswer:
                RecvRebootSetAnswer();
                break;
            default:
                // A reply carrying any command other than the three answers is reported as
                // recvInvalidCMD.
                SetErrorCode(HErrorCode.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void SendServiceAsk() throws IOException {
        nextCMD_ = HProtocolCMD.kDeviceRebootInAsk;
        SendDeviceRebootInAsk();
    }

    // "进入设备重启管理会话"
    private void SendDeviceRebootInAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kDeviceRebootInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillDeviceRebootInAsk(sendBuff_);
        this.SendPacket();

        nextCMD_ = HProtocolCMD.kDeviceRebootInAnswer;
    }

    private void RecvDeviceRebootInAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kDeviceRebootInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // Each answer must match the fixed length its command defines; otherwise packetLenError is
        // set and nothing is read.
        if (curPacketLenght_ != HProtocolCMD.kDeviceRebootInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int rc = recvBuff_.getInt();
        // A nonzero result means the device refused the session, which is reported as deviceOccupa
        // with no heartbeat or request sent.
        if (rc != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;
        }

        // The heartbeat starts only after the device accepts the session, before the first query
        // or set goes out.
        this.StartHeartBeat();

        if (getFlag_) {
            nextCMD_ = HProtocolCMD.kRebootBackAsk;
            SendRebootBackAsk();
        } else {
            nextCMD_ = HProtocolCMD.kRebootSetAsk;
            SendRebootSetAsk();
        }
    }

    private void SendRebootBackAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kRebootBackAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // Checked here so that RecvRebootBackAnswer, reachable only after this send, can write
        // into rebootSession_ without its own null check.
        if (rebootSession_ == null) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillRebootBackAsk(sendBuff_);
        this.SendPacket();

        nextCMD_ = HProtocolCMD.kRebootBackAnswer;
    }

    private void RecvRebootBackAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kRebootBackAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kRebootBackAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // Fields are read in declaration order: one byte, two shorts, four bytes and three ints,
        // 21 bytes in all.
        rebootSession_.reboot = recvBuff_.get();
        rebootSession_.timeZoneIndex = recvBuff_.getShort();
        rebootSession_.timeZoneCorrection = recvBuff_.getShort();
        rebootSession_.hour = recvBuff_.get();
        rebootSession_.minute = recvBuff_.get();
        rebootSession_.second = recvBuff_.get();
        rebootSession_.ms = recvBuff_.get();
        rebootSession_.ployIndex = recvBuff_.getInt();
        rebootSession_.delayDay = recvBuff_.getInt();
        rebootSession_.weekFlag = recvBuff_.getInt();

        SetErrorCode(HErrorCode.success);
    }

    private void SendRebootSetAsk() throws IOException {
        if (nextCMD_ != HProtocolCMD.kRebootSetAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (rebootSession_ == null) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillRebootSetAsk(sendBuff_, rebootSession_);
        this.SendPacket();

        nextCMD_ = HProtocolCMD.kRebootSetAnswer;
    }

    private void RecvRebootSetAnswer() throws IOException {
        if (nextCMD_ != HProtocolCMD.kRebootSetAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        if (curPacketLenght_ != HProtocolCMD.kRebootSetAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // A nonzero rc is passed along with responseError, while zero reports success.
        int rc = recvBuff_.getInt();
        if (rc != 0) {
            SetErrorCode(HErrorCode.responseError, rc);
        } else {
            SetErrorCode(HErrorCode.success);
        }
    }
}
