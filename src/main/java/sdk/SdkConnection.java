package sdk;

import android.util.Log;

import app.device.session.PacketBuilder;
import app.util.XmlDomHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;

/**
 * The XML (SDK) transport to a full-colour card on TCP 9527, for firmware 5.3 and newer.
 * <p>
 * The framing of the SDK messages is kept here, for this class and for SdkCommandHandler: after
 * the version handshake the app sends TcpTransIn (0x300) and the card answers 0x301 with an int,
 * 0 when it takes the session. From then on each XML message travels in frames of command
 * SDK_DATA (0x302): u16 LE total length, u16 LE command, u32 LE length of the whole message, u32
 * LE offset of this part, then the part. A message is complete when offset + part reaches its
 * length. The first message, GetIFVersion, is answered with the session's guid in the root's
 * guid attribute.
 */
public class SdkConnection {

    public static final short SDK_DATA = 0x302;
    private static final int HEADER = 12;
    private static final int MAX_PACKET = 9216;
    private static final int PORT = 9527;

    /**
     * The first request of a session, which the card answers with the guid.
     */
    public static final String GUID_REQUEST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<sdk guid=\"##GUID\">\n    <in method=\"GetIFVersion\">\n        <version value=\"1000000\"/>\n    </in>\n</sdk>";

    public interface Listener {
        void onError(SdkConnection connection, int errCode);

        void onMessage(SdkConnection connection, String message);

        void onConnected(SdkConnection connection, String guid);
    }

    /**
     * Splits one XML message into SDK_DATA frames.
     */
    public static List<byte[]> buildFrames(String xml) {
        byte[] data = xml.getBytes(StandardCharsets.UTF_8);
        List<byte[]> frames = new ArrayList<>();
        int offset = 0;
        do {
            int part = Math.min(MAX_PACKET - HEADER, data.length - offset);
            ByteBuffer frame = ByteBuffer.allocate(HEADER + part).order(ByteOrder.LITTLE_ENDIAN);
            frame.putShort((short) (HEADER + part));
            frame.putShort(SDK_DATA);
            frame.putInt(data.length);
            frame.putInt(offset);
            frame.put(data, offset, part);
            frames.add(frame.array());
            offset += part;
        } while (offset < data.length);
        return frames;
    }

    /**
     * Joins the parts of SDK_DATA frames into messages.
     */
    public static class MessageAssembler {
        private final ByteArrayOutputStream message = new ByteArrayOutputStream();

        /**
         * Takes the payload of one SDK_DATA frame (after the 4-byte header) and returns the
         * message it completes, or null.
         */
        public String add(ByteBuffer payload) {
            ByteBuffer buffer = payload.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int total = buffer.getInt();
            int offset = buffer.getInt();
            if (offset == 0) {
                message.reset();
            }
            byte[] part = new byte[buffer.remaining()];
            buffer.get(part);
            message.write(part, 0, part.length);
            if (offset + part.length >= total) {
                String xml = new String(message.toByteArray(), StandardCharsets.UTF_8);
                message.reset();
                return xml;
            }
            return null;
        }
    }

    /**
     * The guid of a GetIFVersion answer, or null if the message is not one.
     */
    public static String parseGuid(String xml) {
        Document document = XmlDomHelper.parseDocument(xml);
        if (document == null || !xml.contains("GetIFVersion")) {
            return null;
        }
        return document.getDocumentElement().getAttribute("guid");
    }

    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    private String ipAddress;
    private String password;
    private boolean keepAlive;
    private volatile Listener listener;
    private volatile Socket socket;
    private OutputStream output;
    /** Tasks given to runLater while the connection is being made; they run once onConnected is heard. */
    private final List<Runnable> afterConnected = new ArrayList<>();
    private boolean connecting;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The device-lock password, given when the card is locked.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Connects on a thread of its own, unless already open. The listener hears onConnected with
     * the guid, then onMessage for each answer, or onError.
     */
    public synchronized void open() {
        if (socket != null) {
            return;
        }
        final Socket s = new Socket();
        socket = s;
        connecting = true;
        new Thread(() -> run(s), "sdk-connection").start();
    }

    private void run(Socket s) {
        try {
            s.connect(new InetSocketAddress(ipAddress, PORT), 10000);
            s.setKeepAlive(keepAlive);
            s.setSoTimeout(keepAlive ? 0 : 30000);
            synchronized (this) {
                output = s.getOutputStream();
            }
            DataInputStream input = new DataInputStream(s.getInputStream());
            ByteBuffer buffer = ByteBuffer.allocate(MAX_PACKET).order(ByteOrder.LITTLE_ENDIAN);
            PacketBuilder.getInstance().buildVersion(buffer);
            write(buffer);
            int version = readFrame(input, PacketBuilder.Command.kVersionAnswer.getCode()).getInt();
            PacketBuilder.getInstance().buildTcpTransIn(buffer);
            write(buffer);
            ByteBuffer answer = readFrame(input, PacketBuilder.Command.kTcpTransInAnswer.getCode());
            if (answer.getInt() != 0) {
                fail(s, ErrorCodes.deviceOccupa);
                return;
            }
            // The device lock, as CommandResults runs it (cards from 0x01000006): test the lock,
            // give the password if the card is locked, give the client info.
            if (version >= 0x01000006) {
                PacketBuilder.getInstance().buildTestDeviceLocker(buffer);
                write(buffer);
                if (readFrame(input, PacketBuilder.Command.kTestDeviceLockerAnswer.getCode()).get() != 0) {
                    if (password == null || password.isEmpty()) {
                        fail(s, ErrorCodes.passwordNotSet);
                        return;
                    }
                    PacketBuilder.getInstance().buildCheckDeviceLocker(buffer, password);
                    write(buffer);
                    if (readFrame(input, PacketBuilder.Command.kCheckDeviceLockerAnswer.getCode()).get() != 0) {
                        fail(s, ErrorCodes.passwordWrong);
                        return;
                    }
                }
                PacketBuilder.getInstance().buildClientInfo(buffer, "");
                write(buffer);
                readFrame(input, PacketBuilder.Command.kClientInfoAnswer.getCode());
            }
            sendNow(GUID_REQUEST.replace("##GUID", ""));
            MessageAssembler assembler = new MessageAssembler();
            boolean connected = false;
            while (!s.isClosed()) {
                ByteBuffer payload = readFrame(input, SDK_DATA);
                String xml = assembler.add(payload);
                if (xml == null) {
                    continue;
                }
                Listener l = listener;
                if (!connected) {
                    String guid = parseGuid(xml);
                    if (guid != null) {
                        connected = true;
                        if (l != null) {
                            l.onConnected(this, guid);
                        }
                        runAfterConnected();
                        continue;
                    }
                }
                if (l != null) {
                    l.onMessage(this, xml);
                }
            }
        } catch (IOException e) {
            if (!s.isClosed()) {
                Log.w("SdkConnection", "run: " + e);
                fail(s, ErrorCodes.connectError);
            }
        }
    }

    private ByteBuffer readFrame(DataInputStream input, short expected) throws IOException {
        while (true) {
            byte[] header = new byte[4];
            input.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int length = h.getShort() & 0xFFFF;
            short command = h.getShort();
            if (length < 4) {
                throw new IOException("bad frame length " + length);
            }
            byte[] payload = new byte[length - 4];
            input.readFully(payload);
            if (command == expected) {
                return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
    }

    private void fail(Socket s, int errCode) {
        closeSocket(s);
        synchronized (this) {
            if (socket == s) {
                close();
            }
        }
        Listener l = listener;
        if (l != null) {
            l.onError(this, errCode);
        }
    }

    private synchronized void write(ByteBuffer buffer) throws IOException {
        output.write(buffer.array(), buffer.position(), buffer.remaining());
        output.flush();
    }

    private synchronized void sendNow(String xml) throws IOException {
        for (byte[] frame : buildFrames(xml)) {
            output.write(frame);
        }
        output.flush();
    }

    /**
     * Sends one XML message on the connection's thread.
     */
    public void send(final String xml) {
        executor.execute(() -> {
            try {
                sendNow(xml);
            } catch (IOException | NullPointerException e) {
                fail(socket, ErrorCodes.socketExecp);
            }
        });
    }

    /**
     * Runs a task on the connection's thread after what was sent before it; while the connection
     * is being made, also after the sends that the listener makes on onConnected.
     */
    public synchronized void runLater(Runnable runnable) {
        if (connecting) {
            afterConnected.add(runnable);
        } else {
            executor.execute(runnable);
        }
    }

    private synchronized void runAfterConnected() {
        connecting = false;
        for (Runnable runnable : afterConnected) {
            executor.execute(runnable);
        }
        afterConnected.clear();
    }

    private void closeSocket(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            Log.w("SdkConnection", "close: " + e);
        }
    }

    public synchronized void close() {
        closeSocket(socket);
        socket = null;
        output = null;
        connecting = false;
        afterConnected.clear();
    }
}
