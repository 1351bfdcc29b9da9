/*
 * Stands for a full-colour LED controller card on this machine, on UDP and TCP 9527. Search: a
 * probe (command 1) is answered with the card's info record (command 4) and its lock status
 * (0x340), which the app confirms with 833. TCP frames are u16 LE
 * length, u16 LE command and payload: the version handshake, heartbeat, device-lock steps, program
 * upload (AppExtern, content start/data/end, file list, open/content/close file), the old
 * file-based luminance, switch and time sessions, and SDK XML (TcpTransIn, then SDK_DATA frames
 * of u32 LE message length, u32 LE offset and the part). It keeps what it is sent and answers
 * reads from it.
 */
package cards;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FullColorCardStandIn {

    static final short VERSION_ASK = 11, FILE_LIST_ASK = 17, OPEN_FILE = 23, FILE_CONTENT = 25, CLOSE_FILE = 27,
            LIGHT_SET_IN = 47, LIGHT_FILE = 51, TIME_SET_IN = 53, SET_TIME = 57, GET_TIME = 59, HEARTBEAT = 95,
            SWITCH_SCREEN_IN = 126, SWITCH_SCREEN_FILE = 130, CONTENT_START = 0x200, CONTENT_DATA = 0x202,
            CONTENT_END = 0x204, APP_EXTERN_IN = 0x206, TCP_TRANS_IN = 0x300, SDK_DATA = 0x302,
            TEST_LOCK = 0x40A, CHECK_LOCK = 0x40C, CLIENT_INFO = 0x410;

    public final String id = "FC0000000000001";
    public volatile String name = "Full colour stand-in";
    public volatile int width = 128;
    public volatile int height = 64;
    public volatile int modelId = 1;
    /** a.b.c.d */
    public volatile String version = "5.3.0.1";
    public volatile String fpgaVersion = "1.0.0.0";
    public volatile int protocolVersion = 0x01000007;
    public volatile String lockPassword = "";
    public volatile boolean screenOn = true;
    public volatile long time;
    public volatile String timeZone = "";
    public volatile String luminance = "";
    public volatile byte[] luminanceFile = new byte[0];
    public volatile String switchTimes = "<enable value=\"false\"/>";
    public volatile byte[] switchFile = "<Ranges/>".getBytes(StandardCharsets.UTF_8);
    public volatile String wifi = "<wifi valid=\"true\" enable=\"true\" mode=\"0\">"
            + "<ap ssid=\"FC-standin\" password=\"88888888\" channel=\"6\" encryption=\"WPA2\" ip=\"192.168.43.1\"/></wifi>";
    public volatile String fpgaConfig = "00000000";
    public final List<String> fpgaCommands = new ArrayList<>();
    public volatile int fpgaReloads;
    /** The last program sent: its configuration file and the files it asked for. */
    public volatile byte[] program = new byte[0];
    public final Map<String, byte[]> programFiles = new LinkedHashMap<>();
    /** How many lock-status reports (0x340) the app has confirmed (833 with the report's session). */
    public volatile int lockStatusConfirmations;
    private volatile int lockStatusSession = 0x5A5A0001;

    private DatagramSocket udp;
    private ServerSocket tcp;
    private Thread udpThread;
    private Thread tcpThread;

    public synchronized void start(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        udp = new DatagramSocket(new InetSocketAddress(address, 9527));
        tcp = CardStandIn.bindTcp(address, 9527);
        udpThread = CardStandIn.serve(this::serveUdp, "fc-card-udp");
        tcpThread = CardStandIn.serve(this::serveTcp, "fc-card-tcp");
    }

    public synchronized void stop() {
        CardStandIn.close(udp, tcp, udpThread, tcpThread);
        udp = null;
        tcp = null;
    }

    // ---------------------------------------------------------------- search

    private void serveUdp() {
        DatagramSocket socket = udp;
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                if (packet.getLength() < 6) {
                    continue;
                }
                in.getInt();
                short command = in.getShort();
                if (command == 1 || command == 3) {
                    byte[] info = infoRecord();
                    socket.send(new DatagramPacket(info, info.length, packet.getAddress(), packet.getPort()));
                    byte[] status = lockStatus();
                    socket.send(new DatagramPacket(status, status.length, packet.getAddress(), packet.getPort()));
                } else if (command == 833 && packet.getLength() >= 25 && in.getInt(21) == lockStatusSession) {
                    lockStatusConfirmations++;
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // dropped
            }
        }
    }

    /** Header (version 0x01000003, command 4), then the info record. */
    synchronized byte[] infoRecord() {
        ByteBuffer out = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0x01000003);
        out.putShort((short) 4);
        out.put(Arrays.copyOf(id.getBytes(StandardCharsets.US_ASCII), 15));
        out.put((byte) modelId);
        out.put(new byte[]{127, 0, 0, 1});
        out.put(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x66});
        out.put(new byte[]{(byte) 255, 0, 0, 0});
        out.put(new byte[]{127, 0, 0, 1});
        out.put(new byte[]{127, 0, 0, 1});
        out.put(new byte[4]);
        out.put(versionBytes(fpgaVersion));
        out.put(new byte[16]);
        out.put(versionBytes(version));
        out.putShort((short) width);
        out.putShort((short) height);
        out.put((byte) 0);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.put((byte) nameBytes.length);
        out.put(nameBytes);
        byte[] xml = ("<DataInfo><CPUType Value=\"1\"/><ScreenOnOff Value=\"" + (screenOn ? 1 : 0)
                + "\"/><ScreenR Value=\"0\"/><Storage available=\"" + (1L << 30) + "\" total=\"" + (2L << 30)
                + "\"/></DataInfo>").getBytes(StandardCharsets.UTF_8);
        out.order(ByteOrder.BIG_ENDIAN).putShort((short) xml.length).put(xml);
        return Arrays.copyOf(out.array(), out.position());
    }

    /** Header (command 0x340), id, a session, then the lock and access-point password state. */
    synchronized byte[] lockStatus() {
        ByteBuffer out = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0x01000003);
        out.putShort((short) 0x340);
        out.put(Arrays.copyOf(id.getBytes(StandardCharsets.US_ASCII), 15));
        out.putInt(++lockStatusSession);
        out.put(("<Status><PlayStatus value=\"1\"/><ProgramIndex index=\"0\"/><DeviceLocker enable=\""
                + (lockPassword.isEmpty() ? 0 : 1) + "\"/><WifiApPasswd simple=\"0\"/></Status>")
                .getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(out.array(), out.position());
    }

    private static byte[] versionBytes(String version) {
        String[] parts = version.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4 && i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- TCP sessions

    private void serveTcp() {
        ServerSocket server = tcp;
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> new Session(socket).run(), "fc-card-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    static String md5Key(String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes(StandardCharsets.UTF_8));
            md5.update("HDDevideKey".getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One TCP connection from the app. */
    private class Session {
        private final Socket socket;
        private OutputStream output;
        private boolean authorized;
        private ByteArrayOutputStream content;
        private boolean contentWasConfig;
        private int contentError;
        private String openFile;
        private ByteArrayOutputStream fileData;
        private boolean appWrites;
        private int fileKind; // 1 luminance, 2 switch
        private boolean listed;
        private byte[] pendingSend;
        private final ByteArrayOutputStream sdkMessage = new ByteArrayOutputStream();

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                output = s.getOutputStream();
                DataInputStream input = new DataInputStream(s.getInputStream());
                byte[] head = new byte[4];
                while (true) {
                    input.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int length = h.getShort() & 0xFFFF;
                    short command = h.getShort();
                    byte[] payload = new byte[length - 4];
                    input.readFully(payload);
                    synchronized (FullColorCardStandIn.this) {
                        handle(command, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
                    }
                }
            } catch (IOException e) {
                // the app closed the session
            }
        }

        private void send(int command, byte[] payload) throws IOException {
            ByteBuffer out = ByteBuffer.allocate(4 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            out.putShort((short) (4 + payload.length));
            out.putShort((short) command);
            out.put(payload);
            output.write(out.array());
            output.flush();
        }

        private byte[] le(int... shortsThenNothing) {
            ByteBuffer out = ByteBuffer.allocate(shortsThenNothing.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int v : shortsThenNothing) {
                out.putShort((short) v);
            }
            return out.array();
        }

        private byte[] intLe(int value) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        }

        private boolean locked() {
            return !lockPassword.isEmpty() && !authorized;
        }

        private void handle(short command, ByteBuffer in) throws IOException {
            switch (command) {
                case VERSION_ASK:
                    send(VERSION_ASK + 1, intLe(protocolVersion));
                    break;
                case HEARTBEAT:
                    send(HEARTBEAT + 1, new byte[0]);
                    break;
                case TEST_LOCK:
                    send(TEST_LOCK + 1, new byte[]{(byte) (lockPassword.isEmpty() ? 0 : 1)});
                    break;
                case CHECK_LOCK: {
                    byte[] key = new byte[in.remaining()];
                    in.get(key);
                    String given = new String(key, StandardCharsets.US_ASCII).trim().replace("\0", "");
                    authorized = lockPassword.isEmpty() || md5Key(lockPassword).equals(given);
                    send(CHECK_LOCK + 1, new byte[]{(byte) (authorized ? 0 : 1)});
                    break;
                }
                case CLIENT_INFO:
                    send(CLIENT_INFO + 1, new byte[]{0});
                    break;
                case APP_EXTERN_IN:
                case LIGHT_SET_IN:
                case TIME_SET_IN:
                case SWITCH_SCREEN_IN:
                case TCP_TRANS_IN:
                    send(command + 1, intLe(0));
                    break;
                case CONTENT_START: {
                    short code = in.getShort();
                    if (code == 1) {
                        send(CONTENT_START + 1, le(1, contentError));
                    } else {
                        content = new ByteArrayOutputStream();
                        contentWasConfig = code == 0;
                        contentError = locked() ? 49 : 0;
                        send(CONTENT_START + 1, le(code));
                    }
                    break;
                }
                case CONTENT_DATA: {
                    short code = in.getShort();
                    if (content != null) {
                        content.write(in.array(), in.position(), in.remaining());
                    }
                    send(CONTENT_DATA + 1, le(code));
                    break;
                }
                case CONTENT_END: {
                    short code = in.getShort();
                    if (content != null && contentWasConfig && contentError == 0) {
                        program = content.toByteArray();
                        programFiles.clear();
                    }
                    send(CONTENT_END + 1, le(code));
                    break;
                }
                case FILE_LIST_ASK:
                    fileList();
                    break;
                case LIGHT_FILE:
                    fileKind = 1;
                    appWrites = in.get() == 1;
                    send(LIGHT_FILE + 1, intLe(0));
                    break;
                case SWITCH_SCREEN_FILE:
                    fileKind = 2;
                    appWrites = in.get() == 1;
                    send(SWITCH_SCREEN_FILE + 1, intLe(0));
                    break;
                case OPEN_FILE:
                    openFile(in);
                    break;
                case FILE_CONTENT:
                    if (fileData != null) {
                        fileData.write(in.array(), in.position(), in.remaining());
                    }
                    send(FILE_CONTENT + 1, intLe(0));
                    break;
                case FILE_CONTENT + 1:
                    // the app asks for the next part of a file the card sends: the whole file,
                    // then a single 0 byte that ends it
                    if (pendingSend != null) {
                        send(FILE_CONTENT, pendingSend);
                        pendingSend = null;
                    } else {
                        send(FILE_CONTENT, new byte[]{0});
                    }
                    break;
                case CLOSE_FILE:
                    closeFile();
                    send(CLOSE_FILE + 1, intLe(0));
                    break;
                case SET_TIME:
                    time = in.getLong();
                    send(SET_TIME + 1, intLe(0));
                    break;
                case GET_TIME:
                    send(GET_TIME + 1, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(time).array());
                    break;
                case SDK_DATA:
                    sdkData(in);
                    break;
                default:
                    break;
            }
        }

        /**
         * The first ask lists the files that the program's config names (its file elements, by
         * name and key): u16 LE length, path, 0, name, 0, key, 0, offset, 0 each, then one byte.
         * The next ask gets a list whose first byte is 0: no further files.
         */
        private void fileList() throws IOException {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            if (!listed) {
                listed = true;
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(program));
                    NodeList files = doc.getElementsByTagName("file");
                    for (int i = 0; i < files.getLength(); i++) {
                        Element file = (Element) files.item(i);
                        byte[] name = file.getAttribute("name").getBytes(StandardCharsets.UTF_8);
                        byte[] key = file.getAttribute("key").getBytes(StandardCharsets.UTF_8);
                        list.write(name.length & 0xff);
                        list.write((name.length >> 8) & 0xff);
                        list.write(name);
                        list.write(0);
                        list.write(name);
                        list.write(0);
                        list.write(key);
                        list.write(0);
                        list.write('0');
                        list.write(0);
                    }
                } catch (Exception e) {
                    list.reset();
                }
            }
            list.write(0);
            send(FILE_LIST_ASK + 1, list.toByteArray());
        }

        private void openFile(ByteBuffer in) throws IOException {
            byte[] raw = new byte[in.remaining()];
            in.get(raw);
            int end = 0;
            while (end < raw.length && raw[end] != 0) {
                end++;
            }
            openFile = new String(raw, 0, end, StandardCharsets.UTF_8);
            send(OPEN_FILE + 1, intLe(0));
            if (fileKind != 0 && !appWrites) {
                pendingSend = fileKind == 1 ? luminanceFile : switchFile;
                fileData = null;
            } else {
                fileData = new ByteArrayOutputStream();
            }
        }

        private void closeFile() {
            if (fileData == null) {
                fileKind = 0;
                return;
            }
            byte[] data = fileData.toByteArray();
            if (fileKind == 1) {
                luminanceFile = data;
            } else if (fileKind == 2) {
                switchFile = data;
            } else {
                programFiles.put(openFile, data);
            }
            fileData = null;
            fileKind = 0;
        }

        // ------------------------------------------------------------ SDK

        private void sdkData(ByteBuffer in) throws IOException {
            int total = in.getInt();
            int offset = in.getInt();
            if (offset == 0) {
                sdkMessage.reset();
            }
            sdkMessage.write(in.array(), in.position(), in.remaining());
            if (offset + in.remaining() < total) {
                return;
            }
            String xml = new String(sdkMessage.toByteArray(), StandardCharsets.UTF_8);
            sdkMessage.reset();
            sendXml(answer(xml));
        }

        private void sendXml(String xml) throws IOException {
            byte[] data = xml.getBytes(StandardCharsets.UTF_8);
            int offset = 0;
            do {
                int part = Math.min(9216 - 12, data.length - offset);
                ByteBuffer payload = ByteBuffer.allocate(8 + part).order(ByteOrder.LITTLE_ENDIAN);
                payload.putInt(data.length).putInt(offset).put(data, offset, part);
                send(SDK_DATA, payload.array());
                offset += part;
            } while (offset < data.length);
        }

        private String answer(String xml) {
            Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><sdk guid=\"\"/>";
            }
            Element root = document.getDocumentElement();
            String guid = root.getAttribute("guid");
            StringBuilder out = new StringBuilder();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node instanceof Element && "in".equals(((Element) node).getTagName())) {
                    Element request = (Element) node;
                    String method = request.getAttribute("method");
                    if ("GetIFVersion".equals(method)) {
                        guid = UUID.randomUUID().toString();
                    }
                    out.append(method(request, method));
                }
            }
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sdk guid=\"" + guid + "\">\n" + out + "</sdk>";
        }

        private String out(String method, String result, String inner) {
            return "    <out method=\"" + method + "\" result=\"" + result + "\">" + inner + "</out>\n";
        }

        private String value(Element request, String tag) {
            NodeList list = request.getElementsByTagName(tag);
            return list.getLength() == 0 ? "" : ((Element) list.item(0)).getAttribute("value");
        }

        private String inner(Element request) {
            StringBuilder inner = new StringBuilder();
            NodeList nodes = request.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    inner.append(serialize((Element) nodes.item(i)));
                }
            }
            return inner.toString();
        }

        private String serialize(Element element) {
            StringBuilder text = new StringBuilder("<").append(element.getTagName());
            for (int i = 0; i < element.getAttributes().getLength(); i++) {
                Node attribute = element.getAttributes().item(i);
                text.append(' ').append(attribute.getNodeName()).append("=\"")
                        .append(attribute.getNodeValue().replace("&", "&amp;").replace("\"", "&quot;")
                                .replace("<", "&lt;")).append('"');
            }
            text.append('>');
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    text.append(serialize((Element) nodes.item(i)));
                }
            }
            return text.append("</").append(element.getTagName()).append('>').toString();
        }

        /**
         * The saved FPGA config file (hex: "6D48", u16 LE count, u32 LE size, then per entry u32 LE
         * register and its u32 LE value) as the card reports it: one frame "A5", register byte,
         * value, "A5" per entry.
         */
        private String fpgaFrames() {
            StringBuilder frames = new StringBuilder();
            if (fpgaConfig.startsWith("6D48")) {
                int count = Integer.parseInt(fpgaConfig.substring(6, 8) + fpgaConfig.substring(4, 6), 16);
                for (int i = 0, at = 16; i < count && at + 16 <= fpgaConfig.length(); i++, at += 16) {
                    frames.append("A5").append(fpgaConfig, at, at + 2).append(fpgaConfig, at + 8, at + 16).append("A5");
                }
            }
            return frames.toString();
        }

        private String method(Element request, String method) {
            boolean setting = method.startsWith("Set") || method.endsWith("Screen");
            if (setting && locked()) {
                return out(method, "kPermissionDenied", "");
            }
            switch (method) {
                case "GetIFVersion":
                    return out(method, "kSuccess", "<version value=\"1000000\"/>");
                case "OpenScreen":
                    screenOn = true;
                    return out(method, "kSuccess", "");
                case "CloseScreen":
                    screenOn = false;
                    return out(method, "kSuccess", "");
                case "GetSwitchTime":
                    return out(method, "kSuccess", switchTimes);
                case "SetSwitchTime":
                    switchTimes = inner(request);
                    return out(method, "kSuccess", "");
                case "SetTimeInfo":
                    time = Long.parseLong(value(request, "time"));
                    timeZone = value(request, "timezone");
                    return out(method, "kSuccess", "");
                case "SetLuminancePloy":
                    luminance = inner(request);
                    return out(method, "kSuccess", "");
                case "GetWifiInfo":
                    return out(method, "kSuccess", wifi);
                case "SetWifiInfo":
                    wifi = inner(request);
                    return out(method, "kSuccess", "");
                case "GetSaveFPGAConfigFile":
                    return out(method, "kSuccess", "<data value=\"" + fpgaFrames() + "\"/>");
                case "SetSaveFPGAConfigFile":
                    fpgaConfig = value(request, "data");
                    return out(method, "kSuccess", "");
                case "SetReloadFPGAConfig":
                    fpgaReloads++;
                    return out(method, "kSuccess", "");
                case "SetFPGACommand":
                    String command = value(request, "command");
                    fpgaCommands.add(command);
                    return out(method, "kSuccess", "<command value=\"" + command + "\"/>");
                default:
                    return out(method, "kUnsupportMethod", "");
            }
        }
    }
}
