/*
 * Sends XML command messages to the device at the card's IP address over an SdkConnection and
 * turns each XML reply into per-command result callbacks. send wraps a payload in an sdk envelope
 * with a ##GUID placeholder; until the connection reports its GUID, envelopes are queued and
 * connect is triggered, then onGuidReceived fills in the GUID and flushes the queue. Replies go
 * through parseResponse, which maps each child element's result attribute to an ErrorCodes value.
 * A connection error calls disconnect before the listener's onError, so the next send builds a
 * fresh connection.
 */
package sdk;

import android.os.SystemClock;
import android.util.Log;

import app.util.XmlDomHelper;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdkMsgClient {

    private final FullColorCard fullColorCard;

    private SdkConnection connection;
    /**
     * Envelopes still holding the ##GUID placeholder, added by send while not connected and
     * drained only in onGuidReceived; disconnect does not clear them, so they are sent after the
     * next successful connection.
     */
    private final List<String> pendingMessages;
    private String password;
    private String guid;

    private Listener listener;

    public SdkMsgClient(FullColorCard fullColorCard) {
        this.fullColorCard = fullColorCard;
        this.pendingMessages = new ArrayList<>();
    }

    /**
     * Example: root sdk with children a result="0", whitespace, b result="kUnsupportMethod",
     * whitespace gives onResult(a, success, false) then onResult(b, deviceVersionTooOld, true). A
     * root with any other name is ignored without a callback.
     */
    private void parseResponse(String message) {
        Document document = XmlDomHelper.parseDocument(message);
        if (document == null) {
            notifyError(ErrorCodes.processExecp);
            return;
        }

        Element root = document.getDocumentElement();
        String rootName = root.getTagName();
        if ("sdk".equalsIgnoreCase(rootName)) {
            NodeList nodeList = root.getChildNodes();
            final int nodeCount = nodeList.getLength();
            // The last-response flag compares against the last element node, skipping trailing
            // text nodes.
            int lastNodeIndex = nodeCount - 1;
            while (lastNodeIndex >= 0 && !(nodeList.item(lastNodeIndex) instanceof Element))
                lastNodeIndex--;
            for (int i = 0; i < nodeCount; i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    String command = XmlDomHelper.getStringAttribute(element, "method");
                    String resultString = XmlDomHelper.getStringAttribute(element, "result");
                    int resultCode = ErrorCodes.sdkResponseError;
                    if ("0".equals(resultString) || "kSuccess".equals(resultString)) {
                        resultCode = ErrorCodes.success;
                    } else if ("kUnsupportMethod".equals(resultString)) {
                        resultCode = ErrorCodes.deviceVersionTooOld;
                    } else if ("kPermissionDenied".equals(resultString)
                            || "49".equals(resultString)) {
                        resultCode = ErrorCodes.passwordNotSet;
                    }
                    if (listener != null)
                        listener.onResult(element, command, resultCode, i == lastNodeIndex);
                }
            }
        }
    }

    private void reconnectLater() {
        // Blocks the thread running the posted task for 600 ms; only disconnects, so reconnection
        // happens on the next send or connect.
        SystemClock.sleep(600L);
        disconnect();
    }

    private synchronized void onGuidReceived(String guid) {
        this.guid = guid;
        final int pendingMessageCount = pendingMessages.size();
        if (pendingMessageCount != 0) {
            for (String msg : pendingMessages) {
                // Both this method and send hold the object lock, so a concurrent send cannot
                // queue a message between setting guid and draining the queue.
                connection.send(msg.replace("##GUID", guid));
            }
            pendingMessages.clear();
        }
    }

    private void notifyError(int errCode) {
        if (listener != null)
            listener.onError(errCode);
    }

    public synchronized void connect() {
        // Password is copied only here, so setPassword affects a connection created after the next
        // disconnect; repeated connect calls just reopen the existing connection.
        if (connection == null) {
            connection = new SdkConnection();
            connection.setIpAddress(fullColorCard.getIpAddress());
            connection.setPassword(password);
            connection.setKeepAlive(true);
            connection.setListener(new SdkConnection.Listener() {
                @Override
                public void onError(SdkConnection connection, int errCode) {
                    // Disconnect clears guid and drops the connection first, so isConnected is
                    // false and a later send creates a new one.
                    disconnect();
                    notifyError(errCode);
                }

                @Override
                public void onMessage(SdkConnection connection, String message) {
                    SdkMsgClient.this.parseResponse(message);
                }

                @Override
                public void onConnected(SdkConnection connection, String guid) {
                    Log.d("SdkMsgClient", "onSdkConnected: " + guid);
                    SdkMsgClient.this.onGuidReceived(guid);
                }
            });
        }
        connection.open();
    }

    public synchronized void disconnect() {
        Log.d("SdkMsgClient", "disconnect: >>>");
        guid = null;
        if (connection != null) {
            // Detached before close so this client no longer handles that connection's callbacks.
            connection.setListener(null);
            connection.close();
            connection = null;
        }
    }

    public void reconnectAsync() {
        // Reads the field once so a concurrent disconnect cannot null it between the check and the
        // call; does nothing without a connection.
        SdkConnection current = connection;
        if (current != null)
            current.runLater(this::reconnectLater);
    }

    public synchronized boolean isConnected() {
        // Connected means the GUID has arrived, not merely that a connection object exists.
        return connection != null && guid != null;
    }

    public synchronized void send(String message) {
        message = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<sdk guid=\"##GUID\">\n" + message + "</sdk>";
        if (isConnected()) {
            // replace substitutes every ##GUID occurrence, including any inside the caller's
            // payload.
            connection.send(message.replace("##GUID", guid));
        } else {
            pendingMessages.add(message);
            connect();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public interface Listener {
        void onResult(Element element, String command, int resultCode, boolean isLastResponse);

        void onError(int errCode);
    }
}
