/*
 * Encodes one command as 14 hex characters: A5, the command byte, four little-endian parameter
 * bytes, then A5.
 */
package app.fullcolor.service;

import java.util.Locale;

public class FrameBuilder {
    public static String buildCommand(int command, int parameter) {
        // Code 9 with 300 (0x12C) gives "A5092C010000A5".
        return String.format(Locale.ENGLISH, "A5%02X%02X%02X%02X%02XA5", Integer.valueOf(command & 255),
                Integer.valueOf(parameter & 255), Integer.valueOf((parameter >> 8) & 255),
                Integer.valueOf((parameter >> 16) & 255), Integer.valueOf((parameter >> 24) & 255));
    }
}
