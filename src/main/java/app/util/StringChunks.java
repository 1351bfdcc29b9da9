package app.util;

import java.util.ArrayList;
import java.util.List;

public class StringChunks {

    /*
    Split the provided string into pieces of 'chunkLength' characters.
     */
    public static List<String> splitIntoChunks(String content, int chunkLength) {

        // chunkLength must be positive, because zero throws ArithmeticException. Empty content
        // gives an empty list.
        int division = content.length() / chunkLength;

        int remainder = content.length() % chunkLength;

        // Ceiling division: length 10 and chunkLength 3 give 4 chunks, the last holding 1 character.
        int numberArrays = (remainder == 0) ? division : division + 1;

        return splitChunks(content, chunkLength, numberArrays);
    }

    private static List<String> splitChunks(String content, int chunkLength, int expectedArrays) {
        List<String> chunks = new ArrayList<String>();
        for (int i = 0; i < expectedArrays; i++) {
            chunks.add(safeSubstring(content, i * chunkLength, (i + 1) * chunkLength));
        }

        return chunks;
    }

    public static int parseIntOrZero(String text) {
        if (text == null) return 0;
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            // Any parse failure, including non-digits and overflow, reads as 0.
            return 0;
        }
    }

    private static String safeSubstring(String content, int startPos, int endPos) {
        // Only the last chunk can run past the end, so it is cut short.
        if (startPos > content.length()) {
            return "";
        }
        else if (endPos > content.length()) {
            return content.substring(startPos);
        }
        else {
            return content.substring(startPos, endPos);
        }
    }
}
