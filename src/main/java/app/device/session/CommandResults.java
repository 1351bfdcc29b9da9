package app.device.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of one TCP session with a full-colour card (port 9527), driven by SelectorThread.
 * <p>
 * setAddress names the card; the subclass's start call (reset, awaitResult or a request) opens a
 * non-blocking connection once the job is set and registers the session; advance finishes the
 * connection, asks the card's version and marks the session connected, so the selector starts
 * reading. Every frame is a u16 LE total length, a u16 LE command and the payload, 9216 bytes at
 * most. The version answer starts the subclass (begin); heartbeat and device-lock answers are
 * handled here; every other frame goes to onPacketReceived with receiveBuffer placed after the
 * header.
 * <p>
 * resultCode stays success while the session goes well; any other code ends it. A subclass ends
 * it with setErrorCode, setResultValue or reportResult, which post what = resultWhat, arg1 = the
 * SessionResultCode ordinal (arg2 a value, obj a result) to the handler and wake awaitResult.
 */
public abstract class CommandResults {

    public enum SessionResultCode {
        success,
        devAddressError,
        connectError,
        disconnectError,
        socketInitFailed,
        socketExecp,
        packetLenError,
        timerInitFailed,
        processExecp,
        heartbeatTimeOut,
        connectTimeOut,
        deviceOccupa,
        spaceNotEnough,
        removeFileFail,
        openFileFail,
        readFileFail,
        writefileFail,
        closeFileFail,
        recvInvalidCMD,
        fileNotFound,
        configFileNotFound,
        updateSuccess,
        responseError,
        sdkResponseError,
        deviceVersionTooOld,
        deviceLocked,
        passwordNotSet,
        passwordWrong,
        wifiApPswTooSimple,
        appExternInSuccess,
        appExternSendSuccess,
        configFileIsNull,
        configFileError
    }

    protected static final int MAX_PACKET = 9216;
    private static final long CONNECT_TIMEOUT = 10000;
    private static final long RESULT_TIMEOUT = 60000;
    private static final long HEARTBEAT_PERIOD = 6000;

    protected final Handler resultHandler;
    protected final int resultWhat;
    protected SessionResultCode resultCode = SessionResultCode.disconnectError;

    protected PacketBuilder.Command currentCommand = PacketBuilder.Command.kUnknow;
    protected PacketBuilder.Command receivedCommand = PacketBuilder.Command.kUnknow;
    /** The raw command of the frame being handled, for frames the Command enum does not name. */
    protected short receivedCode;
    /** Total length of the frame being handled, header included. */
    protected int packetLength;
    protected final ByteBuffer sendBuffer = ByteBuffer.allocate(MAX_PACKET).order(ByteOrder.LITTLE_ENDIAN);
    protected ByteBuffer receiveBuffer = ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN);

    /** The card's protocol version, from the version answer. */
    protected int version;
    protected String password = "";
    protected String clientInfo = "";
    protected boolean resumable = true;
    /** The open channel; null once the session is closed. */
    protected SocketChannel socketChannel;

    private InetSocketAddress address;
    private final ByteBuffer inBuffer = ByteBuffer.allocate(MAX_PACKET * 2).order(ByteOrder.LITTLE_ENDIAN);
    private final ByteBuffer heartbeatBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    private long connectStart;
    private boolean versionAsked;
    private boolean finished;
    private Timer heartbeat;

    public CommandResults(Handler resultHandler, int resultWhat) {
        this.resultHandler = resultHandler;
        this.resultWhat = resultWhat;
    }

    /** Sends the session's first request, once the card's version is known. */
    protected abstract void begin();

    /** Handles one frame of the session. */
    protected abstract void onPacketReceived();

    /** Closes a file that the session had open; a failed close is only logged. */
    protected void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo == null ? "" : clientInfo;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public synchronized SessionResultCode getResult() {
        return resultCode;
    }

    /**
     * Names the card; the connection opens when the session is started.
     */
    public synchronized void setAddress(String ip, int port) {
        try {
            address = new InetSocketAddress(ip, port);
        } catch (IllegalArgumentException e) {
            setErrorCode(SessionResultCode.devAddressError);
            return;
        }
        if (address.isUnresolved()) {
            address = null;
            setErrorCode(SessionResultCode.devAddressError);
        }
    }

    private void connect() {
        finished = false;
        versionAsked = false;
        resultCode = SessionResultCode.disconnectError;
        currentCommand = PacketBuilder.Command.kUnknow;
        ((java.nio.Buffer) inBuffer).clear();
        try {
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);
            socketChannel.connect(address);
        } catch (IOException e) {
            e.printStackTrace();
            socketChannel = null;
            setErrorCode(SessionResultCode.socketInitFailed);
            return;
        }
        connectStart = System.currentTimeMillis();
        SelectorThread.getInstance().register(this, socketChannel);
    }

    /**
     * Starts the session, or starts it again when it has ended; a running session goes on with
     * what was set.
     */
    public synchronized void reset() {
        if ((socketChannel == null || finished) && address != null) {
            connect();
        }
    }

    /**
     * Called by the selector thread until the session is connected: finishes the connection and
     * asks the card's version.
     */
    public synchronized void advance() {
        if (finished || socketChannel == null || versionAsked) {
            return;
        }
        try {
            if (socketChannel.finishConnect()) {
                versionAsked = true;
                PacketBuilder.getInstance().buildVersion(sendBuffer);
                sendPacket();
                if (finished) {
                    return;
                }
                resultCode = SessionResultCode.success;
                startHeartbeat();
            } else if (System.currentTimeMillis() - connectStart > CONNECT_TIMEOUT) {
                setErrorCode(SessionResultCode.connectTimeOut);
            }
        } catch (IOException e) {
            setErrorCode(SessionResultCode.connectError);
        }
    }

    /**
     * Called by the selector thread when the channel has data: splits it into frames and handles
     * each.
     */
    public synchronized void receive() {
        if (socketChannel == null) {
            return;
        }
        try {
            int read = socketChannel.read(inBuffer);
            if (read < 0) {
                setErrorCode(SessionResultCode.disconnectError);
                return;
            }
        } catch (IOException e) {
            setErrorCode(SessionResultCode.socketExecp);
            return;
        }
        ((java.nio.Buffer) inBuffer).flip();
        while (socketChannel != null && inBuffer.remaining() >= 4) {
            int length = inBuffer.getShort(inBuffer.position()) & 0xFFFF;
            if (length < 4 || length > MAX_PACKET) {
                setErrorCode(SessionResultCode.packetLenError);
                return;
            }
            if (inBuffer.remaining() < length) {
                break;
            }
            byte[] packet = new byte[length];
            inBuffer.get(packet);
            receiveBuffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            packetLength = length;
            receivedCode = receiveBuffer.getShort(2);
            receivedCommand = PacketBuilder.Command.fromCode(receivedCode);
            ((java.nio.Buffer) receiveBuffer).position(4);
            dispatch();
            // Any code but success ends the session, also one a subclass set on its own.
            if (resultCode != SessionResultCode.success) {
                finished = true;
                disconnect();
                notifyAll();
            }
        }
        if (socketChannel != null) {
            inBuffer.compact();
        }
    }

    private void dispatch() {
        switch (receivedCommand) {
            case kVersionAnswer:
                if (packetLength != PacketBuilder.Command.kVersionAnswer.getLength()) {
                    setErrorCode(SessionResultCode.packetLenError);
                    return;
                }
                version = receiveBuffer.getInt();
                begin();
                break;
            case kTcpHeartbeatPacketAnswer:
                break;
            case kTestDeviceLockerAnswer:
                // 0: the card is not locked; otherwise it wants the password.
                if (receiveBuffer.get() == 0) {
                    sendClientInfo();
                } else if (password.length() == 0) {
                    onDeviceLockerCheckFinish(false);
                } else {
                    PacketBuilder.getInstance().buildCheckDeviceLocker(sendBuffer, password);
                    sendPacket();
                }
                break;
            case kCheckDeviceLockerAnswer:
                // 0: the password is right.
                if (receiveBuffer.get() == 0) {
                    sendClientInfo();
                } else {
                    onDeviceLockerCheckFinish(false);
                }
                break;
            case kClientInfoAnswer:
                onDeviceLockerCheckFinish(true);
                break;
            default:
                onPacketReceived();
                break;
        }
    }

    private void sendClientInfo() {
        PacketBuilder.getInstance().buildClientInfo(sendBuffer, clientInfo);
        sendPacket();
    }

    /**
     * Runs the device-lock steps (cards from version 0x01000006): test the lock, give the
     * password if the card is locked, give the client info. onDeviceLockerCheckFinish gets the
     * outcome.
     */
    protected void askDeviceLocker() {
        PacketBuilder.getInstance().buildTestDeviceLocker(sendBuffer);
        sendPacket();
    }

    /**
     * A refused lock check ends the session: passwordNotSet without a password, otherwise
     * passwordWrong.
     */
    protected void onDeviceLockerCheckFinish(boolean result) {
        if (!result) {
            setErrorCode(password.length() == 0 ? SessionResultCode.passwordNotSet : SessionResultCode.passwordWrong);
        }
    }

    /**
     * The card took the session in (its "in" answer was 0): the connection no longer counts
     * against the connect time-out.
     */
    protected void completeStep() {
        connectStart = System.currentTimeMillis();
    }

    /**
     * Writes sendBuffer, from its position to its limit, to the card.
     */
    protected void sendPacket() {
        write(sendBuffer);
    }

    private synchronized void write(ByteBuffer buffer) {
        if (socketChannel == null) {
            return;
        }
        try {
            while (buffer.hasRemaining()) {
                if (socketChannel.write(buffer) == 0) {
                    Thread.sleep(1);
                }
            }
        } catch (IOException e) {
            setErrorCode(SessionResultCode.socketExecp);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void startHeartbeat() {
        stopHeartbeat();
        heartbeat = new Timer("session-heartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CommandResults.this) {
                    PacketBuilder.getInstance().buildTcpHeartbeat(heartbeatBuffer);
                    write(heartbeatBuffer);
                }
            }
        }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
    }

    private void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
    }

    /**
     * Closes the channel and leaves the selector. The selector thread holds its list while it
     * advances a session, so the session leaves the list from a thread of its own, not while it
     * holds its own lock.
     */
    protected synchronized void disconnect() {
        stopHeartbeat();
        if (socketChannel != null) {
            final SocketChannel channel = socketChannel;
            socketChannel = null;
            try {
                channel.close();
            } catch (IOException e) {
                Log.w("CommandResults", "close: " + e);
            }
            Thread leave = new Thread(() -> SelectorThread.getInstance().unregister(this, channel), "session-leave");
            leave.setDaemon(true);
            leave.start();
        }
    }

    private void post(SessionResultCode code, int value, Object obj) {
        if (resultHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = resultWhat;
        message.arg1 = code.ordinal();
        message.arg2 = value;
        message.obj = obj;
        resultHandler.sendMessage(message);
    }

    private synchronized void end(SessionResultCode code, int value, Object obj) {
        resultCode = code;
        finished = true;
        disconnect();
        post(code, value, obj);
        notifyAll();
    }

    /**
     * Ends the session with this code.
     */
    protected void setErrorCode(SessionResultCode code) {
        end(code, -1, null);
    }

    /**
     * Ends the session with this code and a value the card gave (arg2).
     */
    protected void setResultValue(SessionResultCode code, int value) {
        end(code, value, null);
    }

    /**
     * Ends the session with success and what was read from the card (obj).
     */
    protected void reportResult(Object result) {
        end(SessionResultCode.success, -1, result);
    }

    /**
     * Starts the session if it is not running and blocks the caller until it has ended (a minute
     * at most).
     */
    protected synchronized void awaitResult() {
        reset();
        long deadline = System.currentTimeMillis() + RESULT_TIMEOUT;
        while (!finished) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                setErrorCode(SessionResultCode.connectTimeOut);
                return;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
