/*
 * Walks a display card through an interactive setup. Each public method packs one or more
 * FrameBuilder frames into SetFPGACommand requests on its own SdkMsgClient, and the controller
 * keeps the scan type, color width, column count, color mapping, brightness, gray mode and a list
 * of points. setScanParams must come before setColumnCount and computeRowSize, which read
 * colorWidth, and computeRowSize fixes the point count that isComplete expects. sendMapping pushes
 * the collected state, copies it into the CardSettings given to setSettings and lowers brightness
 * to what findMaxBrightness allows. Every SetFPGACommand result and every error reaches the
 * handler as a Message with the fixed messageType and the code in arg1.
 */
package app.fullcolor.service;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import sdk.SdkMsgClient;

public class SmartSettingController implements SdkMsgClient.Listener {
    private final Handler handler;
    private final int messageType;
    private final SdkMsgClient client;
    /**
     * Hex text of each mapping code from the last sendMapping call, handed to CardSettings as gray
     * data.
     */
    private List<String> sentCodes;
    /**
     * Only the list's size reaches the card; each change sends a code 15 frame with the new count.
     */
    private List<Point> points;
    private int rowSize;
    private int columnCount;
    private int pixelsPerBlock;
    private int colorWidth;
    private int paddingBits;
    /**
     * Four bytes rebuilt by setScanParams and setColumnCount and sent as code 14.
     */
    private int configWord;
    /**
     * Packed 2-bit color assignments from setColorMapping, sent as code 8.
     */
    private int outputMode;
    private int scanType;
    private int brightness;
    private int grayMode;
    private CardSettings settings;

    public SmartSettingController(FullColorCard card, Handler handler, int messageType) {
        this.handler = handler;
        this.messageType = messageType;
        this.client = new SdkMsgClient(card);
        this.client.setListener(this);
        this.points = new ArrayList();
    }

    private void sendCommand(String command) {
        String message = "    <in method=\"SetFPGACommand\">\n        <command value=\"##content\"/>\n    </in>\n"
                .replace("##content", command);
        this.client.send(message);
    }

    private String toHexDWordString(int value) {
        return String.format(Locale.ENGLISH, "%02X%02X%02X%02X", new Object[]{Integer.valueOf(value & 255),
                Integer.valueOf((value >> 8) & 255), Integer.valueOf((value >> 16) & 255),
                Integer.valueOf((value >> 24) & 255)});
    }

    private void reconnect() {
        this.client.reconnectAsync();
    }

    public boolean isComplete() {
        // rowSize and pixelsPerBlock are both 0 until computeRowSize runs, so before that an empty
        // list counts as complete.
        return this.points.size() == this.rowSize * this.pixelsPerBlock;
    }

    public void setSettings(CardSettings settings) {
        // A null argument gets a new empty CardSettings, so once this has been called,
        // syncSettings and sendMapping always have settings to read.
        if (settings == null) {
            this.settings = new CardSettings();
        } else {
            this.settings = settings;
        }
    }

    public void setPassword(String password) {
        this.client.setPassword(password);
    }

    public void setChannelMask(int width) {
        // A width of 3 sends mask 8; setChannelZero sends 1.
        int chMask = 1 << width;
        sendCommand(FrameBuilder.buildCommand(13, chMask));
    }

    public void setPolarity(boolean negative) {
        sendCommand(FrameBuilder.buildCommand(6, negative ? 0 : 1));
    }

    public void setEnable(boolean enabled) {
        sendCommand(FrameBuilder.buildCommand(7, enabled ? 1 : 0));
    }

    public void removeLastPoint() {
        if (!this.points.isEmpty()) {
            this.points.remove(this.points.size() - 1);
            sendCommand(FrameBuilder.buildCommand(15, this.points.size()));
        }
    }

    public void removePointsFrom(int index) {
        if (index >= 0) {
            StringBuilder builder = new StringBuilder();
            // Sends one frame per removed point, with counts falling to index, all in one request.
            // An index at or beyond the list size removes nothing.
            while (this.points.size() > index) {
                this.points.remove(this.points.size() - 1);
                builder.append(FrameBuilder.buildCommand(15, this.points.size()));
            }
            sendCommand(builder.toString());
        }
    }

    public void addPoint(Point point) {
        this.points.add(point);
        sendCommand(FrameBuilder.buildCommand(15, this.points.size()));
    }

    public void addPoints(List<Point> points) {
        StringBuilder builder = new StringBuilder();
        // Counts rise by one per added point, so adding two points to a list of three sends 4 then
        // 5.
        for (int i = 0; i < points.size(); i++) {
            this.points.add(points.get(i));
            builder.append(FrameBuilder.buildCommand(15, this.points.size()));
        }
        sendCommand(builder.toString());
    }

    public void clearPoints() {
        this.points.clear();
        sendCommand(FrameBuilder.buildCommand(15, 0));
    }

    @Override
    public void onError(int errorCode) {
        Log.d("QF4SmartSetting", "setErrorCode: " + errorCode);
        Message message = Message.obtain();
        message.what = this.messageType;
        message.arg1 = errorCode;
        this.handler.sendMessage(message);
    }

    @Override
    public void onResult(Element xml, String method, int errorCode, boolean group) {
        // Results for SetFPGACommand, successful ones included, are posted through onError, so the
        // handler receives results and errors in the same shape.
        if ("SetFPGACommand".equals(method)) {
            onError(errorCode);
        }
    }

    public void setColorMapping(int p0, int p1, int p2, int p3) {
        // Scan type 0 packs p0 to p3 into bits 0-1, 2-3, 4-5 and 6-7, so 1, 2, 3, 0 gives 57
        // (0x39). Other scan types put p0 in bits 0-1 and 4-5 and p1 in bits 2-3 and 6-7, ignoring
        // p2 and p3. Values above 3 spill into the neighbouring field.
        if (this.scanType == 0) {
            this.outputMode = (((p0 | (p1 << 2)) | (p2 << 4)) | (p3 << 6));
        } else {
            this.outputMode = (((p1 << 2) | p0) | (p0 << 4)) | (p1 << 6);
        }
        String sb = FrameBuilder.buildCommand(8, this.outputMode) +
            FrameBuilder.buildCommand(13, 15) +
            FrameBuilder.buildCommand(31, 1);
        sendCommand(sb);
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        sendCommand(FrameBuilder.buildCommand(6, brightness));
    }

    public void setGrayMode(int grayMode) {
        // Values of 2 or more are stored as 0, but exactly 2 also sends code 4 with parameter 4.
        if (grayMode < 2) {
            this.grayMode = grayMode;
        } else {
            this.grayMode = 0;
        }
        String command = FrameBuilder.buildCommand(7, this.grayMode);
        if (grayMode == 2) {
            command += FrameBuilder.buildCommand(4, 4);
        }
        sendCommand(command);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Bytes 0 and 2 hold columnCount and bytes 1 and 3 hold colorWidth, replacing the word
        // from setScanParams. A column count of 4 with color width 16 gives 0x10041004.
        this.configWord = columnCount;
        this.configWord |= this.colorWidth << 8;
        this.configWord |= this.colorWidth << 24;
        this.configWord |= columnCount << 16;
        sendCommand(FrameBuilder.buildCommand(14, this.configWord) + FrameBuilder.buildCommand(32, 1));
    }

    public void computeRowSize(int scanCount) {
        // Integer division drops leftover columns, and a scanCount of 0 throws
        // ArithmeticException.
        this.rowSize = this.columnCount / scanCount;
        this.paddingBits = this.colorWidth;
        // pad the color width up to the next multiple of 8
        if ((this.paddingBits & 7) != 0) {
            this.paddingBits = 8 - (this.paddingBits & 7);
        } else {
            this.paddingBits = 0;
        }
        // With colorWidth 12 the padding is 4, so each block is 16 times scanCount pixels, which
        // is 32 for scanCount 2.
        this.pixelsPerBlock = (this.colorWidth + this.paddingBits) * scanCount;
        String sb = FrameBuilder.buildCommand(33, 1) +
            FrameBuilder.buildCommand(4, this.rowSize) +
            FrameBuilder.buildCommand(32, 0) +
            FrameBuilder.buildCommand(31, 0) +
            FrameBuilder.buildCommand(15, 0);
        sendCommand(sb);
    }

    public void setScanParams(int scanType, int colorWidth) {
        this.scanType = scanType;
        this.colorWidth = colorWidth;
        // Bytes 0 and 2 are 0x10 (from 16 and 1048576) and bytes 1 and 3 are colorWidth;
        // setColumnCount later replaces bytes 0 and 2 with the column count.
        this.configWord = 16;
        this.configWord |= 1048576;
        this.configWord |= this.colorWidth << 8;
        this.configWord |= this.colorWidth << 24;
        sendCommand(FrameBuilder.buildCommand(22, this.scanType) + FrameBuilder.buildCommand(14, this.configWord));
    }

    public void sendTestPattern() {
        sendCommand(FrameBuilder.buildCommand(13, 15) + FrameBuilder.buildCommand(4, 16));
    }

    public void clearOutput() {
        sendCommand(FrameBuilder.buildCommand(31, 0));
    }

    public void stopOutput() {
        sendCommand(FrameBuilder.buildCommand(32, 0));
    }

    public void syncSettings() {
        // Code 1 goes out in its own request before the settings bundle, and the client reconnects
        // after both sends.
        sendCommand(FrameBuilder.buildCommand(1, 0));
        sendCommand(
                FrameBuilder.buildCommand(4, this.settings.getParam(4)) +
                FrameBuilder.buildCommand(14, this.settings.getParam(14)) +
                FrameBuilder.buildCommand(31, this.settings.getParam(31)) +
                FrameBuilder.buildCommand(6, this.settings.getParam(6)) +
                FrameBuilder.buildCommand(7, this.settings.getParam(7)) +
                FrameBuilder.buildCommand(37, this.settings.getParam(37)) +
                FrameBuilder.buildCommand(8, this.settings.getParam(8)) +
                FrameBuilder.buildCommand(13, 15));
        reconnect();
    }

    public void startDisplay() {
        sendCommand(FrameBuilder.buildCommand(14, this.configWord) + FrameBuilder.buildCommand(36, 1)
                + FrameBuilder.buildCommand(32, 1) + FrameBuilder.buildCommand(33, 0));
    }

    public void setChannelZero() {
        setChannelMask(0);
    }

    public void setNoBlank() {
        sendCommand(FrameBuilder.buildCommand(31, 0) + FrameBuilder.buildCommand(6, 0));
    }

    public void enable() {
        setEnable(true);
    }

    public void startTest() {
        sendCommand(FrameBuilder.buildCommand(1, 1) + 
            FrameBuilder.buildCommand(4, 16) +
            FrameBuilder.buildCommand(13, 15) +
            FrameBuilder.buildCommand(31, 0) +
            FrameBuilder.buildCommand(32, 0) +
            FrameBuilder.buildCommand(33, 0));
    }

    public void resetController() {
        sendCommand(FrameBuilder.buildCommand(31, 0));
        sendCommand(FrameBuilder.buildCommand(32, 0));
        sendCommand(FrameBuilder.buildCommand(1, 0));
        sendCommand(FrameBuilder.buildCommand(2, 1));
        sendCommand(FrameBuilder.buildCommand(33, 0));
        // This fixed string is sent as given rather than built by FrameBuilder.
        String command = "09001500000000000000";
        sendCommand(command);
        reconnect();
    }

    public void sendMapping(List<int[]> scanReversal) {
        sendCommand(FrameBuilder.buildCommand(2, 0));
        sendCommand(FrameBuilder.buildCommand(4, this.rowSize));
        sendCommand(FrameBuilder.buildCommand(3, this.settings.getParam(3)));
        sendCommand(FrameBuilder.buildCommand(22, this.scanType));
        sendCommand(FrameBuilder.buildCommand(7, this.grayMode));
        sendCommand(FrameBuilder.buildCommand(6, this.brightness));
        sendCommand(FrameBuilder.buildCommand(5, this.settings.getParam(5)));
        sendCommand(FrameBuilder.buildCommand(8, this.outputMode));
        sendCommand(FrameBuilder.buildCommand(12, this.settings.getParam(12)));
        sendCommand(FrameBuilder.buildCommand(18, this.settings.getParam(18)));
        sendCommand(FrameBuilder.buildCommand(14, this.configWord));
        this.sentCodes = new ArrayList();
        StringBuilder builder = new StringBuilder();
        // Positions assume every line has the same length, since a position is line.length * i +
        // j. For lines of three with i = 1, j = 0 and value 4, the code is 0x00030003.
        for (int i = 0; i < scanReversal.size(); i++) {
            int[] line = scanReversal.get(i);
            for (int j = 0; j < line.length; j++) {
                // high word: position in the flattened list, low word: zero-based source index
                int code = ((line.length * i) + j) << 16 | (line[j] - 1);
                builder.append(FrameBuilder.buildCommand(16, code));
                this.sentCodes.add(toHexDWordString(code));
            }
        }
        sendCommand(builder.toString());
        // Settings are written before findMaxBrightness because its calculation reads codes 14 and
        // 4 from the settings map.
        this.settings.setParam(22, this.scanType);
        this.settings.setParam(14, this.configWord);
        this.settings.setParam(6, this.brightness);
        this.settings.setParam(7, this.grayMode);
        this.settings.setParam(8, this.outputMode);
        this.settings.setParam(13, 15);
        int x = this.settings.getParam(37);
        // A column count of 4 gives 512 / 64 = 8 lines; a column count of 0 throws
        // ArithmeticException.
        int maxLines = 512 / (this.columnCount * 16);
        if (x > maxLines) {
            this.settings.setParam(37, maxLines);
        }
        this.settings.setParam(4, this.rowSize);
        this.settings.setGrayData(this.sentCodes);
        // If the stored brightness exceeds the search result, it is lowered and the new value is
        // sent as code 9.
        int max = this.settings.findMaxBrightness();
        if (this.settings.getBrightness() > max) {
            Log.d("QF4SmartSetting", "correct max luminance: " + max);
            this.settings.setBrightness(max);
            sendCommand(FrameBuilder.buildCommand(9, max));
        }
        // This fixed string is sent as given, followed by codes 2 and 1.
        sendCommand("09001500000001000000");
        sendCommand(FrameBuilder.buildCommand(2, 1));
        sendCommand(FrameBuilder.buildCommand(1, 0));
    }

    public CardSettings getSettings() {
        return this.settings;
    }

    public int getColorWidth() {
        return this.colorWidth;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getPixelsPerBlock() {
        return this.pixelsPerBlock;
    }

    public int getPaddingBits() {
        return this.paddingBits;
    }
}
