/*
 * Sends one prepared command datagram over UDP to a device on port 6101 and turns the reply, a
 * timeout or a socket failure into a ResultMsg. run opens a new socket and lets transmitPacket
 * send and wait with growing timeouts. It closes the socket in a finally block, so the socket
 * exists only while run executes.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.entity.NetParams;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class TransmitCmdService {
    private static final int NET_PORT = 6101;
    /**
     * Receive timeouts in milliseconds for the first to fifth try. An unanswered command waits
     * 1200+1500+1800+2100+2400 = 9000 ms in all before TIME_OUT is reported.
     */
    private static final int[] sRepeatInterval = new int[]{1200, 1500, 1800, 2100, 2400};
    private final String mIpAddress;
    private final byte[] mDataToSend;
    private DatagramSocket mSocket;
    /**
     * DatagramSocket cuts replies longer than 1024 bytes to this size. This buffer and mSocket
     * belong to the instance, so run calls on one instance must not overlap.
     */
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, 1024);
    /**
     * When set, a single try with an 1800 ms timeout replaces the five-step retry.
     */
    private boolean mDisableRetry = false;

    public TransmitCmdService(NetParams transmitParams, Operate operate) {
        mIpAddress = transmitParams.getIpAddress();
        mDataToSend = operate.getPacket().getData();
    }

    public TransmitCmdService(String ip, byte[] data) {
        mIpAddress = ip;
        mDataToSend = data;
    }

    public void setDisableRetry() {
        mDisableRetry = true;
    }

    public ResultMsg run() {
        ResultMsg ret = new ResultMsg();
        try {
            mSocket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(mDataToSend,
                    mDataToSend.length, InetAddress.getByName(mIpAddress), NET_PORT);
            Reply reply = transmitPacket(packet, 0);
            if (reply.isSuccess()) {
                ret.setSuccess(true);
                ret.setState(TransmitState.SUCCESS);
                ret.setReplyState(ReplyState.SUCCESS);
                Command command = reply.getCommand();
                // Only these two commands carry a model to parse, and arg1 = 1 tells the caller
                // that obj is set.
                if (command == Command.GET_PARAMETERS || command == Command.GET_SCREEN_PARAMETER) {
                    ret.setObj(Operate.parseReplyModel(reply));
                    ret.setArg1(1);
                }
            } else {
                ret.setSuccess(false);
                ret.setState(TransmitState.REPLY_ERROR);
                ReplyState replyState = reply.getReplyState();
                ret.setReplyState(replyState);
            }
        } catch (SocketTimeoutException e) {
            ret.setSuccess(false);
            ret.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            ret.setSuccess(false);
            ret.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }
        return ret;
    }

    /**
     * Each try sends the packet again before waiting, so a device whose reply comes late can
     * receive the same command more than once.
     */
    private Reply transmitPacket(DatagramPacket packet, int repeatTime) throws IOException {
        try {
            if (mDisableRetry) {
                mSocket.setSoTimeout(1800);
            } else {
                mSocket.setSoTimeout(sRepeatInterval[repeatTime]);
            }
            mSocket.send(packet);
            mSocket.receive(mReceivePacket);
            return new Reply(mReceivePacket.getData(), mReceivePacket.getLength());
        } catch (SocketTimeoutException e) {
            if (mDisableRetry) {
                throw e;
            } else {
                repeatTime++;
                if (repeatTime < sRepeatInterval.length) {
                    return transmitPacket(packet, repeatTime);
                } else {
                    throw e;
                }
            }
        }
    }


}
