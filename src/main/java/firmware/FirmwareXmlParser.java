/*
 * Static helpers for firmware catalogue data: reading a file into bytes, turning already parsed
 * DOM Documents into Firmware and FirmwareVersion objects, and formatting or encoding dotted
 * version strings. One parse method expects Item elements with nested version children. The other
 * expects a root whose direct element children each describe one version. formatVersion and
 * versionToCode parse the leading dot-separated parts the same way, using dropLeadingNonDigits on
 * the first part and takeLeadingDigits on the rest. A part that fails to parse, and every part
 * after it, is left at zero.
 */
package firmware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FirmwareXmlParser {

    /**
     * Example: "v1.2.3" splits into "v1", "2" and "3", giving major 1, minor 2, patch 3 and the
     * result "V1.02.03"; "1.5" has patch 0 and becomes "V1.05". Null or empty input gives "--".
     */
    public static String formatVersion(String version) {
        if (version == null || version.length() == 0) {
            return "--";
        }

        // The dot sits in a character class because split takes a regular expression, where a bare
        // dot would match every character.
        String[] split = version.split("[.]");

        int major = 0;
        int minor = 0;
        int patch = 0;

        try {
            if (split.length > 0) {
                // A prefix such as "V" is dropped, but trailing characters are kept, so "1a" makes
                // parseInt throw and leaves major, minor and patch at 0.
                major = Integer.parseInt(dropLeadingNonDigits(split[0]));
            }

            if (split.length > 1) {
                // Only the leading digits count, so "2-beta" yields 2; a part that starts with a
                // non-digit gives "", parseInt throws, and minor and patch stay 0.
                minor = Integer.parseInt(takeLeadingDigits(split[1].trim()));
            }

            if (split.length > 2) {
                patch = Integer.parseInt(takeLeadingDigits(split[2].trim()));
            }

        } catch (Exception e) {
            // Values parsed before the failure are kept, and the string is still formatted.
            e.printStackTrace();
        }
        // A zero patch is left out, so "1.2.0" and "1.2" both print "V1.02".
        if (patch != 0) {
            return String.format(Locale.US, "V%d.%02d.%02d", major, minor, patch);
        } else {
            return String.format(Locale.US, "V%d.%02d", major, minor);
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks. Returns null if the file can't be opened or read.
     * The stream is closed in either case.
     */
    public static byte[] readFileBytes(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, and only the first len bytes of the buffer are valid
            // on each pass.
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds one Firmware for each version element under each Item and copies the Item's id and
     * name into each. Example: an Item with id "5" and two version children yields two Firmware
     * objects with modelId 5.
     */
    public static List<Firmware> parseFirmwareItems(Document document) {
        List<Firmware> firmwares = new ArrayList<>();
        Element rootElement = document.getDocumentElement();
        // getElementsByTagName searches all descendants of the root, not only its direct children.
        NodeList itemElements = rootElement.getElementsByTagName("Item");

        for (int i = 0; i < itemElements.getLength(); i++) {
            Element itemElement = (Element) itemElements.item(i);
            // A missing id attribute reads as "", and that or any other non-numeric id makes
            // parseInt throw a NumberFormatException that propagates out of this method.
            int modelId = Integer.parseInt(itemElement.getAttribute("id"));
            String modelName = itemElement.getAttribute("name");
            NodeList versions = itemElement.getElementsByTagName("version");
            for (int j = 0; j < versions.getLength(); j++) {
                Element versionElement = (Element) versions.item(j);
                // Only the exact value "true" skips a version; any other value, or no attribute,
                // keeps it.
                if (versionElement.hasAttribute("delete") && versionElement.getAttribute("delete").equals("true")) {
                    continue;
                }
                String versionName = versionElement.getAttribute("num");
                String fileName = versionElement.getAttribute("FileName");
                String fileMd5 = versionElement.getAttribute("FileMD5");
                // The version id is the element's text content, while the display name comes from
                // the num attribute.
                String versionId = versionElement.getTextContent();

                // filePath, downloadState and id keep their defaults; upsertFirmware later copies
                // in a stored id when one exists.
                Firmware firmware = new Firmware();
                firmware.setModelId(modelId);
                firmware.setModelName(modelName);
                firmware.setVersionName(versionName);
                firmware.setVersionId(versionId);
                firmware.setFileName(fileName);
                firmware.setFileMd5(fileMd5);
                firmwares.add(firmware);
            }
        }
        return firmwares;
    }

    /**
     * Builds one FirmwareVersion for each direct element child of the root and uses the child's
     * tag name as the version id.
     */
    public static List<FirmwareVersion> parseFirmwareVersions(Document document) {
        List<FirmwareVersion> versions = new ArrayList<>();
        Element rootElement = document.getDocumentElement();
        NodeList versionElements = rootElement.getChildNodes();

        for (int i = 0; i < versionElements.getLength(); i++) {
            // Text and comment nodes between the elements, such as whitespace, are skipped.
            if (!(versionElements.item(i) instanceof Element)) {
                continue;
            }
            Element versionElement = (Element) versionElements.item(i);

            String versionId = versionElement.getTagName();
            String versionName = versionElement.getAttribute("version");
            String commom = versionElement.getAttribute("common");

            FirmwareVersion scFirmwareVersion = new FirmwareVersion();
            // Only the exact string "true" sets common; a missing attribute reads as "" and gives
            // false.
            scFirmwareVersion.setCommon("true".equals(commom));
            scFirmwareVersion.setVersionId(versionId);
            scFirmwareVersion.setVersionName(versionName);

            // UpdateLog elements are matched at any depth, and when the same language appears
            // twice the later element wins.
            NodeList updateLogElements = versionElement.getElementsByTagName("UpdateLog");
            for (int j = 0; j < updateLogElements.getLength(); j++) {
                Element updateLogElement = (Element) updateLogElements.item(j);
                String lang = updateLogElement.getAttribute("lang");

                // Languages other than "ch" and "en" are ignored.
                if ("ch".equals(lang)) {
                    String updateLog = updateLogElement.getTextContent();
                    scFirmwareVersion.setUpdateLog(updateLog);
                } else if ("en".equals(lang)) {
                    String updateLog = updateLogElement.getTextContent();
                    scFirmwareVersion.setUpdateLogEn(updateLog);
                }
            }
            versions.add(scFirmwareVersion);
        }
        return versions;
    }

    /**
     * Packs the major number into the high byte and the minor number into the low byte, ignoring
     * any patch part. Example: "V1.2" gives 1 << 8 | 2 = 258, and null or empty input gives 0.
     */
    public static int versionToCode(String version) {
        if (version == null || version.length() == 0) {
            return 0;
        }

        String[] split = version.split("[.]");

        // Each part is masked to 8 bits before packing, so values above 255 wrap: a minor of 300
        // contributes 300 & 0xFF = 44.
        int major = 0;
        int minor = 0;

        try {
            if (split.length > 0) {
                major = Integer.parseInt(dropLeadingNonDigits(split[0]));
            }

            if (split.length > 1) {
                // Unlike formatVersion, this part is not trimmed, so "1. 2" yields "", parseInt
                // throws and minor stays 0.
                minor = Integer.parseInt(takeLeadingDigits(split[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // major in the high byte, minor in the low byte
        return (major & 0xFF) << 8 | (minor & 0xFF);
    }

    /**
     * Returns the prefix up to the first non-digit: "12rc" gives "12", an all-digit string comes
     * back whole, and a string that starts with a non-digit gives "".
     */
    private static String takeLeadingDigits(String input) {
        int index = input.length();
        for (int i = 0; i < input.length(); i++) {
            if (!isDigit(input.charAt(i))) {
                index = i;
                break;
            }
        }
        return input.substring(0, index);
    }

    /**
     * Drops everything before the first digit, so "V3" gives "3". With no digit at all, index
     * stays 0 and the input comes back unchanged, so "abc" gives "abc".
     */
    private static String dropLeadingNonDigits(String input) {
        int index = 0;
        for (int i = 0; i < input.length(); i++) {
            if (isDigit(input.charAt(i))) {
                index = i;
                break;
            }
        }
        return input.substring(index);
    }

    /**
     * Accepts only ASCII 0 to 9, unlike Character.isDigit, which also accepts other Unicode
     * digits.
     */
    private static boolean isDigit(char c) {
        return c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9';
    }
}
