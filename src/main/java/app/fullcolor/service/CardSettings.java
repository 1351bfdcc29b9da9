/*
 * Holds one card's configuration as numeric command codes. Each code is mirrored in a typed field
 * and in valueMap, under a two-hex-digit key with a little-endian value of eight hex digits.
 * parseResponse fills it from a string of 14-character records framed by A5, and setParam records
 * each value. toCommandString serializes every map entry plus gray data and a freshly built gray
 * table into one hex block, re-reading the values through getParam. findMaxBrightness searches for
 * the highest brightness whose refresh rate, derived from clock, width, height, gray depth and
 * blank pixels, stays high enough. Typed setters change only fields, so a code is emitted only
 * after setParam or setGamma has stored it once.
 */
package app.fullcolor.service;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.StringChunks;

public class CardSettings implements Serializable {
    /**
     * Indexed by clockIndex, so that index must stay between 0 and 15 or calcGrayPeriod throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] CLCOK_OPTIONS = {32, 40, 48, 56, 64, 72, 80, 88, 96, 104, 120, 128, 160, 200, 248, 320};
    /**
     * Written only by setParam and setGamma; its keys decide which codes toCommandString emits.
     */
    private final Map<String, String> valueMap = new HashMap();
    private List<String> grayData = new ArrayList();
    /**
     * Replaced on every toCommandString call, so entries appended by parseResponse are not the
     * ones serialized.
     */
    private List<String> grayTable = new ArrayList();
    private int blankPixels;
    private int brightness;
    private int clockIndex;
    private boolean doubleScan;
    private boolean fastMode;
    private double gamma;
    private int grayScale;
    private int lineCount;
    private int pixelMode;
    private boolean reversed;
    private int rowCount;
    private int scanDepth;
    private int scanMode;

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Feeds calcRefreshRate the current clock, geometry and gray depth. A brightness of 0 falls
     * back to the stored one, and the on-time passed on is that brightness multiplied by the clock
     * frequency.
     */
    private int calcGrayPeriod(int brightness) {
        int clockIndex = getClockIndex();
        int frequency = CLCOK_OPTIONS[clockIndex];
        // Codes 3, 14 and 4 have no typed field, so these values come from valueMap and are 0
        // until stored. Width keeps its low 16 bits and height its low 8.
        int width = getParam(3) & 65535;
        int height = getParam(14) & 255;
        int channelMask = getParam(4);
        int level = getGrayLevel() + 1;
        if (brightness == 0) {
            brightness = getBrightness();
        }
        return calcRefreshRate(frequency, width, height, channelMask, level, frequency * brightness,
                getBlankPixels());
    }

    // Sums the display time of every gray bit (each bit doubles the on-time) and converts it to a rate.
    private static int calcRefreshRate(int frequency, int width, int height, int channelMask, int bitCount,
                                int brightness, int blankPixels) {
        // A channel mask of 0 counts as 1, so neither division divides by zero. With frequency 32,
        // width and height 1, no blank pixels and two bits, the bits add 32+1000 and 64+1000. That
        // gives a total of 2096 and a rate of 1e9/2096, about 477099.
        int divisor = channelMask == 0 ? 1 : channelMask;
        int frameCycle = (frequency * width) * height / divisor;
        int delay = (blankPixels * 8) + 1000;
        int total = 0;
        for (int bit = 1; bit <= bitCount; bit++) {
            total += brightness > frameCycle ? brightness + delay : frameCycle + delay;
            brightness <<= 1;
        }
        // Keeps the float division finite when the loop adds nothing, as with a bit count of 0 or
        // less.
        if (total == 0) {
            total = 1;
        }
        return (int) ((1.0E9f / ((float) total)) / ((float) divisor));
    }

    private String toHexWordString(int value) {
        // Low byte first: 0x0102 becomes "0201".
        return String.format(Locale.ENGLISH, "%02X%02X", new Object[]{Integer.valueOf(value & 255), Integer.valueOf((value >> 8) & 255)});
    }

    private String toHexDWordString(int value) {
        // Little-endian byte order, matching FrameBuilder's parameter bytes: 0x12345678 becomes
        // "78563412".
        return String.format(Locale.ENGLISH, "%02X%02X%02X%02X", new Object[]{Integer.valueOf(value & 255), Integer.valueOf((value >> 8) & 255), Integer.valueOf((value >> 16) & 255), Integer.valueOf((value >> 24) & 255)});
    }

    private int packWord(int high, int low) {
        // Places high in the upper 16 bits and low in the lower 16, truncating each to 16 bits.
        return (high & 65535) << 16 | (low & 65535);
    }

    /**
     * Each entry pairs an input level (upper word) with its output level (lower word). Level 0
     * gives two identity entries and level 1 gives four. Higher levels give 2^(level+1) entries on
     * a curve with exponent 1/gamma.
     */
    private List<String> buildGrayTable(int level, double gamma) {
        int count = grayLevelCount(level);
        List<String> table = new ArrayList();
        int i;
        if (count == 0) {
            table.add(toHexDWordString(packWord(0, 0)));
            table.add(toHexDWordString(packWord(1, 1)));
        } else if (count == 4) {
            table.add(toHexDWordString(packWord(0, 0)));
            table.add(toHexDWordString(packWord(1, 1)));
            table.add(toHexDWordString(packWord(2, 2)));
            table.add(toHexDWordString(packWord(3, 3)));
        } else {
            double power = 1.0d / gamma;
            int max = count - 1;
            for (i = 0; i < count; i++) {
                // With level 2 (8 entries, max 7) and gamma 2.0, i = 2 maps to (2/7)^0.5*7 = 3.74.
                // That is truncated to 3 and stored as packWord(2, 3) = "03000200".
                table.add(toHexDWordString(packWord(i, (int) (Math.pow(((double) i) / (1.0d * ((double) max)), power) * ((double) max)))));
            }
        }
        return table;
    }

    private int grayLevelCount(int value) {
        return value == 0 ? 0 : (int) Math.pow(2.0d, value + 1);
    }

    private int parseHexValue(String hex) {
        // Reverses toHexDWordString: the first four two-character pieces are bytes, least
        // significant first, so "78563412" yields 0x12345678. Fewer than four pieces give 0, and
        // non-hex text throws NumberFormatException.
        List<String> chunks = StringChunks.splitIntoChunks(hex, 2);
        if (chunks.size() < 4) {
            return 0;
        }
        return (((Integer.valueOf(chunks.get(0), 16).intValue() & 255) | ((Integer.valueOf(chunks.get(1), 16).intValue() & 255) << 8)) | ((Integer.valueOf(chunks.get(2), 16).intValue() & 255) << 16)) | ((Integer.valueOf(chunks.get(3), 16).intValue() & 255) << 24);
    }

    // Binary search for the highest brightness whose gray period stays at or above 100.
    public int findMaxBrightness() {
        int count;
        // The search relies on calcGrayPeriod falling as brightness rises and starts at mid 500.
        // It returns 0 when even brightness 1 falls below 100, and 1000 when the top of the range
        // passes.
        int left = 1;
        int right = 1000;
        int mid = (1 + 1000) / 2;
        while (true) {
            if (calcGrayPeriod(mid) < 100) {
                if (mid == 1) {
                    return 0;
                }
                right = mid - 1;
                // Once the window shrinks to one value, that value is tested directly, and either
                // it or the value just below it is returned.
                if (right == left) {
                    count = calcGrayPeriod(left) >= 100 ? 1 : 0;
                    return count != 0 ? left : left - 1;
                }
            } else if (mid == 1000) {
                return 1000;
            } else {
                left = mid + 1;
                if (right == left) {
                    count = calcGrayPeriod(left) < 100 ? 1 : 0;
                    return count != 0 ? left - 1 : left;
                }
            }
            // right has dropped below left, which happens only when right equals the last midpoint
            // that passed, so right is returned.
            if (right < left) {
                return right;
            }
            mid = (left + right) / 2;
        }
    }

    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Updates the typed field for known codes and always stores the value in valueMap, so any
     * code, known or not, is later emitted by toCommandString. Code 255 stores gamma as 1 +
     * parameter/10, so 12 gives 2.2. Code 12 sets no field here.
     */
    public void setParam(int command, int parameter) {
        if (command == 40) {
            this.clockIndex = parameter;
        } else if (command == 18) {
            this.grayScale = parameter;
        } else if (command == 11) {
            this.scanMode = parameter;
        } else if (command == 5) {
            this.lineCount = parameter;
        } else if (command == 9) {
            this.brightness = parameter;
        } else if (command == 26) {
            this.reversed = parameter == 1;
        } else if (command == 27) {
            this.doubleScan = parameter == 1;
        } else if (command == 7) {
            this.pixelMode = parameter;
        } else if (command == 6) {
            this.scanDepth = parameter;
        } else if (command == 73) {
            this.rowCount = parameter;
        } else if (command == 74) {
            this.blankPixels = parameter;
        } else if (command == 70) {
            this.fastMode = parameter == 1;
        } else if (command == 255) {
            this.gamma = 1.0d + (((double) parameter) / 10.0d);
        }
        this.valueMap.put(String.format("%02X", new Object[]{Integer.valueOf(command)}), toHexDWordString(parameter));
    }

    public int getParam(int command) {
        // Codes 40 and 12 both read clockIndex. Codes without a typed field, such as 3, 4, 14 and
        // 255, are decoded from valueMap, and a code never stored returns 0.
        if (!(command == 40 || command == 12)) {
            if (command == 18) {
                return this.grayScale;
            }
            if (command == 11) {
                return this.scanMode;
            }
            if (command == 5) {
                return this.lineCount;
            }
            if (command == 9) {
                return this.brightness;
            }
            if (command == 26) {
                return this.reversed ? 1 : 0;
            }
            if (command == 27) {
                return this.doubleScan ? 1 : 0;
            }
            if (command == 7) {
                return this.pixelMode;
            }
            if (command == 6) {
                return this.scanDepth;
            }
            if (command == 73) {
                return this.rowCount;
            }
            if (command == 74) {
                return this.blankPixels;
            }
            if (command == 70) {
                return this.fastMode ? 1 : 0;
            }
            String hex = this.valueMap.get(String.format("%02X", new Object[]{Integer.valueOf(command)}));
            if (hex != null) {
                return parseHexValue(hex);
            }
            return 0;
        }
        return this.clockIndex;
    }

    public int getBlankPixels() {
        return this.blankPixels;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public int getClockIndex() {
        return this.clockIndex;
    }

    public int getScanDepth() {
        return this.scanDepth;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public int getScanMode() {
        return this.scanMode;
    }

    public void setBlankPixels(int blankPixels) {
        this.blankPixels = blankPixels;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setClockIndex(int clockIndex) {
        this.clockIndex = clockIndex;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public void setScanDepth(int scanDepth) {
        this.scanDepth = scanDepth;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
        // Stores the inverse of setParam's code-255 encoding: gamma 2.2 rounds (2.2-1)*10 to 12
        // and keeps "0C000000" under key "FF".
        this.valueMap.put("FF", toHexDWordString((int) Math.round((gamma - 1.0d) * 10.0d)));
    }

    public double getGamma() {
        return this.gamma;
    }

    public String buildGrayCommands() {
        StringBuilder builder = new StringBuilder();
        // Builds a fresh table from grayScale and gamma instead of using the grayTable field.
        for (String table : buildGrayTable(this.grayScale, this.gamma)) {
            // Each entry becomes a 14-character record: A5, code 0x13 (19), the eight hex digits,
            // then A5. This is the same framing that parseResponse accepts.
            builder.append("A5");
            builder.append(String.format("%02X", new Object[]{Integer.valueOf(19)}));
            builder.append(table);
            builder.append("A5");
        }
        return builder.toString();
    }

    public void setGrayLevel(int grayLevel) {
        this.grayScale = grayLevel;
    }

    public int getGrayLevel() {
        return this.grayScale;
    }

    public void setPixelMode(int pixelMode) {
        this.pixelMode = pixelMode;
    }

    public int getPixelMode() {
        return this.pixelMode;
    }

    public boolean isFastMode() {
        return this.fastMode;
    }

    public boolean isDoubleScan() {
        return this.doubleScan;
    }

    public void setDoubleScan(boolean doubleScan) {
        this.doubleScan = doubleScan;
    }

    public void setGrayData(List<String> data) {
        // Keeps the caller's list itself, so later parseResponse calls append to that same list.
        this.grayData = data;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public String toCommandString() {
        // Rebuilding here means the serialized table always reflects the current grayScale and
        // gamma.
        this.grayTable = buildGrayTable(this.grayScale, this.gamma);
        int entryCount = (this.valueMap.size() + this.grayData.size()) + this.grayTable.size();
        StringBuilder builder = new StringBuilder();
        // The header is the fixed "6D48", then the entry count as a two-byte little-endian word,
        // then the body length as a four-byte word at eight bytes per entry. For example, 5
        // entries give "6D48" "0500" "28000000".
        builder.append("6D48");
        builder.append(toHexWordString(entryCount));
        builder.append(toHexDWordString(entryCount * 8));
        // HashMap iteration order is unspecified, so settings entries may come out in any order.
        // Values are taken from getParam, so typed setters called after setParam decide what is
        // written.
        for (Map.Entry<String, String> entry : this.valueMap.entrySet()) {
            int command = Integer.valueOf(entry.getKey(), 16).intValue();
            builder.append(toHexDWordString(command));
            builder.append(toHexDWordString(getParam(command)));
        }
        for (String data : this.grayData) {
            // Gray data entries are tagged with code 16 and gray table entries with 19, each
            // followed by its stored eight hex digits.
            builder.append(toHexDWordString(16));
            builder.append(data);
        }
        for (String table : this.grayTable) {
            builder.append(toHexDWordString(19));
            builder.append(table);
        }
        return builder.toString();
    }

    public void parseResponse(String response) {
        // Null or empty input is ignored. Otherwise the text is cut into 14-character pieces, and
        // only pieces starting and ending with A5 are decoded.
        if (!TextUtils.isEmpty(response)) {
            for (String chunk : StringChunks.splitIntoChunks(response, 14)) {
                if (chunk.startsWith("A5") && chunk.endsWith("A5")) {
                    String content = chunk.substring(2, chunk.length() - 2);
                    // Inside the frame, the first two hex digits are the code and the remaining
                    // eight the value. So "A5092C010000A5" sets code 9 (brightness) to 0x12C =
                    // 300.
                    String token = content.substring(0, 2);
                    String data = content.substring(2);
                    int command = Integer.valueOf(token, 16).intValue();
                    // Codes 16 and 19 append the raw text, so repeated responses add duplicate
                    // entries.
                    if (command == 16) {
                        this.grayData.add(data);
                    } else if (command == 19) {
                        this.grayTable.add(data);
                    } else {
                        setParam(command, parseHexValue(data));
                    }
                }
            }
        }
    }
}
