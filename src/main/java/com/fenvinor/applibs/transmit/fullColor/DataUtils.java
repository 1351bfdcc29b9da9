/*
 * Converts between clock strings and second counts, and between XML control-card configuration
 * files and the ScreenOnOffInfo and LightInfo models. It also writes a playback configuration for
 * a single image or video. Loaders parse a file with DOM and turn each UTC "HH:mm:ss" attribute
 * into local seconds through getTimeFromUtc. Savers build a DOM, turn local seconds back into UTC
 * strings through getUtcTime, and pass the document to callWriteXmlFile. Errors are printed rather
 * than thrown, and loaders then return an empty model. Savers change the model they are given, by
 * disabling items or by sorting items and setting their end times, before writing.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and no shared mutable state; each call builds its own formatter,
 * parser or transformer.
 */
public final class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * 时间相关方法
     */

    /**
     * 解析日期字符串
     *
     * @param dtStr 格式为:"yyyy-MM-dd HH:mm:ss"
     * @return 返回毫秒数，解析失败返回0
     */
    public static long parseDate(String dtStr) {
        // A new SimpleDateFormat is built on every call, so callers never share a formatter. It
        // uses the device's default time zone, so the result is epoch milliseconds for that local
        // wall-clock time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        try {
            return dateFormat.parse(dtStr).getTime();
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reached only after a ParseException, so 0 is returned for text such as "2020/01/01" as
        // well as for any other non-matching text.
        return 0;
    }

    /**
     * 格式化毫秒数,返回格式为"yyyy-MM-dd HH:mm:ss"
     *
     * @param millisecond 毫秒数
     * @return 日期字符串
     */
    public static String formatDate(long millisecond) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        return dateFormat.format(new Date(millisecond));
    }

    /**
     * 解析时间字符串
     *
     * @param str 格式：HH:mm:ss
     * @return 秒数，解析失败返回0
     */
    public static int parseTime(String str) {
        try {
            // Splits on ':' only. Fewer than three parts, or a part that is not an integer, throws
            // inside the try, so the method returns 0.
            String[] ss = str.split("[:]");
            int hour = Integer.parseInt(ss[0]);
            int mins = Integer.parseInt(ss[1]);
            int seconds = Integer.parseInt(ss[2]);
            // Example: "08:30:15" gives 8*3600 + 30*60 + 15 = 30615. The hour is not
            // range-checked, so "25:00:00" gives 90000.
            return hour * 60 * 60 + mins * 60 + seconds;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return 0;
    }

    /**
     * 格式化时间
     *
     * @param seconds 秒数
     * @return 返回时间字符串 格式：HH:mm:ss
     */
    public static String formatTime(int seconds) {
        // Reduces the value to a single day first. Example: 90061 % 86400 = 3661, which formats as
        // "01:01:01".
        seconds = seconds % (24 * 60 * 60);
        // In Java the remainder of a negative value stays negative, so the value is moved into
        // 0..86399. Example: -3600 % 86400 = -3600, plus 86400 gives 82800, which is "23:00:00".
        // This lets getUtcTime pass in negative results.
        if (seconds < 0) {
            seconds += 24 * 60 * 60;
        }
        // Whole hours come first, then the remainder is split into minutes and seconds. Example:
        // 3661 gives 1 h, then 61 s gives 1 min and 1 s.
        int hour = seconds / (60 * 60);
        seconds = seconds % (60 * 60);
        int mins = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, mins, seconds);
    }

    /**
     * UTC 时间转本地时间（秒数）
     *
     * @param strUTC UTC 时间字符串，格式：HH:mm:ss
     * @return 本地时间的秒数
     */
    public static int getTimeFromUtc(String strUTC) {
        // Adds the zone's raw offset, which leaves out daylight-saving time, in seconds. The sum
        // is not wrapped into one day. With +8 h, "20:00:00" gives 72000 + 28800 = 100800, and
        // with a negative offset the sum can fall below 0. A parse failure gives 0 plus the
        // offset.
        return (parseTime(strUTC) + TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * 本地时间（秒数）转UTC 时间
     *
     * @param nSecond 本地时间的秒数
     * @return UTC 时间字符串，格式：HH:mm:ss
     */
    public static String getUtcTime(int nSecond) {
        // Undoes getTimeFromUtc, and formatTime wraps the difference into one day. Example with +8
        // h: local 3600 - 28800 = -25200, which wraps to 61200, or "17:00:00".
        return formatTime(nSecond - TimeZone.getDefault().getRawOffset() / 1000);
    }


    /**
     * 根据控制卡的开网返回的xml文件，生成开关屏策略信息
     *
     * @param fileUrl 开关屏xml路径
     * @return 开关屏策略实体
     */
    public static ScreenOnOffInfo loadSwitchScreen(String fileUrl) {
        try {
            ScreenOnOffInfo switchPeriod = new ScreenOnOffInfo();

            File f = new File(fileUrl);
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(f);
            // Reads only the root's direct children. Nested elements are not visited.
            NodeList rangeNodes = doc.getDocumentElement().getChildNodes();

            boolean openSwitch = false;

            for (int i = 0; i < rangeNodes.getLength(); i++) {

                Node rangeNode = rangeNodes.item(i);
                // Any child whose name contains "Range" counts, for example Range1 or Range2.
                // Whitespace text nodes are named "#text" and are skipped, and items keep document
                // order.
                if (rangeNode.getNodeName().trim().contains("Range")) {
                    Element e = (Element) rangeNode;
                    // Only an attribute that is exactly "1" after trimming enables the range. A
                    // missing or empty "Check" gives false.
                    boolean check = e.getAttribute("Check").trim().toLowerCase()
                            .equals("1") ? true : false;
                    String sUtcTime = e.getAttribute("Start");
                    String eUtcTime = e.getAttribute("End");

                    ScreenOnOffInfo.ScreenOnOffItem range = new ScreenOnOffInfo.ScreenOnOffItem();
                    range.setEnable(check);
                    // Start and end become local seconds. They may fall outside 0..86399,
                    // depending on the zone offset.
                    range.setStart(getTimeFromUtc(sUtcTime));
                    range.setEnd(getTimeFromUtc(eUtcTime));
                    switchPeriod.getPloys().add(range);
                    if (check) {
                        openSwitch = true;
                    }
                }
            }

            // The whole plan is enabled if at least one range is enabled. It stays false when no
            // range is enabled or none is found.
            switchPeriod.setEnable(openSwitch);
            return switchPeriod;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Any parse or conversion error ends up here, so callers get an empty ScreenOnOffInfo and
        // any ranges read so far are discarded.
        return new ScreenOnOffInfo();
    }

    /**
     * 保存开关屏策略信息到指定路径下，生成配置文件
     *
     * @param fileUrl   要保存的文件路径
     * @param nsoo 开关屏策略信息
     */
    public static void saveSwitchScreen(String fileUrl,
                                        ScreenOnOffInfo nsoo) {
        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            // Writes a fixed layout: Operate="0", Status="1" and Switch="1" header elements,
            // followed by one element per range.
            Element root = doc.createElement("XML");
            {
                Element operate = doc.createElement("Operate");
                operate.setAttribute("Operate", "0");
                root.appendChild(operate);
            }

            {
                Element status = doc.createElement("Status");
                status.setAttribute("Status", "1");
                root.appendChild(status);
            }

            {
                Element switchElement = doc.createElement("Switch");
                switchElement.setAttribute("Switch", "1");
                root.appendChild(switchElement);
            }

            // The loop writes items in list order. An empty list writes only the three header
            // elements.
            List<ScreenOnOffInfo.ScreenOnOffItem> ployItems = nsoo.getPloys();
            {
                for (int i = 0; i < ployItems.size(); i++) {
                    ScreenOnOffInfo.ScreenOnOffItem item = ployItems.get(i);
                    // When the whole plan is disabled, each item's flag is cleared on the caller's
                    // own item objects, so the passed model is changed as well as the file.
                    if (!nsoo.isEnable()) {
                        item.setEnable(false);
                    }
                    // Element names are numbered from 1 by list position, so the first item
                    // becomes Range1. The reader in loadSwitchScreen only needs the name to
                    // contain "Range".
                    Element range = doc.createElement("Range" + (i + 1));
                    range.setAttribute("Check", item.isEnable() ? "1" : "0");
                    // Local seconds are written back as UTC "HH:mm:ss". Values outside one day are
                    // wrapped by formatTime.
                    range.setAttribute("End", getUtcTime(item.getEnd()));
                    range.setAttribute("Start", getUtcTime(item.getStart()));
                    root.appendChild(range);
                }
            }

            doc.appendChild(root);

            // A write failure is printed here and the method returns normally, so callers get no
            // sign that the file was not written.
            try {
                FileOutputStream fos = new FileOutputStream(fileUrl);
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                callWriteXmlFile(doc, writer);
                writer.close();
                fos.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 亮度相关方法
     */
    /**
     * 解析控制卡开网返回的xml文件，生成网卡亮度信息（只读取网卡模块一）
     *
     * @param fileUrl 亮度xml文件路径
     * @return 网卡模块一的亮度信息
     */
    public static LightInfo loadLightInfo(String fileUrl) {
        try {
            File f = new File(fileUrl);
            Element root = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(f).getDocumentElement();

            // Accepts either a root that is itself named "Node" or a root that has a "Node" child.
            // In the second case the first such child is used.
            Node entry = root;

            if (!entry.getNodeName().equals("Node")) {
                entry = null;
                NodeList childs = root.getChildNodes();
                for (int i = 0; i < childs.getLength(); i++) {
                    Node child = childs.item(i);
                    if (child.getNodeName().equals("Node")) {
                        entry = child;
                        break;
                    }
                }
            }

            // If there is no "Node" element at all, an empty LightInfo is returned instead of
            // null.
            if (entry == null) {
                return new LightInfo();
            }

            LightInfo netcardInfo1 = new LightInfo();
            NodeList ports = entry.getChildNodes();
            for (int i = 0; i < ports.getLength(); i++) {
                Node port = ports.item(i);
                // Skips whitespace text nodes between elements. Every other child is cast to
                // Element just below.
                if (port.getNodeName().trim().equals("#text")) {
                    continue;
                }

                Element portElement = (Element) port;
                // "Distinguish" is the flags section written by saveLightInfo. It holds no
                // brightness data.
                if (portElement.getAttribute("name").equals("Distinguish")) {
                    continue;
                }

                // Only port "One" is decoded, and port "Two" is ignored. If several "One" ports
                // exist, the last one wins.
                if (portElement.getAttribute("name").equals("One")) {
                    netcardInfo1 = getNetCardBrightInfo(port);
                }
            }

            // If no port is named "One", this is the fresh LightInfo created above.
            return netcardInfo1;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return new LightInfo();
    }

    /**
     * 保存亮度信息到文件，生成保存配置文件
     *
     * @param fileUrl        保存的文件路径
     * @param netcardBrightInfo1 网卡模块一亮度参数
     */
    public static void saveLightInfo(String fileUrl,
                                     LightInfo netcardBrightInfo1) {
        try {
            // Sorts the caller's plan items by start time and sets each end time before encoding.
            // The input model is changed, and any end times already present are replaced.
            fillLightPloyItemEndTime(netcardBrightInfo1);

            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            Element root = doc.createElement("Node");

            // Writes a "Distinguish" port with flags set to 1 first. loadLightInfo skips this port
            // when reading.
            Element distinguishElement = doc.createElement("PortType");
            distinguishElement.setAttribute("name", "Distinguish");
            Element flagsElement = doc.createElement("Attribute");
            flagsElement.setAttribute("Name", "flags");
            flagsElement.appendChild(doc.createTextNode("1"));
            distinguishElement.appendChild(flagsElement);
            root.appendChild(distinguishElement);

            // The same model is encoded twice, as port "One" and port "Two", so both ports get the
            // same settings. Reading the file back only uses "One".
            root.appendChild(encodeNetCardBrightInfo(doc,
                    netcardBrightInfo1, 1));
            root.appendChild(encodeNetCardBrightInfo(doc,
                    netcardBrightInfo1, 2));
            doc.appendChild(root);
            try {
                FileOutputStream fos = new FileOutputStream(fileUrl);
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                callWriteXmlFile(doc, writer);
                writer.close();
                fos.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 通过给图片或视频路径、时间，宽高 生成节目配置xml文件
     *
     * @param fileUrl          生成的xml文件存放路径
     * @param imageUrl    图片或视频路径
     * @param type             素材类型：0 图片，1 视频
     * @param playTimeSeconds  播放时间
     * @param width            宽度
     * @param height           高度
     */
    public static void createThrowConfigFile(String fileUrl, String imageUrl, int type,
                                             int playTimeSeconds, int width, int height) {
        try {
            // This File is used only to find the parent directory that a video is copied into. The
            // XML itself is written through fileUrl.
            File file = new File(fileUrl);
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            // 创建<config.boo>节点
            Element root = document.createElement("config.boo");
            root.setAttribute("version", "1.0");
            document.appendChild(root);
            // 创建<content>节点
            Element contentElement = document.createElement("content");
            root.appendChild(contentElement);
            // 创建<channel>节点
            Element channelElment = document.createElement("channel");
            // One random guid is shared by the channel and the final "auto" element. This links
            // the play action to this channel.
            String guid = UUID.randomUUID().toString();
            channelElment.setAttribute("action", "add");
            channelElment.setAttribute("guid", guid);
            contentElement.appendChild(channelElment);
            //创建<background>节点
            Element backgroundElement = document.createElement("background");
            backgroundElement.setAttribute("alpha", "255");
            channelElment.appendChild(backgroundElement);

            Element colorElement = document.createElement("color");
            colorElement.setTextContent("#000000");
            backgroundElement.appendChild(colorElement);
            // 创建<area>节点
            Element areaElement = document.createElement("area");
            areaElement.setAttribute("action", "add");
            areaElement.setAttribute("index", "0");
            channelElment.appendChild(areaElement);
            //创建<rectangle>节点
            Element rectangleElement = document.createElement("rectangle");
            rectangleElement.setAttribute("width", String.valueOf(width));
            rectangleElement.setAttribute("x", "0");
            rectangleElement.setAttribute("y", "0");
            rectangleElement.setAttribute("height", String.valueOf(height));
            areaElement.appendChild(rectangleElement);
            //创建<render>节点
            Element rendElement = document.createElement("render");
            rendElement.setAttribute("alpha", "255");
            areaElement.appendChild(rendElement);
            //创建<materials>节点
            Element materialsElement = document.createElement("materials");
            areaElement.appendChild(materialsElement);
            // Type 0 writes an image entry and type 1 writes a video entry. Any other type leaves
            // materials empty but still writes the file.
            if (type == 0) {
                // 创建<image>节点
                Element imageElement = document.createElement("image");
                imageElement.setAttribute("action", "add");
                materialsElement.appendChild(imageElement);
                //创建<effect>节点
                Element effectElement = document.createElement("effect");
                // The hold time is the play time times ten. Example: 5 seconds becomes
                // holdTime="50".
                effectElement.setAttribute("holdTime",
                        String.valueOf(playTimeSeconds * 10));
                effectElement.setAttribute("in", "25");
                effectElement.setAttribute("out", "25");
                effectElement.setAttribute("outSpeed", "4");
                effectElement.setAttribute("inSpeed", "4");
                imageElement.appendChild(effectElement);
                //创建<file>节点
                Element fileElement = document.createElement("file");
                // An image is referenced at its original path. Its size and MD5 come from that
                // same file.
                File imageFile = new File(imageUrl);
                fileElement.setAttribute("size",
                        String.valueOf(imageFile.length()));
                fileElement.setAttribute("path", imageUrl);
                fileElement.setAttribute("md5", FileHelper.getFileMD5(imageFile
                        .getAbsolutePath()));
                imageElement.appendChild(fileElement);
            } else if (1 == type) {
                // 创建video节点
                Element videoElement = document.createElement("video");
                videoElement.setAttribute("action", "add");
                materialsElement.appendChild(videoElement);
                // 创建<playParams>节点
                Element playParamsElement = document.createElement("playParams");
                videoElement.appendChild(playParamsElement);
                playParamsElement.setAttribute("playTimes", "1");

                playParamsElement.setAttribute("duration",
                        String.valueOf(playTimeSeconds));

                // The size read from the video's metadata. It is (0, 0) when the metadata cannot
                // be read.
                Point videoSize = getVideoSize(imageUrl);
                Element resolutionElement = document.createElement("resolution");
                resolutionElement.setAttribute("width", String.valueOf(videoSize.x));
                resolutionElement.setAttribute("height", String.valueOf(videoSize.y));
                videoElement.appendChild(resolutionElement);

                //创建<file>节点
                Element fileElement = document.createElement("file");

                File imageFile = new File(imageUrl);

                // 以随机文件名复制到配置文件所在目录
                String name = imageFile.getAbsolutePath().substring(imageFile.getAbsolutePath().lastIndexOf(".") + 1);
                name = UUID.randomUUID() + "." + name;
                // A video is copied next to the config file under a random "<uuid>.<ext>" name.
                // The path, size and MD5 written to the XML describe the copy, not the source
                // file.
                File copiedFile = FileHelper.copyFile(imageFile, file.getParentFile(), name);

                fileElement.setAttribute("size",
                        String.valueOf(copiedFile.length()));
                fileElement.setAttribute("path", copiedFile.getAbsolutePath());
                fileElement.setAttribute("md5", FileHelper.getFileMD5(copiedFile
                        .getAbsolutePath()));
                videoElement.appendChild(fileElement);
            }

            // 创建auto节点
            Element autoElement = document.createElement("auto");
            autoElement.setAttribute("action", "play");
            autoElement.setAttribute("guid", guid);
            contentElement.appendChild(autoElement);
            try {
                FileOutputStream fos = new FileOutputStream(fileUrl);
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                callWriteXmlFile(document, writer);
                writer.close();
                fos.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Reads width and height from the file's metadata with MediaMetadataRetriever. The retriever
     * is released in finally, and errors while loading or releasing are ignored.
     */
    public static Point getVideoSize(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String widthStr = null;
        String heigthStr = null;
        try {
            retriever.setDataSource(filePath);
            widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heigthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
            }
        }
        // A failed data source or a missing key leaves a string null, and the result is then (0,
        // 0).
        if (widthStr == null || heigthStr == null) {
            return new Point(0, 0);
        }
        // Parsing happens outside the try, so text that is not a number throws
        // NumberFormatException to the caller.
        return new Point(Integer.valueOf(widthStr), Integer.valueOf(heigthStr));
    }

    /**
     * 按开始时间排序，并以下一项的开始时间填充各项的结束时间
     */
    private static void fillLightPloyItemEndTime(LightInfo ni) {
        List<LightInfo.LightPloyItem> ployItems = ni.getPloys();
        int i, j;
        // Selection-style pass: for each i, any later item k with an earlier start is swapped into
        // position i. bItem is fetched again on each k, so it is always the item now at i.
        for (i = 0; i < ployItems.size(); i = j) {
            j = i + 1;
            for (int k = j; k < ployItems.size(); k++) {
                LightInfo.LightPloyItem bItem = ployItems.get(i);
                LightInfo.LightPloyItem eItem = ployItems.get(k);
                if (bItem.getStart() > eItem.getStart()) {
                    ployItems.remove(bItem);
                    ployItems.remove(eItem);
                    ployItems.add(i, eItem);
                    ployItems.add(k, bItem);
                }
            }
        }
        // Each item ends one second before the next item's start. The last item wraps to the first
        // item's start. Example: starts 0, 28800 and 64800 give ends 28799, 64799 and -1, and -1
        // is later written by getUtcTime as UTC 23:59:59 local time. An empty list does nothing.
        for (i = 0; i < ployItems.size(); i++) {
            LightInfo.LightPloyItem bitem = ployItems.get(i);
            LightInfo.LightPloyItem eitem = null;
            if (i < ployItems.size() - 1) {
                eitem = ployItems.get(i + 1);
            } else {
                // With a single item, the item ends one second before its own start, which makes
                // it cover the whole day.
                eitem = ployItems.get(0);
            }
            bitem.setEnd(eitem.getStart() - 1);
        }
    }

    private static Element encodeNetCardBrightInfo(Document doc, LightInfo ncd,
                                                   int netCard) {
        List<LightInfo.LightPloyItem> ploys = ncd.getPloys();
        int defValue = ncd.getDefaultValue();// 默认亮度
        LightInfo.LightInfoMode mode = ncd.getMode();// 当前模式

        Element portElement = doc.createElement("PortType");
        // Port 1 is named "One". Any other number is named "Two".
        portElement.setAttribute("name", netCard == 1 ? "One" : "Two");
        Element attrElement = doc.createElement("Attribute");
        attrElement.setAttribute("Name", "bs_setting");
        portElement.appendChild(attrElement);
        // Sensor mode writes only the mode text. Plan mode adds the item list. Any other mode,
        // including null, falls into the default branch, which also writes the default brightness.
        // defValue is used only there.
        if (LightInfo.LightInfoMode.kSensor == mode) {
            attrElement.appendChild(doc.createTextNode("bs_automatic"));
        } else if (LightInfo.LightInfoMode.kPloys == mode) {
            attrElement.appendChild(doc.createTextNode("bs_custom"));
            Element ployElement = doc.createElement("List");
            portElement.appendChild(ployElement);
            ployElement.setAttribute("Name", "BrightSettingList");
            for (int i = 0; i < ploys.size(); i++) {
                Element itemElement = doc.createElement("ListItem");
                ployElement.appendChild(itemElement);

                LightInfo.LightPloyItem item = ploys.get(i);
                itemElement.setAttribute("Check", item.isEnable() ? "1" : "0");
                itemElement.setAttribute("StartTime", getUtcTime(item.getStart()));
                itemElement.setAttribute("EndTime", getUtcTime(item.getEnd()));
                itemElement.setAttribute("Brightness",
                        String.valueOf(item.getPercent()));
            }
        } else// default
        {
            // getNetCardBrightInfo reads this brightness back from the first child node of the
            // "bs_default_brightness" Attribute.
            attrElement.appendChild(doc.createTextNode("bs_default"));
            Element bridElement = doc.createElement("Attribute");
            portElement.appendChild(bridElement);
            bridElement.setAttribute("Name", "bs_default_brightness");
            bridElement.appendChild(doc.createTextNode(String
                    .valueOf(defValue)));
        }

        return portElement;
    }

    /**
     * Rebuilds a LightInfo from one PortType element. The mode defaults to kDefault unless a
     * child's text names another mode.
     */
    private static LightInfo getNetCardBrightInfo(Node port) {
        LightInfo nci = new LightInfo();
        NodeList children = port.getChildNodes();
        LightInfo.LightInfoMode mode = LightInfo.LightInfoMode.kDefault;

        // A port with no children returns an empty LightInfo, and its mode is not set.
        if (children == null || children.getLength() <= 0) {
            return nci;
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().trim().equals("#text")) {
                continue;
            }

            // Each non-text child's whole text content is tested, and a later match overrides an
            // earlier one. "bs_automatic" is matched with contains and stops the loop at once, so
            // nothing after it is read.
            if (child.getTextContent().equals("bs_default")) {
                mode = LightInfo.LightInfoMode.kDefault;
            } else if (child.getTextContent().equals("bs_custom")) {
                mode = LightInfo.LightInfoMode.kPloys;
            } else if (child.getTextContent().contains("bs_automatic")) {
                mode = LightInfo.LightInfoMode.kSensor;
                break;
            }

            // The default brightness is the integer text of the first child node. Missing or
            // non-numeric text throws, and the caller's catch then returns an empty LightInfo.
            if (child.getNodeName().trim().equals("Attribute")) {
                Element e = (Element) child;
                if (e.getAttribute("Name").trim()
                        .equals("bs_default_brightness")) {
                    nci.setDefaultValue(Integer.valueOf(child.getChildNodes()
                            .item(0).getNodeValue()));
                }
            } else if (child.getNodeName().trim().equals("List") || "BrightSettingList".equals(child.getNodeName().trim())) {
                NodeList list = child.getChildNodes();
                // When a plan list is present, the default brightness is reset to 0, even if a
                // value was read earlier.
                nci.setDefaultValue(0);
                for (int j = 0; j < list.getLength(); j++) {
                    Node item = list.item(j);
                    if (!(item instanceof Element)) {
                        continue;
                    }

                    Element e = (Element) item;
                    boolean check = e.getAttribute("Check").toLowerCase()
                            .equals("1") ? true : false;
                    int value = Integer
                            .valueOf(e.getAttribute("Brightness"));
                    // EndTime is read but not stored. saveLightInfo recomputes end times from the
                    // following item's start anyway.
                    String sUtcTime = e.getAttribute("StartTime");
                    String eUtcTime = e.getAttribute("EndTime");

                    LightInfo.LightPloyItem bi = new LightInfo.LightPloyItem();
                    bi.setEnable(check);
                    bi.setStart(getTimeFromUtc(sUtcTime));
                    bi.setPercent(value);
                    nci.getPloys().add(bi);
                }
            }
        }

        // The mode is applied after the loop, so the model holds whichever mode text matched last
        // or caused the break.
        nci.setMode(mode);
        return nci;
    }

    /**
     * Serialises the DOM into the given writer. Errors are printed, not rethrown, so callers go on
     * to close their streams as if the write worked.
     */
    private static void callWriteXmlFile(Document doc, Writer w) {
        try {
            Source source = new DOMSource(doc);
            Result result = new StreamResult(w);
            Transformer xformer = TransformerFactory.newInstance()
                    .newTransformer();
            // Sets the encoding named in the XML declaration. The bytes themselves come from the
            // writer passed in by the caller.
            xformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            xformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (TransformerException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
