package app.util;

/**
 * Value conversions for the card protocol.
 */
public class ByteUtil {

    /**
     * A brightness level (percent) as the card takes it: 2..98.
     */
    public static int toDeviceLevel(int level) {
        return Math.max(2, Math.min(98, level));
    }
}
