/*
 * Reads and writes typed values as XmlPull attributes with no namespace, and cleans strings of
 * characters that XML 1.0 cannot hold. The save overloads turn values into strings and share one
 * writer. The parse methods return 0, false or null when an attribute is missing or malformed.
 * trimIllegalXmlChar drops illegal characters, replaceIllegalXmlChar drops control characters and
 * escapes the rest, and resolveIllegalXmlChar turns those escapes back into characters.
 */
package com.fenvinor.applibs.common.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {

    /**
     * 序列化String字段
     *
     * @param xmlSerializer XML序列化
     * @param key           关键字
     * @param value         保存值
     */
    public static void save(XmlSerializer xmlSerializer, String key, String value) {
        // A null value writes no attribute; serializer errors, such as writing an attribute
        // outside a start tag, are printed and swallowed.
        try {
            if (value != null) {
                xmlSerializer.attribute(null, key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(XmlSerializer xmlSerializer, String key, boolean value) {
        save(xmlSerializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer xmlSerializer, String key, int value) {
        save(xmlSerializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer xmlSerializer, String key, long value) {
        save(xmlSerializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer xmlSerializer, String key, float value) {
        save(xmlSerializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer xmlSerializer, String key, double value) {
        save(xmlSerializer, key, String.valueOf(value));
    }

    public static String parseString(XmlPullParser xpp, String key) {
        // Returns null when the attribute is absent.
        return xpp.getAttributeValue(null, key);
    }

    public static boolean parseBoolean(XmlPullParser xpp, String key) {
        String value = xpp.getAttributeValue(null, key);
        // Absent gives false; otherwise only "true", in any letter case, gives true.
        return value != null && Boolean.parseBoolean(value);
    }

    public static int parseInt(XmlPullParser xpp, String key) {
        int result = 0;
        try {
            // A missing attribute passes null and throws; like bad text, that is caught and leaves
            // 0, so 0 cannot be told apart from failure.
            result = Integer.parseInt(xpp.getAttributeValue(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLong(XmlPullParser xpp, String key) {
        long result = 0;
        try {
            // Same rule as parseInt: missing or malformed gives 0.
            result = Long.parseLong(xpp.getAttributeValue(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static float parseFloat(XmlPullParser xpp, String key) {
        float result = 0;
        try {
            // Missing or malformed gives 0.
            result = Float.parseFloat(xpp.getAttributeValue(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double parseDouble(XmlPullParser xpp, String key) {
        double result = 0;
        try {
            // Missing or malformed gives 0.
            result = Double.parseDouble(xpp.getAttributeValue(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 去除字符串中无法在xml中保存的控制字符，
     * 代理区字符及0xfffe、0xffff前面加上#，后面加上#$,eg 0xd800 will be change to "#d800#$"
     * @param text source string
     * @return result string
     */
    public static String replaceIllegalXmlChar(String text) {
        StringBuilder result = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Tab, line feed and carriage return are kept; every other character below 0x20 is
                // dropped without a marker.
                if (c < 0x09
                    || c == 0x0b
                    || c == 0x0c
                    || (c > 0x0d && c < 0x20)) {
                    continue;
                }
                // Every escaped value lies in d800 to dfff, fffe or ffff, so it always has four
                // lowercase hex digits and the escape is always seven characters, e.g. 0xfffe
                // becomes "#fffe#$"; resolveIllegalXmlChar depends on that fixed width.
                if ((c > 0xd7ff && c < 0xe000)
                    || c == 0xfffe
                    || c == 0xffff) {
                    result.append("#").append(Integer.toHexString(c)).append("#$");
                } else {
                    result.append(c);
                }
            }
        }
        return result.toString();
    }

    public static String resolveIllegalXmlChar(String text) {
        // Null or empty input gives null, not "".
        if (text == null || text.length() == 0) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '#' needs six more characters after it to start an escape; otherwise it is copied
            // as is.
            if (c != '#' || i + 6 >= text.length()) {
                result.append(c);
                continue;
            }
            if (text.charAt(i + 5) != '#' || text.charAt(i + 6) != '$') {
                result.append(c);
                continue;
            }
            // Takes the four characters between the two markers, e.g. "a#d800#$" at i = 1 gives
            // "d800".
            String value = text.substring(i + 1, i + 5);
            if (!isHexChar(value)) {
                result.append(c);
                continue;
            }
            // Appends the decoded char, then skips the six escape characters; the loop's i++ moves
            // past '$'.
            result.append((char) Integer.valueOf(value, 16).intValue());
            i = i + 6;
        }

        return result.toString();
    }

    /**
     * 判断string是否全部由hex字符组成
     *
     * @param text source string
     */
    public static boolean isHexChar(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isHexChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isHexChar(char c) {
        // Only lowercase a to f count, which matches the lowercase output of Integer.toHexString
        // in replaceIllegalXmlChar.
        if (c >= '0' && c <= '9') {
            return true;
        } else if (c >= 'a' && c <= 'f') {
            return true;
        }
        return false;
    }

    /**
     * 去除字符串中无法在xml中保存的字符
     *
     * @param text source string
     * @return result string
     */
    public static String trimIllegalXmlChar(String text) {
        StringBuilder result = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Uses the same set as replaceIllegalXmlChar, but surrogates, 0xfffe and 0xffff
                // are dropped here instead of escaped, so a supplementary character loses both
                // halves.
                if (c < 0x09
                    || c == 0x0b
                    || c == 0x0c
                    || (c > 0x0d && c < 0x20)
                    || (c > 0xd7ff && c < 0xe000)
                    || c == 0xfffe
                    || c == 0xffff) {
                } else {
                    result.append(c);
                }
            }
        }
        return result.toString();
    }
}
