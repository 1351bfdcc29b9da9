package app.fpga;

import android.os.Handler;

import app.device.session.CommandResults;
import app.device.session.PacketBuilder;
import app.util.XmlDomHelper;
import sdk.SdkConnection;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One SDK (XML) request to a full-colour card over a CommandResults session, in the framing of
 * SdkConnection: TcpTransIn, the device-lock steps for a setting, the guid, then the commands.
 * Each out element of the card's answers goes to handleMethod, which ends the session with
 * setErrorCode, setResultValue or reportResult.
 */
public abstract class SdkCommandHandler extends CommandResults {
    private final List<String> pending = new ArrayList<>();
    private final SdkConnection.MessageAssembler assembler = new SdkConnection.MessageAssembler();
    private boolean checkLock;
    private boolean ready;
    private String guid;
    protected String cardId;
    protected String sessionKey;

    public SdkCommandHandler(Handler handler, int what) {
        super(handler, what);
    }

    /**
     * Handles one out element of an answer. timeout is true when the card gave no answer in time.
     */
    protected abstract void handleMethod(Element outDom, boolean timeout);

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * A key of the app's own for this session, sent as the guid until the card gives one.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Wraps in elements into one SDK message, the guid left to fill in when sent.
     */
    protected String wrapCommand(String inElements) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sdk guid=\"##GUID\">\n" + inElements + "</sdk>";
    }

    /**
     * Starts the session and sends a message once it is ready. checkDeviceLock asks the card's
     * lock first (a setting); a query goes without it.
     */
    protected synchronized void sendCommand(String command, boolean checkDeviceLock) {
        checkLock |= checkDeviceLock;
        pending.add(command);
        if (ready && guid != null) {
            flush();
        } else {
            reset();
        }
    }

    private void flush() {
        List<String> messages = new ArrayList<>(pending);
        pending.clear();
        for (String message : messages) {
            sendXml(message.replace("##GUID", guid));
        }
    }

    private void sendXml(String xml) {
        for (byte[] frame : SdkConnection.buildFrames(xml)) {
            ByteBuffer buffer = ByteBuffer.wrap(frame);
            sendBuffer.clear();
            sendBuffer.put(buffer);
            sendBuffer.flip();
            sendPacket();
        }
    }

    @Override
    protected void begin() {
        currentCommand = PacketBuilder.Command.kTcpTransInAsk;
        PacketBuilder.getInstance().buildTcpTransIn(sendBuffer);
        sendPacket();
        currentCommand = PacketBuilder.Command.kTcpTransInAnswer;
    }

    @Override
    protected void onDeviceLockerCheckFinish(boolean result) {
        if (result) {
            onReady();
        } else {
            super.onDeviceLockerCheckFinish(false);
        }
    }

    private void onReady() {
        ready = true;
        String key = sessionKey == null ? "" : sessionKey;
        sendXml(SdkConnection.GUID_REQUEST.replace("##GUID", key));
    }

    @Override
    protected void onPacketReceived() {
        if (receivedCommand == PacketBuilder.Command.kTcpTransInAnswer) {
            if (currentCommand != PacketBuilder.Command.kTcpTransInAnswer) {
                setErrorCode(SessionResultCode.processExecp);
                return;
            }
            if (packetLength != PacketBuilder.Command.kTcpTransInAnswer.getLength()) {
                setErrorCode(SessionResultCode.packetLenError);
                return;
            }
            if (receiveBuffer.getInt() != 0) {
                setErrorCode(SessionResultCode.deviceOccupa);
                return;
            }
            completeStep();
            // Cards before 0x01000006 have no device lock.
            if (checkLock && version >= 0x01000006) {
                askDeviceLocker();
            } else {
                onReady();
            }
        } else if (receivedCode == SdkConnection.SDK_DATA) {
            String xml = assembler.add(receiveBuffer.slice());
            if (xml != null) {
                onMessage(xml);
            }
        } else {
            setErrorCode(SessionResultCode.recvInvalidCMD);
        }
    }

    private void onMessage(String xml) {
        if (guid == null) {
            String received = SdkConnection.parseGuid(xml);
            if (received != null) {
                guid = received;
                flush();
                return;
            }
        }
        Document document = XmlDomHelper.parseDocument(xml);
        if (document == null) {
            setErrorCode(SessionResultCode.processExecp);
            return;
        }
        NodeList nodes = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && "out".equals(((Element) node).getTagName())) {
                handleMethod((Element) node, false);
            }
        }
    }

    /**
     * The result code of an out element: "0"/"kSuccess" success, "kUnsupportMethod" too old,
     * "kPermissionDenied"/"49" password not set, anything else an SDK error.
     */
    protected static SessionResultCode resultOf(Element outDom) {
        String result = XmlDomHelper.getStringAttribute(outDom, "result");
        if ("0".equals(result) || "kSuccess".equals(result)) {
            return SessionResultCode.success;
        } else if ("kUnsupportMethod".equals(result)) {
            return SessionResultCode.deviceVersionTooOld;
        } else if ("kPermissionDenied".equals(result) || "49".equals(result)) {
            return SessionResultCode.passwordNotSet;
        }
        return SessionResultCode.sdkResponseError;
    }
}
