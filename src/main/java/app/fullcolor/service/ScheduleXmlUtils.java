/*
 * Converts brightness (LightInfo) and screen on/off (ScreenOnOffInfo) schedules to and from the
 * XML files that older cards exchange, and holds the time helpers both directions share. Writers
 * build a DOM with the javax.xml parsers and pass it to writeDocument. Readers parse a file and
 * walk its child nodes by element name and attribute. Times live in memory as seconds of the day
 * and are written as HH:mm:ss after subtracting the default zone's raw offset; localTimeToSeconds
 * adds it back on read, so a read returns the written value modulo 86400. The file readers and
 * writers catch their own errors, print them, and return an empty object or nothing.
 */
package app.fullcolor.service;

import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ScheduleXmlUtils {
    /**
     * Writes the document to the file at path and closes it on every path. File and transform
     * errors are printed and swallowed, so the caller gets no signal that a write failed.
     */
    private static void writeDocument(Document document, String path) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path))) {
            DOMSource source = new DOMSource(document);
            StreamResult streamResult = new StreamResult(writer);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("encoding", "utf-8");
            transformer.transform(source, streamResult);
        } catch (IOException | TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one PortType element, named "One" for port 1 and "Two" for any other number. Its
     * first child, the bs_setting Attribute, names the mode, and the rest depends on that mode.
     * Sensor mode adds nothing more. Ploy mode adds a BrightSettingList of ListItems. Any other
     * mode, including null, adds the default brightness.
     */
    private static Element buildPortElement(Document document, LightInfo lightInfo, int port) {
        List<LightInfo.LightPloyItem> ploys = lightInfo.getPloys();
        int defaultValue = lightInfo.getDefaultValue();
        LightInfo.LightInfoMode mode = lightInfo.getMode();
        Element portElement = document.createElement("PortType");
        portElement.setAttribute("name", port == 1 ? "One" : "Two");
        Element settingElement = document.createElement("Attribute");
        settingElement.setAttribute("Name", "bs_setting");
        portElement.appendChild(settingElement);
        if (LightInfo.LightInfoMode.kSensor == mode) {
            settingElement.appendChild(document.createTextNode("bs_automatic"));
        } else if (LightInfo.LightInfoMode.kPloys == mode) {
            settingElement.appendChild(document.createTextNode("bs_custom"));
            Element listElement = document.createElement("List");
            portElement.appendChild(listElement);
            listElement.setAttribute("Name", "BrightSettingList");
            for (int index = 0; index < ploys.size(); index++) {
                Element itemElement = document.createElement("ListItem");
                listElement.appendChild(itemElement);
                LightInfo.LightPloyItem lightPloyItem = ploys.get(index);
                itemElement.setAttribute("Check", lightPloyItem.isEnable() ? "1" : "0");
                // When called from writeLightInfo, the ploys are already sorted and their ends
                // recomputed; both times go out as local HH:mm:ss.
                itemElement.setAttribute("StartTime", secondsToLocalString(lightPloyItem.getStart()));
                itemElement.setAttribute("EndTime", secondsToLocalString(lightPloyItem.getEnd()));
                // The percent is written as is, with no range check.
                itemElement.setAttribute("Brightness", String.valueOf(lightPloyItem.getPercent()));
            }
        } else {
            settingElement.appendChild(document.createTextNode("bs_default"));
            Element brightnessElement = document.createElement("Attribute");
            portElement.appendChild(brightnessElement);
            brightnessElement.setAttribute("Name", "bs_default_brightness");
            brightnessElement.appendChild(document.createTextNode(String.valueOf(defaultValue)));
        }
        return portElement;
    }

    // Sorts the items by start time and lets each one end just before the next one starts.
    private static void normalizePloys(LightInfo lightInfo) {
        List<LightInfo.LightPloyItem> ploys = lightInfo.getPloys();
        // Exchange sort: whenever an earlier slot holds a later start, the two items trade places.
        // Removing both, then inserting at first and then at second, puts them back at swapped
        // positions; since first < second, both indexes stay valid.
        for (int first = 0; first < ploys.size(); first++) {
            for (int second = first + 1; second < ploys.size(); second++) {
                LightInfo.LightPloyItem firstItem = ploys.get(first);
                LightInfo.LightPloyItem secondItem = ploys.get(second);
                if (firstItem.getStart() > secondItem.getStart()) {
                    ploys.remove(firstItem);
                    ploys.remove(secondItem);
                    ploys.add(first, secondItem);
                    ploys.add(second, firstItem);
                }
            }
        }
        for (int index = 0; index < ploys.size(); index++) {
            // The last item wraps to the first item's start. E.g. starts 3600, 28800 and 72000
            // give ends 28799, 71999 and 3599. A single item ends one second before its own start,
            // and a start of 0 yields -1, which formats as 23:59:59 under a zero offset.
            ploys.get(index).setEnd((index < ploys.size() + (-1) ? ploys.get(index + 1) : ploys.get(0)).getStart() - 1);
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone; 0 shows as 1970-01-01 00:00:00 only
     * where that zone is UTC.
     */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Wraps the seconds into one day first. Java's % keeps the dividend's sign, so negatives need
     * the +86400 step. E.g. -3600 becomes 82800 and prints 23:00:00, while 90061 becomes 3661 and
     * prints 01:01:01.
     */
    public static String formatTimeOfDay(int seconds) {
        int daySeconds = seconds % 86400;
        if (daySeconds < 0) {
            daySeconds += 86400;
        }
        int hours = daySeconds / 3600;
        int rest = daySeconds % 3600;
        int minutes = rest / 60;
        int secs = rest % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secs));
    }

    /**
     * Reads one PortType node. Each element child is first checked for a mode keyword in its text,
     * then handled as either the default-brightness Attribute or the brightness List. The mode
     * starts as kDefault and is stored only when the node has children; with none, the LightInfo
     * keeps its own initial mode.
     */
    private static LightInfo parseLightInfo(Node node) {
        LightInfo lightInfo = new LightInfo();
        NodeList childNodes = node.getChildNodes();
        LightInfo.LightInfoMode lightInfoMode = LightInfo.LightInfoMode.kDefault;
        if (childNodes != null && childNodes.getLength() > 0) {
            int index = 0;
            while (true) {
                if (index >= childNodes.getLength()) {
                    break;
                }
                Node item = childNodes.item(index);
                // Whitespace between elements arrives as #text nodes, which are skipped.
                if (!item.getNodeName().trim().equals("#text")) {
                    if (item.getTextContent().equals("bs_default")) {
                        lightInfoMode = LightInfo.LightInfoMode.kDefault;
                    } else if (item.getTextContent().equals("bs_custom")) {
                        lightInfoMode = LightInfo.LightInfoMode.kPloys;
                    } else if (item.getTextContent().contains("bs_automatic")) {
                        lightInfoMode = LightInfo.LightInfoMode.kSensor;
                        // A sensor setting ends the loop at once, so no child after it is read;
                        // the writer emits none in that mode.
                        break;
                    }
                    if (item.getNodeName().trim().equals("Attribute") && ((Element) item).getAttribute("Name").trim().equals("bs_default_brightness")) {
                        // The value is the Attribute's first child text. A missing or non-numeric
                        // value throws, and readLightInfo catches it and returns an empty
                        // LightInfo.
                        lightInfo.setDefaultValue(Integer.valueOf(item.getChildNodes().item(0).getNodeValue()));
                    } else if (item.getNodeName().trim().equals("List") || "BrightSettingList".equals(item.getNodeName().trim())) {
                        NodeList listNodes = item.getChildNodes();
                        // In list mode the default brightness is reset to 0.
                        lightInfo.setDefaultValue(0);
                        for (int listIndex = 0; listIndex < listNodes.getLength(); listIndex++) {
                            Node listItem = listNodes.item(listIndex);
                            if (listItem instanceof Element) {
                                Element element = (Element) listItem;
                                boolean checked = element.getAttribute("Check").toLowerCase().equals("1");
                                int percent = Integer.valueOf(element.getAttribute("Brightness")).intValue();
                                String startTime = element.getAttribute("StartTime");
                                // Items get no end time here; writeLightInfo recomputes the ends
                                // from the start times.
                                element.getAttribute("EndTime");
                                LightInfo.LightPloyItem lightPloyItem = new LightInfo.LightPloyItem();
                                lightPloyItem.setEnable(checked);
                                // localTimeToSeconds undoes the shift that secondsToLocalString
                                // applied on write.
                                lightPloyItem.setStart(localTimeToSeconds(startTime));
                                lightPloyItem.setPercent(percent);
                                lightInfo.getPloys().add(lightPloyItem);
                            }
                        }
                    }
                }
                index++;
            }
            lightInfo.setMode(lightInfoMode);
        }
        return lightInfo;
    }

    // Parses "HH:mm:ss" and shifts it by the default time zone's raw offset.
    public static int localTimeToSeconds(String time) {
        // E.g. with a raw offset of +1 h, "01:00:00" gives 3600 + 3600 = 7200. Daylight saving is
        // not counted, because getRawOffset excludes it.
        return timeStringToSeconds(time) + (TimeZone.getDefault().getRawOffset() / 1000);
    }

    public static String secondsToLocalString(int seconds) {
        // Inverse of localTimeToSeconds: 7200 at +1 h prints "01:00:00", and results below zero or
        // past one day wrap through formatTimeOfDay.
        return formatTimeOfDay(seconds - (TimeZone.getDefault().getRawOffset() / 1000));
    }

    /**
     * Finds the Node element, either the root itself or the first direct child of the root with
     * that name, and returns an empty LightInfo when neither exists or anything fails. Of its
     * PortType children only port One is parsed. That loses nothing for files from writeLightInfo,
     * which writes the same settings to both ports.
     */
    public static LightInfo readLightInfo(String path) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            Element documentElement = document.getDocumentElement();
            Node nodeElement = document.getDocumentElement();
            if (!documentElement.getNodeName().equals("Node")) {
                NodeList childNodes = documentElement.getChildNodes();
                int index = 0;
                while (true) {
                    if (index >= childNodes.getLength()) {
                        nodeElement = null;
                        break;
                    }
                    nodeElement = childNodes.item(index);
                    if (nodeElement.getNodeName().equals("Node")) {
                        break;
                    }
                    index++;
                }
            }
            if (nodeElement == null) {
                return new LightInfo();
            }
            LightInfo lightInfo = new LightInfo();
            NodeList portNodes = nodeElement.getChildNodes();
            for (int childIndex = 0; childIndex < portNodes.getLength(); childIndex++) {
                Node item = portNodes.item(childIndex);
                if (!item.getNodeName().trim().equals("#text")) {
                    // Any non-text child is cast to Element; a comment node would throw
                    // ClassCastException and fall into the catch.
                    Element element = (Element) item;
                    if (!element.getAttribute("name").equals("Distinguish")) {
                        if (element.getAttribute("name").equals("One")) {
                            // If several children are named One, the last one wins.
                            lightInfo = parseLightInfo(item);
                        } else {
                            element.getAttribute("name").equals("Two");
                        }
                    }
                }
            }
            return lightInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return new LightInfo();
        }
    }

    /**
     * Collects every root child whose name contains Range, in document order, as one item each.
     * The overall enable flag is true when at least one item has Check 1. A parse or conversion
     * error yields an empty ScreenOnOffInfo.
     */
    public static ScreenOnOffInfo readScreenOnOffInfo(String path) {
        try {
            ScreenOnOffInfo screenOnOffInfo = new ScreenOnOffInfo();
            NodeList childNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement().getChildNodes();
            boolean anyEnabled = false;
            for (int index = 0; index < childNodes.getLength(); index++) {
                Node item = childNodes.item(index);
                // contains matches Range1, Range2 and so on, the names writeScreenOnOffInfo gives.
                if (item.getNodeName().trim().contains("Range")) {
                    Element element = (Element) item;
                    boolean checked = element.getAttribute("Check").trim().toLowerCase().equals("1");
                    String start = element.getAttribute("Start");
                    String end = element.getAttribute("End");
                    ScreenOnOffInfo.ScreenOnOffItem screenOnOffItem = new ScreenOnOffInfo.ScreenOnOffItem();
                    screenOnOffItem.setEnable(checked);
                    screenOnOffItem.setStart(localTimeToSeconds(start));
                    screenOnOffItem.setEnd(localTimeToSeconds(end));
                    screenOnOffInfo.getPloys().add(screenOnOffItem);
                    if (checked) {
                        anyEnabled = true;
                    }
                }
            }
            screenOnOffInfo.setEnable(anyEnabled);
            return screenOnOffInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return new ScreenOnOffInfo();
        }
    }

    /**
     * Reverse of formatDateTime in the default zone. An unparsable string is logged and returns 0,
     * which cannot be told apart from the epoch itself.
     */
    public static long parseDateTime(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return simpleDateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * E.g. "01:02:03" gives 3723. Fewer than three parts or a non-number gives 0, and parts are
     * not range checked, so "25:00:00" gives 90000.
     */
    public static int timeStringToSeconds(String time) {
        try {
            String[] split = time.split("[:]");
            return (Integer.parseInt(split[0]) * 3600) + (Integer.parseInt(split[1]) * 60) + Integer.parseInt(split[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * & is replaced first so the & inside entities added by later replaces is not escaped again;
     * "<" becomes &lt;, not &amp;lt;.
     */
    public static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Writes a Node root holding a Distinguish PortType with flags 1, then ports One and Two built
     * from the same lightInfo. normalizePloys runs first and changes the caller's list in place:
     * it is sorted by start and every end time is replaced.
     */
    public static void writeLightInfo(String path, LightInfo lightInfo) {
        try {
            normalizePloys(lightInfo);
            Document newDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = newDocument.createElement("Node");
            Element distinguishElement = newDocument.createElement("PortType");
            distinguishElement.setAttribute("name", "Distinguish");
            Element flagsElement = newDocument.createElement("Attribute");
            flagsElement.setAttribute("Name", "flags");
            flagsElement.appendChild(newDocument.createTextNode("1"));
            distinguishElement.appendChild(flagsElement);
            rootElement.appendChild(distinguishElement);
            rootElement.appendChild(buildPortElement(newDocument, lightInfo, 1));
            rootElement.appendChild(buildPortElement(newDocument, lightInfo, 2));
            newDocument.appendChild(rootElement);
            writeDocument(newDocument, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an XML root with fixed Operate, Status and Switch elements, followed by one RangeN
     * element per item, numbered from 1. When the overall flag is off, each item's own enable flag
     * is cleared on the caller's object before writing, so the off state also holds in memory.
     */
    public static void writeScreenOnOffInfo(String path, ScreenOnOffInfo screenOnOffInfo) {
        try {
            Document newDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = newDocument.createElement("XML");
            Element operateElement = newDocument.createElement("Operate");
            operateElement.setAttribute("Operate", "0");
            rootElement.appendChild(operateElement);
            Element statusElement = newDocument.createElement("Status");
            statusElement.setAttribute("Status", "1");
            rootElement.appendChild(statusElement);
            Element switchElement = newDocument.createElement("Switch");
            switchElement.setAttribute("Switch", "1");
            rootElement.appendChild(switchElement);
            List<ScreenOnOffInfo.ScreenOnOffItem> ploys = screenOnOffInfo.getPloys();
            for (int index = 0; index < ploys.size(); index++) {
                ScreenOnOffInfo.ScreenOnOffItem screenOnOffItem = ploys.get(index);
                if (!screenOnOffInfo.isEnable()) {
                    screenOnOffItem.setEnable(false);
                }
                Element rangeElement = newDocument.createElement("Range" + (index + 1));
                rangeElement.setAttribute("Check", screenOnOffItem.isEnable() ? "1" : "0");
                // End is written before Start; the reader looks both up by name, so attribute
                // order does not matter.
                rangeElement.setAttribute("End", secondsToLocalString(screenOnOffItem.getEnd()));
                rangeElement.setAttribute("Start", secondsToLocalString(screenOnOffItem.getStart()));
                rootElement.appendChild(rangeElement);
            }
            newDocument.appendChild(rootElement);
            writeDocument(newDocument, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
