/*
 * Sends a frame by UDP to port 6101 on the set host and waits for a reply, resending on timeout.
 * request lazily creates one socket and one 9216-byte receive packet and reuses them across calls
 * until close. setHost and setTimeouts configure later requests.
 */
package app.cardconfig;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpClient {
    private String host;
    /**
     * Base read timeout and its per-retry increase, in milliseconds as passed to setSoTimeout.
     */
    private int timeout = 1000;
    private int retryInterval = 500;

    private DatagramSocket socket;
    private DatagramPacket receivePacket;

    public void close() {
        try {
            if(socket != null) socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires the reply's sequence to match the frame's reply index, whereas request with false
     * accepts the first datagram received.
     */
    public ReplyParser send(Frame frame, int retryCount) throws IOException {
        return request(frame, retryCount, true);
    }

    public ReplyParser request(Frame frame, int retryCount, boolean replyIdMustMatch) throws IOException {
        if(socket == null) {
            socket = new DatagramSocket();
        }

        if(receivePacket == null) {
            byte[] recv = new byte[9216];
            receivePacket = new DatagramPacket(recv, recv.length);
        }

        int sequenceCode = frame.getReplyIndex();
        byte[] sendData = frame.getData();

        // The host is resolved on every call, and a resolution failure propagates as an
        // IOException.
        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
                InetAddress.getByName(host), 6101);
        ReplyParser reply = null;
        // With the defaults and retryCount 2, the frame is sent at most three times, waiting 1000,
        // 1500 and 2000 ms. A base of 0 makes the first wait unbounded.
        int retry = 0;
        while(true) {
            try {
                // each retry waits a bit longer for the reply
                socket.setSoTimeout(timeout + retry * retryInterval);
                socket.send(sendPacket);

                // Reads up to 10 replies per send and drops those with another sequence. Ten
                // mismatches count as a retry and the request is sent again.
                for(int i = 0; i < 10; ++i) {
                    socket.receive(receivePacket);
                    reply = new ReplyParser(receivePacket.getData(), receivePacket.getLength());
                    if(replyIdMustMatch && reply.getSequence() != sequenceCode) {
                        Log.w("SCUdpClient", "reply message id: " + reply.getSequence() + " not match: " + sequenceCode);
                        reply = null;
                        continue;
                    }
                    break;
                }
                // A retryCount of 0 or below allows a single send.
                if(reply != null || ++retry > retryCount) {
                    break;
                }
            } catch(SocketTimeoutException e) {
                retry++;
                if(retry > retryCount) {
                    break;
                }
            }
        }

        if(reply != null) {
            return reply;
        }

        // Exhausted retries reach the caller as a timeout.
        throw new SocketTimeoutException();
    }

    public void setHost(String host) {
        this.host = host;
    }
    public void setTimeouts(int hard, int incrementPerRetry) {
        this.timeout = hard;
        this.retryInterval = incrementPerRetry;
    }
}
