package app.util;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * XmlPull Helper
 */
public class XmlPullHelper {

    /**
     * get string attribute
     *
     * @param xpp  pullparser
     * @param attr attribute name
     * @return attribute
     */
    public static String getStringAttribute(XmlPullParser xpp, String attr) {
        String attribute = "";
        try {
            // getAttributeValue returns null for a missing attribute, so the "" default survives
            // only when this call throws.
            attribute = xpp.getAttributeValue(null, attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attribute;

    }

    /**
     * get boolean attribute
     *
     * @param xpp  pullparser
     * @param attr attribute name
     * @return attribute
     */
    public static boolean getBooleanAttribute(XmlPullParser xpp, String attr) {
        boolean attribute = false;
        // A missing attribute gives false, and so does any value other than a case-insensitive
        // "true".
        String value = xpp.getAttributeValue(null, attr);
        if (value != null)
            attribute = Boolean.parseBoolean(value);
        return attribute;

    }

    /**
     * get int attribute
     *
     * @param xpp  pullparser
     * @param attr attribute name
     * @return attribute
     */
    public static int getIntAttribute(XmlPullParser xpp, String attr) {
        int attribute = 0;
        try {
            // A missing attribute passes null to parseInt, which throws, so absent and malformed
            // values both give 0.
            return Integer.parseInt(xpp.getAttributeValue(null,
                    attr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attribute;

    }

    /**
     * get base64 string
     *
     * @param xpp  pullparser
     * @param attr attribute
     * @return base64 string
     */
    public static String getBase64Attribute(XmlPullParser xpp, String attr) {
        String base64Attribute = "";
        try {
            String attribute = xpp.getAttributeValue(null, attr);
            // A null or malformed value throws and leaves "", and the decoded bytes become text in
            // the platform default charset.
            base64Attribute = new String(Base64.decode(attribute, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Attribute;
    }

    /**
     * set base64 string
     *
     * @param serializer xml serializer
     * @param attr       attribute name
     * @param value      attribute value
     */
    public static void setBase64Attribute(XmlSerializer serializer, String attr,
                                          String value) {

        if (value != null) {
            try {
                // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, and
                // decoding with DEFAULT accepts that. A null value writes no attribute, which the
                // reader then turns into "".
                serializer.attribute(null, attr, Base64.encodeToString(
                        value.getBytes(), Base64.DEFAULT));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * set boolean attribute
     *
     * @param serializer xml serializer
     * @param attr       attribute name
     * @param value      boolean attribute
     */
    public static void setBooleanAttribute(XmlSerializer serializer,
                                           String attr, boolean value) {
        setStringAttribute(serializer, attr, String.valueOf(value));
    }

    /**
     * set int attribute
     *
     * @param serializer xml serializer
     * @param attr       attribute name
     * @param value      attribute int
     */
    public static void setIntAttribute(XmlSerializer serializer, String attr,
                                       int value) {

        setStringAttribute(serializer, attr, String.valueOf(value));
    }

    /**
     * set string attribute
     *
     * @param serializer xml serializer
     * @param attr       attribute name
     * @param value      attribute string
     */
    public static void setStringAttribute(XmlSerializer serializer,
                                          String attr, String value) {

        try {
            // A null value writes no attribute at all rather than an empty one.
            if (value != null) {
                serializer.attribute(null, attr, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove invalid xml characters
     *
     * @param in input string
     * @return stripped string
     */
    public static String removeInvalidXmlChars(String in) {
        StringBuilder out = new StringBuilder(); // Used to hold the output.
        char current; // Used to reference the current character.

        if (in == null) {
            return ("");
        } // null test.
        for (int i = 0; i < in.length(); i++) {
            current = in.charAt(i); // NOTE: No IndexOutOfBoundsException
            // caught here; it should not
            // happen.
            if ((current < 0x9) || (current == 0xB) || (current == 0xC)
                    || ((current > 0xD) && (current < 0x20))
                    || (current >= 0xD800 && current < 0xE000)
                    || (current == 0xFFFE) || (current == 0xFFFF)) {
                continue;
            } else {
                out.append(current);
            }

        }
        return (out.toString());
    }

    private static boolean isValidXmlChar(int codepoint) {
        // These are the XML 1.0 Char ranges. Callers here pass one char, so the range above 0xFFFF
        // is never reached.
        return ((codepoint >= 0x20 && codepoint <= 0xD7FF) || codepoint == 0x9 || codepoint == 0xA || codepoint == 0xD
                || (codepoint >= 0xE000 && codepoint <= 0xFFFD) || (codepoint >= 0x10000 && codepoint <= 0x10FFFF));
    }

    public static boolean isHexString(String s) {
        boolean ret = true;
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++) {
            if (!isHexChar(s.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static boolean isHexChar(char c) {
        // Only lowercase digits pass. That matches Integer.toHexString output, so encoded tokens
        // decode again.
        return ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'));
    }

    public static String encodeInvalidXmlChars(String in) {
        StringBuilder out = new StringBuilder(); // Used to hold the output.

        if (in == null) {
            return "";
        }

        for (int i = 0; i < in.length(); i++) {
            char current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
            if (isValidXmlChar(current)) {
                out.append(current);
            } else {
                // surrogates and non-characters are written as #hex#$, other invalid characters are dropped
                if ((current > 0xD7FF && current < 0xE000) || (current == 0xFFFE) || (current == 0xFFFF)) {
                    out.append("#");
                    out.append(Integer.toHexString(current));
                    out.append("#$");
                }
            }
        }
        return out.toString();
    }

    /**
     * Decodes invalid XML characters that were encoded as hex representations.
     * 
     * This method takes a string that may contain encoded invalid XML characters
     * (represented as #XXXX#$ where XXXX is a hex code) and converts them back
     * to their original character representation.
     *
     * @param in The input string that may contain encoded characters
     * @return The decoded string with original invalid XML characters restored
     */
    public static String decodeInvalidXmlChars(String in) {
        // Unlike the other helpers, null or empty input returns null, not "".
        if (in == null || in.length() == 0) {
            return null;
        }

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            char current = in.charAt(i);

            // A token is exactly seven chars: '#', four hex digits, '#', '$'. i + 6 < length keeps
            // every index read here in range. Any text of this shape is decoded, whether or not it
            // came from encodeInvalidXmlChars.
            if (current == '#' && i + 6 < in.length() && in.charAt(i + 5) == '#' && in.charAt(i + 6) == '$') {
                String hex = in.substring(i + 1, i + 5);
                // Check if hex is valid hex
                if (XmlPullHelper.isHexString(hex)) {
                    out.append((char) Integer.valueOf(hex, 16).intValue());
                    // Together with the loop's i++, this moves past all seven chars of the token.
                    i += 6;
                    continue;
                }
            }
            out.append(current);
        }
        return out.toString();
    }

}
