package app.util;

import java.util.List;

/**
 * A small utility class for joining Array of byte into a single new array.
 *
 */
public final class ByteArrayJoiner {

    // Joins the arrays in list order.
    public static byte[] concatenate(final List<byte[]> list) {
        int i, location, result_len = 0;

        // The first pass sizes the result so it is allocated once. A null element throws, and an
        // empty list gives an empty array.
        for (i = 0; i < list.size(); ++i) {
            result_len += list.get(i).length;
        }

        final byte result[] = new byte[result_len];

        for (i = 0, location = 0; i < list.size(); ++i) {
            final byte[] b = list.get(i);
            System.arraycopy(b, 0, result, location, b.length);
            location += b.length;
        }

        return result;
	}
	
}
