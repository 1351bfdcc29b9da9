/*
 * Static helpers that decode device fields: a version string packed into one int, plus an IPv4
 * address, a MAC address, a fixed-width name and NUL-terminated text. The buffer readers consume
 * their field from the caller's ByteBuffer at its current position, so they must be called in the
 * order the fields are laid out.
 */
package app.cardconfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class DeviceInfoUtil {

    /**
     * 固件版本号字符串转数字，如 "V4.21"
     * 结果为 (主版本 << 16) | (次版本 << 8) | 修订号
     */
    public static int parseVersion(String version) {
        if (version == null)
            return 0;

        int major = 0, minor = 0, patch = 0;
        try {
            String versionStr = version.toUpperCase();
            // Text before the first V is dropped; with no V, indexOf gives -1 and the whole string
            // is used.
            int startIndex = versionStr.indexOf("V");
            versionStr = versionStr.substring(startIndex + 1);
            String subVerStr;
            int minorStartIndex = versionStr.indexOf(".");
            major = Integer.parseInt(versionStr.substring(0, minorStartIndex));
            if (minorStartIndex < versionStr.length()) {
                subVerStr = versionStr.substring(minorStartIndex + 1);
                int patchStartIndex = subVerStr.indexOf(".");
                // Minor ends at the next dot, else a space, else the string end, so "V4.21 beta"
                // gives minor 21 and no patch.
                if (patchStartIndex == -1)
                    patchStartIndex = subVerStr.indexOf(" ");
                if (patchStartIndex == -1)
                    patchStartIndex = subVerStr.length();
                minor = Integer.parseInt(subVerStr.substring(0, patchStartIndex));
                if (patchStartIndex < subVerStr.length()) {
                    subVerStr = subVerStr.substring(patchStartIndex + 1);
                    patchStartIndex = subVerStr.indexOf(".");
                    if (patchStartIndex== -1)
                        patchStartIndex= subVerStr.indexOf(" ");
                    if (patchStartIndex == -1)
                        patchStartIndex = subVerStr.length();
                    patch = Integer.parseInt(subVerStr.substring(0, patchStartIndex));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each part is masked to 8 bits, so "V4.21" packs to 0x041500. A parse error is caught and
        // logged, and the parts read so far are kept, so "V4" (no dot) yields 0.
        int result = 0;
        result |= (major & 0xFF) << 16;
        result |= (minor & 0xFF) << 8;
        result |= (patch & 0xFF);

        return result;
    }

    public static String readIpAddress(ByteBuffer buffer) {
        String address = "";
        for (int i = 0; i < 4; i++) {
            address = String.format(i < 3 ? ".%d" : "%d", buffer.get() & 0xFF) + address;
        }
        return address;
    }

    /**
     * Needs 8 bytes: six are formatted as colon-separated hex, then two more are consumed and
     * discarded. With fewer than 8 remaining it returns an all-zero address without moving the
     * buffer.
     */
    public static String readMacAddress(ByteBuffer buffer) {
        if (buffer.remaining() < 8) {
            return "00:00:00:00:00:00";
        }

        String mac = "";
        for (int i = 0; i < 6; i++) {
            if (i == 5) {
                mac += String.format("%02X", (buffer.get() & 0xFF));
            } else {
                mac += String.format("%02X:", (buffer.get() & 0xFF));
            }
        }
        buffer.getShort();
        return mac;
    }


    /**
     * Switches the caller's buffer to little-endian and always consumes 36 UTF-16 chars (72
     * bytes), keeping only those before the first NUL.
     */
    public static String readName(ByteBuffer buffer) {
        StringBuilder builder = new StringBuilder();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        boolean eos = false;
        for (int i = 0; i < 36; i++) {
            char ch = buffer.getChar();
            if (ch == 0) {
                eos = true;
            }

            if (!eos) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * Decodes the bytes up to the first zero byte, or the whole array if there is none, using the
     * platform default charset.
     */
    public static String bytesToString(byte[] buffer) {
        int length = buffer.length;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == '\0') {
                length = i;
                break;
            }
        }

        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return new String(bytes, Charset.defaultCharset());
    }

}
