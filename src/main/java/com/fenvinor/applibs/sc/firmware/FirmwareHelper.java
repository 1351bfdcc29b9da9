/*
 * Static helpers for firmware handling. They read a local firmware file fully into memory, turn
 * parsed XML documents into FirmwareVersion and FirmwareInfo lists, and convert loose version
 * strings into a numeric code or a uniform display name. The two XML loaders expect different
 * layouts. One treats each direct child element of the root as a version. The other reads Item
 * elements, each holding nested version elements. Both version converters split on the first two
 * dot-separated parts and share trimBeforeNumber and trimAfterNumber to drop letters around the
 * digits.
 */
package com.fenvinor.applibs.sc.firmware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FirmwareHelper {

    /**
     * 读取本地固件文件的全部内容
     */
    public static byte[] loadFirmware(String filePath) {
        // Returns null on any read error; the whole file is held in memory at once.
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            // Reads 1024-byte chunks until read returns -1, writing only n bytes because the last
            // chunk is usually short.
            for (int n; (n = is.read(bytes)) != -1; ) {
                baos.write(bytes, 0, n);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the stream is released on both the success and the
            // error path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Each direct child element of the root becomes one FirmwareVersion, and its tag name is used
     * as the version id.
     */
    public static List<FirmwareVersion> loadVersions(Document document) {
        List<FirmwareVersion> result = new ArrayList<>();
        Node node = document.getDocumentElement();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node nodei = nodes.item(i);
            // Child nodes also include text and whitespace between elements; only elements are
            // kept.
            if (nodei instanceof Element) {
                Element ele = (Element) nodes.item(i);
                String versionId = ele.getTagName();
                String versionName = ele.getAttribute("version");
                String versionCommon = ele.getAttribute("common");
                FirmwareVersion versionInfo = new FirmwareVersion();
                // Only the exact text "true" sets common; a missing attribute reads as an empty
                // string and gives false.
                versionInfo.setCommon("true".equals(versionCommon));
                versionInfo.setVersionId(versionId);
                versionInfo.setVersionName(versionName);
                // getElementsByTagName searches all descendants; logs in languages other than "ch"
                // and "en" are ignored, and a repeated language keeps the last one.
                NodeList logNodes = ele.getElementsByTagName("UpdateLog");
                for (int j = 0; j < logNodes.getLength(); j++) {
                    Element logEle = (Element) logNodes.item(j);
                    String lang = logEle.getAttribute("lang");
                    if ("ch".equals(lang)) {
                        versionInfo.setUpdateLog(logEle.getTextContent());
                    } else if ("en".equals(lang)) {
                        versionInfo.setUpdateLogEn(logEle.getTextContent());
                    }
                }
                result.add(versionInfo);
            }
        }
        return result;
    }

    /**
     * Every Item element under the root supplies a model id and name, and each version element
     * inside it yields one FirmwareInfo; filePath and downloadState are left unset.
     */
    public static List<FirmwareInfo> loadFirmwares(Document document) {
        List<FirmwareInfo> result = new ArrayList<>();
        Element ele = document.getDocumentElement();
        NodeList itemNodes = ele.getElementsByTagName("Item");
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Element itemEle = (Element) itemNodes.item(i);
            String modelStr = itemEle.getAttribute("id");
            // A missing or non-numeric id makes parseInt throw NumberFormatException, which is not
            // caught here and ends the whole parse.
            int modelId = Integer.parseInt(modelStr);
            String modelName = itemEle.getAttribute("name");
            NodeList versions = itemEle.getElementsByTagName("version");
            for (int j = 0; j < versions.getLength(); j++) {
                Element versionItem = (Element) versions.item(j);
                String versionName = versionItem.getAttribute("num");
                String fileName = versionItem.getAttribute("FileName");
                String fileMD5 = versionItem.getAttribute("FileMD5");
                // The version element's text, not an attribute, becomes the version id.
                String versionId = versionItem.getTextContent();
                FirmwareInfo firmwareInfo = new FirmwareInfo();
                firmwareInfo.setModelId(modelId);
                firmwareInfo.setModelName(modelName);
                firmwareInfo.setVersionName(versionName);
                firmwareInfo.setVersionId(versionId);
                firmwareInfo.setFileName(fileName);
                firmwareInfo.setFileMd5(fileMD5);
                result.add(firmwareInfo);
            }
        }
        return result;
    }

    /**
     * Packs the major number into the high byte and the minor into the low byte. For "V1.05", the
     * parts "V1" and "05" give 1 and 5, so (1 << 8) | 5 = 261; null or empty gives 0, and parts
     * after the second dot are ignored.
     */
    public static int parseVersionCode(String displayName) {
        if (displayName == null || displayName.length() == 0) {
            return 0;
        }
        String[] versions = displayName.split("[.]");
        int firstCode = 0;
        int secondCode = 0;
        try {
            if (versions.length > 0) {
                firstCode = Integer.parseInt(trimBeforeNumber(versions[0]));
            }
            if (versions.length > 1) {
                secondCode = Integer.parseInt(trimAfterNumber(versions[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each part is masked to 8 bits, so 256 wraps to 0 and the code stays in 0..65535.
        return (firstCode & 0xff) << 8 | (secondCode & 0xff);
    }

    /**
     * Parses the same way as parseVersionCode and pads the minor to two digits: "1.5" gives
     * "V1.05" and "v2.10beta" gives "V2.10"; null or empty gives "--".
     */
    public static String getDisplayVersionName(String displayName) {
        if (displayName == null || displayName.length() == 0) {
            return "--";
        }
        String[] versions = displayName.split("[.]");
        int firstCode = 0;
        int secondCode = 0;
        try {
            if (versions.length > 0) {
                firstCode = Integer.parseInt(trimBeforeNumber(versions[0]));
            }
            if (versions.length > 1) {
                secondCode = Integer.parseInt(trimAfterNumber(versions[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Locale.US keeps the formatted digits ASCII on any device locale.
        return String.format(Locale.US, "V%d.%02d", firstCode, secondCode);
    }

    /**
     * Drops leading non-digits; with no digit at all, start stays 0, the string is returned whole,
     * and the caller's parseInt fails.
     */
    private static String trimBeforeNumber(final String orig) {
        int start = 0;
        for (int i = 0; i < orig.length(); i++) {
            if (isNumber(orig.charAt(i))) {
                start = i;
                break;
            }
        }
        return orig.substring(start);
    }

    /**
     * Keeps only the leading digits; if the first character is not a digit the result is empty and
     * parseInt fails.
     */
    private static String trimAfterNumber(final String orig) {
        int end = orig.length();
        for (int i = 0; i < orig.length(); i++) {
            if (!isNumber(orig.charAt(i))) {
                end = i;
                break;
            }
        }
        return orig.substring(0, end);
    }

    /**
     * Accepts only ASCII 0 to 9, unlike Character.isDigit, which also matches other scripts'
     * digits.
     */
    private static boolean isNumber(char c) {
        return c == '0'
                || c == '1'
                || c == '2'
                || c == '3'
                || c == '4'
                || c == '5'
                || c == '6'
                || c == '7'
                || c == '8'
                || c == '9';
    }

    private FirmwareHelper() {
    }
}
