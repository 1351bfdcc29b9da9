/*
 * Stands for a single-colour LED controller card on this machine: UDP and TCP 6101 take its
 * frames ("HT" requests, "HR" replies, big-endian, byte-sum checksum, 0xAA end), HTTP 6104 its
 * Wi-Fi settings as JSON. It answers search with its own id, size and version, keeps what it is
 * sent (program files, brightness, time, switch times, screen parameters, smart settings,
 * firmware, flash, Wi-Fi settings, lock password) and answers reads from what it keeps. A lock
 * password refuses every setting that does not carry it.
 */
package cards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleColorCardStandIn {

    // commands
    static final int FILE_START = 2, FILE_DATA = 3, FILE_END = 4, SET_TIME_SWITCH = 14, SET_SCREEN_PARAMETER = 19,
            SET_TIME = 20, SET_LUMINANCE = 21, REBOOT = 22, INIT_SEND_REAL_FILE = 24, SEND_REAL_FILE = 25,
            END_SEND_REAL_FILE = 26, GET_PARAMETERS = 27, SEND_SMART_SETTING = 29, SEND_SMART_HEAD = 30,
            SEND_SMART_DATA = 31, HTTP_DOWNLOAD_FILE = 44, READ_BACK_PROGRAM = 48, SET_DEVICE_LOCK = 49,
            READ_WRITE_FLASH = 59;

    // reply states, as the app's ReplyState numbers them
    static final int SUCCESS = 0x00, UNSUPPORTED_COMMAND = 0x04, SERIAL_NUMBER_ERROR = 0x08,
            UPGRADING_FIRMWARE = 0x16, UPGRADE_FIRMWARE_FINISH = 0x17, DEVICE_KEY_ERROR = 0x19;

    static final int FLASH_SIZE = 372736;

    // what the card is and keeps
    public final byte[] guid = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
            (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01, 0x02};
    public volatile String name = "Single colour stand-in";
    public volatile int width = 64;
    public volatile int height = 32;
    public volatile int colorMode = 0;
    public volatile int grayMode = 1;
    public volatile int modelId = 1;
    public volatile String version = "V4.30";
    public volatile int protocolVersion = 1;
    public final byte[] xr809ChipId = {0x58, 0x52, 0x38, 0x30, 0x39, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01};
    /** A card without the XR809 Wi-Fi module reports no chip id. */
    public volatile boolean xr809Module = true;
    public volatile String lockPassword = "";
    public volatile boolean screenOn = true;
    public volatile int rebootCount;
    public volatile int firmwareMode;
    public volatile byte[] brightness = new byte[14];
    public volatile byte[] switchTimes = new byte[7];
    public volatile int time;
    public volatile byte[] screenParameters = new byte[66];
    public volatile byte[] program = new byte[0];
    /** While set, the card answers nothing (as if switched off), keeping its ports. */
    public volatile boolean silent;
    /** A program data packet (by index) that the card acknowledges once but loses. */
    public volatile int loseDataPacket = -1;
    public volatile byte[] smartSettings = new byte[0];
    public final ByteArrayOutputStream smartRegisters = new ByteArrayOutputStream();
    public volatile byte[] firmware = new byte[0];
    public volatile byte[] downloadedFirmware = new byte[0];
    public final byte[] flash = new byte[FLASH_SIZE];
    public volatile String wifiJson =
            "{\"ap\":{\"ssid\":\"SC-standin\",\"password\":\"88888888\",\"ip\":\"192.168.100.1\",\"netmask\":\"255.255.255.0\"},"
                    + "\"station\":{\"enable\":\"false\",\"ssid\":\"\",\"password\":\"\",\"status\":0}}";

    private final Map<Integer, ByteArrayOutputStream> transfers = new HashMap<>();
    private ByteArrayOutputStream smartTransfer;
    private ByteArrayOutputStream firmwareTransfer;
    private volatile int downloadState; // 0 none, 2 finished, not yet told

    private DatagramSocket udp;
    private ServerSocket tcp;
    private Thread udpThread;
    private Thread tcpThread;
    private HttpServer http;

    public SimpleColorCardStandIn() {
        for (int i = 0; i < FLASH_SIZE; i++) {
            flash[i] = (byte) (i * 7);
        }
        brightness[0] = 0;
        brightness[2] = 40;
    }

    public synchronized void start(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        udp = new DatagramSocket(new InetSocketAddress(address, 6101));
        tcp = CardStandIn.bindTcp(address, 6101);
        http = HttpServer.create(new InetSocketAddress(address, 6104), 0);
        http.createContext("/", this::serveWifi);
        http.start();
        udpThread = CardStandIn.serve(this::serveUdp, "sc-card-udp");
        tcpThread = CardStandIn.serve(this::serveTcp, "sc-card-tcp");
    }

    public synchronized void stop() {
        CardStandIn.close(udp, tcp, udpThread, tcpThread);
        udp = null;
        tcp = null;
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serveUdp() {
        DatagramSocket socket = udp;
        byte[] buffer = new byte[9216];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = handle(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // a bad datagram is dropped
            }
        }
    }

    private void serveTcp() {
        ServerSocket server = tcp;
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream input = socket.getInputStream();
                byte[] head = input.readNBytes(6);
                if (head.length < 6) {
                    continue;
                }
                int length = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
                byte[] frame = new byte[length];
                System.arraycopy(head, 0, frame, 0, 6);
                byte[] rest = input.readNBytes(length - 6);
                System.arraycopy(rest, 0, frame, 6, rest.length);
                byte[] reply = handle(frame);
                if (reply != null) {
                    OutputStream output = socket.getOutputStream();
                    output.write(reply);
                    output.flush();
                }
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serveWifi(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                wifiJson = json;
            }
            body = "{\"success\":\"true\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            body = wifiJson.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // ---------------------------------------------------------------- frames

    /** One request and the card's answer to it. */
    synchronized byte[] handle(byte[] frame) {
        if (silent || frame.length < 30 || frame[0] != 0x48 || frame[1] != 0x54) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(frame);
        boolean withKey = in.getShort(2) == 0x1F;
        int command = frame[6] & 0xFF;
        byte[] session = Arrays.copyOfRange(frame, 23, 27);
        byte[] data;
        String key = null;
        if (withKey) {
            int dataLength = (in.getShort(27) & 0xFFFF) - 31;
            int infoLength = in.getShort(29) & 0xFFFF;
            data = Arrays.copyOfRange(frame, 31, 31 + dataLength);
            ByteBuffer info = ByteBuffer.wrap(frame, 31 + dataLength, infoLength).slice();
            int keyLength = info.getShort(5) & 0xFFFF;
            int keyOffset = info.getShort(7) & 0xFFFF;
            key = new String(frame, 31 + dataLength + keyOffset, keyLength, StandardCharsets.UTF_8);
        } else {
            data = Arrays.copyOfRange(frame, 27, frame.length - 3);
        }
        if (isSetting(command) && !lockPassword.isEmpty() && !lockPassword.equals(key)) {
            return reply(command, DEVICE_KEY_ERROR, session, new byte[0]);
        }
        switch (command) {
            case GET_PARAMETERS:
                return getParameters(session, data);
            case SET_LUMINANCE:
                brightness = Arrays.copyOfRange(data, 1, 15);
                return ok(command, session);
            case SET_TIME:
                time = ByteBuffer.wrap(data).getInt(1);
                return ok(command, session);
            case SET_TIME_SWITCH:
                switchTimes = Arrays.copyOfRange(data, 1, 8);
                return ok(command, session);
            case SET_SCREEN_PARAMETER:
                screenParameters = data.clone();
                width = ByteBuffer.wrap(data).getShort(4);
                height = ByteBuffer.wrap(data).getShort(6);
                colorMode = data[59];
                grayMode = data[60];
                return ok(command, session);
            case REBOOT:
                return reboot(session, data[1]);
            case FILE_START:
                transfers.put(ByteBuffer.wrap(data).getShort(1) & 0xFFFF, new ByteArrayOutputStream());
                return ok(command, session);
            case FILE_DATA:
                return fileData(session, data);
            case FILE_END:
                ByteArrayOutputStream done = transfers.remove(ByteBuffer.wrap(data).getShort(1) & 0xFFFF);
                if (done != null) {
                    program = done.toByteArray();
                }
                return ok(command, session);
            case READ_BACK_PROGRAM:
                return readBack(session, ByteBuffer.wrap(data).getInt(1));
            case SEND_SMART_SETTING:
                smartRegisters.write(data, 1, data.length - 1);
                return ok(command, session);
            case SEND_SMART_HEAD:
                smartTransfer = new ByteArrayOutputStream();
                return ok(command, session);
            case SEND_SMART_DATA:
                if (smartTransfer == null) {
                    smartTransfer = new ByteArrayOutputStream();
                }
                smartTransfer.write(data, 1, data.length - 1);
                smartSettings = smartTransfer.toByteArray();
                return ok(command, session);
            case INIT_SEND_REAL_FILE:
                firmwareTransfer = new ByteArrayOutputStream();
                return ok(command, session);
            case SEND_REAL_FILE:
                if (firmwareTransfer != null) {
                    firmwareTransfer.write(data, 5, data.length - 5);
                }
                return ok(command, session);
            case END_SEND_REAL_FILE:
                if (firmwareTransfer != null) {
                    firmware = firmwareTransfer.toByteArray();
                    firmwareTransfer = null;
                    firmwareMode = 0;
                }
                return ok(command, session);
            case HTTP_DOWNLOAD_FILE:
                return httpDownload(session, data);
            case READ_WRITE_FLASH:
                return flash(session, data);
            case SET_DEVICE_LOCK:
                int length = ByteBuffer.wrap(data).getShort(2) & 0xFFFF;
                lockPassword = new String(data, 4, length, StandardCharsets.UTF_8);
                return ok(command, session);
            default:
                return reply(command, UNSUPPORTED_COMMAND, session, new byte[0]);
        }
    }

    private static boolean isSetting(int command) {
        switch (command) {
            case FILE_START: case FILE_END: case SET_TIME_SWITCH: case SET_SCREEN_PARAMETER: case SET_TIME:
            case SET_LUMINANCE: case REBOOT: case INIT_SEND_REAL_FILE: case END_SEND_REAL_FILE:
            case SEND_SMART_HEAD: case SET_DEVICE_LOCK: case HTTP_DOWNLOAD_FILE: case READ_WRITE_FLASH:
                return true;
            default:
                return false;
        }
    }

    private byte[] ok(int command, byte[] session) {
        return reply(command, SUCCESS, session, new byte[0]);
    }

    /** "HR", id, 00 1C, command, state, u16 body length, the request's session, body, sum, AA. */
    byte[] reply(int command, int state, byte[] session, byte[] body) {
        ByteBuffer out = ByteBuffer.allocate(31 + body.length);
        out.put((byte) 0x48).put((byte) 0x52);
        out.put(guid);
        out.putShort((short) 0x1C);
        out.put((byte) command);
        out.put((byte) state);
        out.putShort((short) body.length);
        out.put(session);
        out.put(body);
        int sum = 0;
        for (int i = 0; i < 28 + body.length; i++) {
            sum += out.get(i) & 0xFF;
        }
        out.putShort((short) sum);
        out.put((byte) 0xAA);
        return out.array();
    }

    private byte[] reboot(byte[] session, int type) {
        switch (type) {
            case 0:
                rebootCount++;
                break;
            case 1:
                firmwareMode = 1;
                rebootCount++;
                break;
            case 2:
                screenOn = false;
                break;
            case 3:
                screenOn = true;
                break;
            default:
                break;
        }
        return ok(REBOOT, session);
    }

    private byte[] fileData(byte[] session, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        ByteArrayOutputStream transfer = transfers.get(in.getShort(1) & 0xFFFF);
        int index = in.getShort(3) & 0xFFFF;
        if (transfer == null) {
            return reply(FILE_DATA, SERIAL_NUMBER_ERROR, session, new byte[]{0, 0});
        }
        if (transfer.size() != index * 1000) {
            // resume from the packet the card has not got yet (little-endian index)
            int expected = transfer.size() / 1000;
            return reply(FILE_DATA, SERIAL_NUMBER_ERROR, session, new byte[]{(byte) expected, (byte) (expected >> 8)});
        }
        if (index == loseDataPacket) {
            loseDataPacket = -1;
            return ok(FILE_DATA, session);
        }
        transfer.write(data, 5, data.length - 5);
        return ok(FILE_DATA, session);
    }

    /**
     * A program file made by the app ("HC" header) holds its read-back data at the offset in bytes
     * 23..26 and of the length in bytes 19..22; the card hands back that block. Any other file is
     * handed back whole.
     */
    private byte[] readBackData() {
        byte[] stored = program;
        if (stored.length >= 27 && stored[0] == 'H' && stored[1] == 'C') {
            ByteBuffer header = ByteBuffer.wrap(stored);
            int length = header.getInt(19);
            int offset = header.getInt(23);
            if (length > 0 && offset > 0 && offset + length <= stored.length) {
                return Arrays.copyOfRange(stored, offset, offset + length);
            }
        }
        return stored;
    }

    private byte[] readBack(byte[] session, int index) {
        byte[] program = readBackData();
        int chunk = 900;
        int offset = index * chunk;
        int length = Math.max(0, Math.min(chunk, program.length - offset));
        boolean last = offset + length >= program.length;
        ByteBuffer body = ByteBuffer.allocate(10 + length);
        body.put((byte) 10);
        body.put((byte) (last ? 1 : 0));
        body.putInt(index);
        body.putInt(length);
        body.put(program, Math.min(offset, program.length), length);
        return reply(READ_BACK_PROGRAM, SUCCESS, session, body.array());
    }

    private byte[] flash(byte[] session, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        int op = data[1];
        int address = in.getInt(2);
        int length = in.getShort(6) & 0xFFFF;
        if (op == 0) {
            int n = Math.max(0, Math.min(length, FLASH_SIZE - address));
            return reply(READ_WRITE_FLASH, SUCCESS, session, Arrays.copyOfRange(flash, address, address + n));
        } else if (op == 1) {
            Arrays.fill(flash, address, Math.min(FLASH_SIZE, address + 4096), (byte) 0xFF);
        } else if (op == 2) {
            System.arraycopy(data, 8, flash, address, Math.min(length, FLASH_SIZE - address));
        }
        return ok(READ_WRITE_FLASH, session);
    }

    /**
     * Fetches the firmware from the app's URL before answering; the version is the image's first
     * line. The next parameter read reports the upgrade finished.
     */
    private byte[] httpDownload(byte[] session, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        int urlLength = in.getShort(3) & 0xFFFF;
        String url = new String(data, 9, urlLength, StandardCharsets.US_ASCII);
        try (InputStream input = new URL(url).openStream()) {
            byte[] image = input.readAllBytes();
            downloadedFirmware = image;
            String text = new String(image, StandardCharsets.US_ASCII);
            int end = text.indexOf('\n');
            if (text.startsWith("V") && end > 0) {
                version = text.substring(0, end).trim();
            }
            downloadState = 2;
        } catch (IOException e) {
            downloadState = 0;
            return reply(HTTP_DOWNLOAD_FILE, UNSUPPORTED_COMMAND, session, new byte[0]);
        }
        return reply(HTTP_DOWNLOAD_FILE, UPGRADING_FIRMWARE, session, new byte[0]);
    }

    // ---------------------------------------------------------------- GET_PARAMETERS

    /**
     * The body echoes the request's length and flag bytes, then one field per set bit, in bit
     * order. With 10 flag-block bytes the eighth flag byte asks for space, protocol version, lock
     * and chip id; with 9, the sixth asks for the scan frequency after the 16-byte file id.
     */
    private byte[] getParameters(byte[] session, byte[] data) {
        int staticLength = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        byte[] flags = Arrays.copyOfRange(data, 2, staticLength);
        ByteBuffer out = ByteBuffer.allocate(1024);
        out.put(data, 0, staticLength);
        int f1 = flag(flags, 0), f2 = flag(flags, 1), f3 = flag(flags, 2), f4 = flag(flags, 3), f5 = flag(flags, 4);
        if ((f1 & 0x01) != 0) out.putShort((short) width);
        if ((f1 & 0x02) != 0) out.putShort((short) height);
        if ((f1 & 0x04) != 0) out.put((byte) colorMode);
        if ((f1 & 0x08) != 0) out.put((byte) grayMode);
        if ((f1 & 0x10) != 0) out.put((byte) 0);
        if ((f1 & 0x20) != 0) out.put((byte) 0);
        if ((f1 & 0x40) != 0) out.put((byte) 1);
        if ((f1 & 0x80) != 0) out.put((byte) 1);
        if ((f2 & 0x01) != 0) out.put((byte) 1);
        if ((f2 & 0x02) != 0) out.put((byte) 0);
        if ((f2 & 0x04) != 0) out.put((byte) 0);
        if ((f2 & 0x08) != 0) out.put((byte) 1);
        if ((f2 & 0x10) != 0) out.putInt(time);
        if ((f2 & 0x20) != 0) {
            out.putInt(0);
            out.put(new byte[]{1, 0, 0, 127});
            out.put(new byte[]{0, 0, 0, (byte) 255});
            out.put(new byte[]{1, 0, 0, 127});
            out.put(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55, 0, 0});
        }
        if ((f2 & 0x40) != 0) out.putInt(25);
        if ((f2 & 0x80) != 0) out.putInt(40);
        if ((f3 & 0x01) != 0) out.putInt(115200);
        if ((f3 & 0x02) != 0) out.put(guid);
        if ((f3 & 0x04) != 0) {
            byte[] field = new byte[72];
            byte[] text = name.getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(text, 0, field, 0, Math.min(text.length, 70));
            out.put(field);
        }
        if ((f3 & 0x08) != 0) out.put(new byte[24]);
        if ((f3 & 0x10) != 0) out.putInt(6101).putInt(6101);
        if ((f3 & 0x20) != 0) out.put(switchTimes);
        if ((f3 & 0x40) != 0) out.put(brightness);
        if ((f3 & 0x80) != 0) out.put(new byte[4]);
        if ((f4 & 0x01) != 0) out.putShort((short) modelId);
        if ((f4 & 0x02) != 0) out.putShort((short) (program.length > 0 ? 1 : 0));
        if ((f4 & 0x04) != 0) out.putShort((short) 0);
        if ((f4 & 0x08) != 0) out.put((byte) (firmwareMode == 1 ? 4 : screenOn ? 1 : 0));
        if ((f4 & 0x10) != 0) out.putInt(115200);
        if ((f4 & 0x20) != 0) {
            byte[] field = new byte[32];
            byte[] text = version.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, field, 0, Math.min(text.length, 31));
            out.put(field);
        }
        if ((f4 & 0x40) != 0) out.put("2401".getBytes(StandardCharsets.US_ASCII));
        if ((f5 & 0x01) != 0) out.put((byte) 0);
        if ((f5 & 0x02) != 0) out.put((byte) 1);
        if ((f5 & 0x04) != 0) out.putShort((short) width);
        if ((f5 & 0x08) != 0) out.putShort((short) height);
        if ((f5 & 0x10) != 0) out.put((byte) 80);
        if ((f5 & 0x20) != 0) out.putShort((short) 2);
        if ((f5 & 0x40) != 0) out.putShort((short) 2);
        if ((f5 & 0x80) != 0) out.put(new byte[16]);
        if (flags.length == 7 && (flag(flags, 5) & 0x02) != 0) out.put((byte) 1);
        if (flags.length == 8) {
            int f8 = flag(flags, 7);
            if ((f8 & 0x01) != 0) out.putInt(4 * 1024 * 1024 - program.length);
            if ((f8 & 0x02) != 0) out.putShort((short) protocolVersion);
            if ((f8 & 0x04) != 0) out.put((byte) (lockPassword.isEmpty() ? 0 : 1));
            if ((f8 & 0x10) != 0 && xr809Module) out.put(xr809ChipId);
        }
        int state = SUCCESS;
        if (downloadState == 2) {
            state = UPGRADE_FIRMWARE_FINISH;
            downloadState = 0;
        }
        return reply(GET_PARAMETERS, state, session, Arrays.copyOf(out.array(), out.position()));
    }

    private static int flag(byte[] flags, int index) {
        return index < flags.length ? flags[index] & 0xFF : 0;
    }
}
