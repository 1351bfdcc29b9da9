/*
 * Builds a card's play files from a Screen: export walks each Program as a channel, each Area
 * inside it, and each Text, Image, Video or Clock inside that, writing XML as it goes. Texts are
 * drawn to PNG files in the output folder, and writeFile records each media file's hash key and
 * local path in uploadParams. A writer that fails sets errorCode and returns -1, which stops every
 * level above it, so export returns null. errorCode, uploadParams and outDir are instance state
 * reset by each export call, so getErrorCode and getUploadParams describe only the latest export.
 */
package app.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.Xml;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.EffectNode;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Video;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import app.animtext.RichTextRenderer;
import app.border.ContinuousScrollEffect;
import app.border.ExtendedTransitionEffect;
import app.card.FontManager;
import app.util.FileHasher;

/**
 * Turns a full-color screen into the files a card plays: a config file ("config.xml") and the
 * media it names. Texts are drawn here, one PNG per page (or one strip for a scrolling line),
 * since the card shows pictures; pictures and videos are sent as they are; clocks go as their
 * settings, which the card draws live.
 *
 * The config is
 * <pre>
 * &lt;config.boo version="1.0"&gt;&lt;content&gt;
 *   &lt;screen width height cardModel/&gt;
 *   &lt;channel action="add" guid name index playMode playCount playDuration playByDate startDate
 *            endDate playByTime startTime endTime playWeek&gt;
 *     &lt;background alpha="255"&gt;&lt;color&gt;#000000&lt;/color&gt;&lt;/background&gt;
 *     &lt;area action="add" index&gt;&lt;rectangle x y width height/&gt;&lt;border .../&gt;?&lt;render alpha/&gt;
 *       &lt;materials&gt;
 *         &lt;image action="add"&gt;&lt;effect in out inSpeed outSpeed holdTime/&gt;&lt;file name key size md5 path/&gt;&lt;/image&gt;
 *         &lt;video action="add"&gt;&lt;playParams playTimes/&gt;&lt;file .../&gt;&lt;/video&gt;
 *         &lt;clock action="add"&gt;&lt;Clock ...its settings.../&gt;&lt;/clock&gt;
 *   &lt;auto action="play" guid/&gt; (one per channel)
 * </pre>
 * Every file element carries a key; the card lists the files it wants by key and
 * {@link #getUploadParams()} maps each key to the local file.
 */
public class ProgramExporter {
    private static final String TAG = "ProgramExporter";
    public static final String CONFIG_FILE_NAME = "config.xml";

    /** Error codes, as FCSendProgramDialog shows them. */
    public static final int ERROR_WRITE = 1;
    public static final int ERROR_TEXT_TOO_LARGE = 3;
    public static final int ERROR_PICTURE_TOO_LARGE = 4;
    public static final int ERROR_EMPTY_PROGRAM = 5;
    public static final int ERROR_IMAGE_NOT_EXIST = 7;

    /** Checked limits when verifying: pages of one text, and bytes of one picture. */
    private static final int MAX_TEXT_PAGES = 200;
    /**
     * 20 MiB, or 20,971,520 bytes, compared with File.length() of each picture.
     */
    private static final long MAX_PICTURE_BYTES = 20L * 1024 * 1024;

    private final Context context;
    /**
     * On by default, so a caller must call setVerify(false) to export oversized or empty content.
     */
    private boolean verify = true;
    /**
     * Zero means the last export succeeded; any failing writer overwrites it before returning -1.
     */
    private int errorCode;
    /**
     * Filled by writeFile and keyed by file hash, so two files with identical contents collapse
     * into one entry.
     */
    private final HashMap<String, String> uploadParams = new HashMap<>();
    /**
     * Set by export and read by savePng, so pages can only be saved while an export is running.
     */
    private File outDir;

    public ProgramExporter(Context context) {
        this.context = context;
    }

    /** With verify on, texts with too many pages, too large pictures and empty screens fail. */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFileName() {
        return CONFIG_FILE_NAME;
    }

    /** The key → local path of each file that the config names. */
    public HashMap<String, String> getUploadParams() {
        // The live map is returned, so a later export clears and refills what an earlier caller
        // holds.
        return uploadParams;
    }

    /**
     * Writes the config into dir and returns it, or null with getErrorCode set. Without content
     * only the screen itself is written: an empty program of its size.
     */
    public File export(Screen screen, File dir, boolean withContent) {
        // Reset first so an error code or upload key from a previous export never carries over.
        errorCode = 0;
        uploadParams.clear();
        outDir = dir;
        if (!dir.exists() && !dir.mkdirs()) {
            errorCode = ERROR_WRITE;
            return null;
        }
        File config = new File(dir, CONFIG_FILE_NAME);
        // The stream is closed on every exit from this block, including the early null returns,
        // and any earlier config.xml in dir is overwritten.
        try (OutputStream out = new FileOutputStream(config)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "utf-8");
            xml.startDocument("utf-8", true);
            xml.startTag(null, "config.boo");
            xml.attribute(null, "version", "1.0");
            xml.startTag(null, "content");
            xml.startTag(null, "screen");
            xml.attribute(null, "width", String.valueOf(screen.getWidth()));
            xml.attribute(null, "height", String.valueOf(screen.getHeight()));
            xml.attribute(null, "cardModel", screen.getCardModel() == null ? "" : screen.getCardModel());
            xml.endTag(null, "screen");
            int materials = 0;
            if (withContent) {
                StringBuilder guids = new StringBuilder();
                // Every child is cast to Program; a child of another type throws
                // ClassCastException, which the catch below reports as ERROR_WRITE.
                for (int i = 0; i < screen.getChildCount(); i++) {
                    Program program = (Program) screen.getChildAt(i);
                    // A new random guid on every export, so exporting the same screen twice gives
                    // different guids; the guid links the channel to its auto element.
                    String guid = UUID.randomUUID().toString();
                    int written = writeProgram(xml, program, i, guid);
                    if (written < 0) {
                        // The writer that failed has already set errorCode.
                        return null;
                    }
                    materials += written;
                    // UUID strings hold no commas, so splitting on "," later recovers exactly
                    // these guids.
                    guids.append(guids.length() == 0 ? "" : ",").append(guid);
                }
                for (String guid : guids.toString().split(",")) {
                    // With no programs the builder is empty and split returns one empty string;
                    // this skip keeps an auto element with an empty guid out of the config.
                    if (guid.isEmpty()) {
                        continue;
                    }
                    xml.startTag(null, "auto");
                    xml.attribute(null, "action", "play");
                    xml.attribute(null, "guid", guid);
                    xml.endTag(null, "auto");
                }
            }
            xml.endTag(null, "content");
            xml.endTag(null, "config.boo");
            xml.endDocument();
            // Checked after the document is finished, so the config is complete on disk yet null
            // is returned; for example, a screen whose only area holds an empty text counts 0
            // materials and gives ERROR_EMPTY_PROGRAM.
            if (withContent && verify && materials == 0) {
                errorCode = ERROR_EMPTY_PROGRAM;
                return null;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "export failed", e);
            errorCode = ERROR_WRITE;
            return null;
        }
        return config;
    }

    /** The number of materials written, or -1 when exporting must stop (errorCode set). */
    private int writeProgram(XmlSerializer xml, Program program, int index, String guid) throws IOException {
        xml.startTag(null, "channel");
        xml.attribute(null, "action", "add");
        xml.attribute(null, "guid", guid);
        xml.attribute(null, "name", program.getName() == null ? "" : program.getName());
        // The index is the program's position among the screen's children.
        xml.attribute(null, "index", String.valueOf(index));
        xml.attribute(null, "playMode", String.valueOf(program.getPlayMode()));
        xml.attribute(null, "playCount", String.valueOf(program.getPlayCount()));
        xml.attribute(null, "playDuration", nonNull(program.getPlayDuration()));
        xml.attribute(null, "playByDate", String.valueOf(program.isPlayByDate()));
        xml.attribute(null, "startDate", nonNull(program.getStartDate()));
        xml.attribute(null, "endDate", nonNull(program.getEndDate()));
        xml.attribute(null, "playByTime", String.valueOf(program.isPlayByTime()));
        xml.attribute(null, "startTime", nonNull(program.getStartTime()));
        xml.attribute(null, "endTime", nonNull(program.getEndTime()));
        xml.attribute(null, "playByWeek", String.valueOf(program.isPlayByWeek()));
        xml.attribute(null, "playWeek", nonNull(program.getPlayWeek()));
        // Writes nothing when the program's border is off.
        writeBorder(xml, program);
        // The background is always opaque black, whatever the program holds.
        xml.startTag(null, "background");
        xml.attribute(null, "alpha", "255");
        xml.startTag(null, "color");
        xml.text("#000000");
        xml.endTag(null, "color");
        xml.endTag(null, "background");
        int materials = 0;
        for (int i = 0; i < program.getChildCount(); i++) {
            Area area = (Area) program.getChildAt(i);
            int written = writeArea(xml, area, i);
            if (written < 0) {
                return -1;
            }
            materials += written;
        }
        xml.endTag(null, "channel");
        return materials;
    }

    private int writeArea(XmlSerializer xml, Area area, int index) throws IOException {
        xml.startTag(null, "area");
        xml.attribute(null, "action", "add");
        xml.attribute(null, "index", String.valueOf(index));
        xml.startTag(null, "rectangle");
        xml.attribute(null, "x", String.valueOf(area.getX()));
        xml.attribute(null, "y", String.valueOf(area.getY()));
        xml.attribute(null, "width", String.valueOf(area.getWidth()));
        xml.attribute(null, "height", String.valueOf(area.getHeight()));
        xml.endTag(null, "rectangle");
        writeBorder(xml, area);
        xml.startTag(null, "render");
        xml.attribute(null, "alpha", "255");
        xml.endTag(null, "render");
        xml.startTag(null, "materials");
        // Materials are measured inside the border: a 128×32 area with a 2-pixel border gives
        // texts a 124×28 space.
        int border = area.isBorderEnable() ? area.getBorderSize() : 0;
        int width = area.getWidth() - 2 * border;
        int height = area.getHeight() - 2 * border;
        int materials = 0;
        for (int i = 0; i < area.getChildCount(); i++) {
            Node node = area.getChildAt(i);
            int written;
            if (node instanceof Text) {
                written = writeText(xml, (Text) node, width, height);
            } else if (node instanceof Image) {
                written = writeImage(xml, (Image) node);
            } else if (node instanceof Video) {
                written = writeVideo(xml, (Video) node);
            } else if (node instanceof Clock) {
                xml.startTag(null, "clock");
                xml.attribute(null, "action", "add");
                // The clock writes its own settings inside the clock element and counts as one
                // material.
                node.save(xml);
                xml.endTag(null, "clock");
                written = 1;
            } else {
                // Any other node type is skipped and not counted.
                written = 0;
            }
            if (written < 0) {
                return -1;
            }
            materials += written;
        }
        xml.endTag(null, "materials");
        xml.endTag(null, "area");
        return materials;
    }

    private void writeBorder(XmlSerializer xml, BorderNode node) throws IOException {
        if (!node.isBorderEnable()) {
            return;
        }
        xml.startTag(null, "border");
        xml.attribute(null, "size", String.valueOf(node.getBorderSize()));
        // Enum ordinals are sent, so the card's reading depends on the declaration order of these
        // enums.
        xml.attribute(null, "type", String.valueOf(node.getBorderType().ordinal()));
        xml.attribute(null, "effect", String.valueOf(node.getBorderEffect().ordinal()));
        xml.attribute(null, "speed", String.valueOf(node.getBorderSpeed()));
        xml.attribute(null, "value", nonNull(node.getBorderValue()));
        xml.endTag(null, "border");
    }

    private void writeEffect(XmlSerializer xml, EffectNode node, ExtendedTransitionEffect in) throws IOException {
        xml.startTag(null, "effect");
        // The in effect is sent by its own value, while out effect and speeds are sent as
        // ordinals.
        xml.attribute(null, "in", String.valueOf(in.getValue()));
        xml.attribute(null, "out", String.valueOf(node.getOutEffectType().ordinal()));
        xml.attribute(null, "inSpeed", String.valueOf(node.getInSpeed().ordinal()));
        xml.attribute(null, "outSpeed", String.valueOf(node.getOutSpeed().ordinal()));
        // The card counts hold time in tenths of a second.
        xml.attribute(null, "holdTime", String.valueOf(node.getHoldTime() * 10));
        xml.endTag(null, "effect");
    }

    /** Writes a file element for f under its md5 key and records the key. */
    private boolean writeFile(XmlSerializer xml, File f) throws IOException {
        // A null hash means the file could not be hashed; callers turn false into their own error
        // code.
        String md5 = FileHasher.computeHash(f);
        if (md5 == null) {
            return false;
        }
        // The key is the content hash, so the card asks for a file by that key and the map gives
        // back its local path.
        uploadParams.put(md5, f.getAbsolutePath());
        xml.startTag(null, "file");
        xml.attribute(null, "name", f.getName());
        xml.attribute(null, "key", md5);
        xml.attribute(null, "size", String.valueOf(f.length()));
        xml.attribute(null, "md5", md5);
        // Only the bare file name is sent as the path, never the local folder.
        xml.attribute(null, "path", f.getName());
        xml.endTag(null, "file");
        return true;
    }

    private int writeImage(XmlSerializer xml, Image image) throws IOException {
        // A missing path, a missing file or a directory all give ERROR_IMAGE_NOT_EXIST before any
        // XML is written.
        File f = image.getFilePath() == null ? null : new File(image.getFilePath());
        if (f == null || !f.isFile()) {
            errorCode = ERROR_IMAGE_NOT_EXIST;
            return -1;
        }
        // Checked before the image element starts, so a rejected picture leaves no partial
        // element.
        if (verify && f.length() > MAX_PICTURE_BYTES) {
            errorCode = ERROR_PICTURE_TOO_LARGE;
            return -1;
        }
        xml.startTag(null, "image");
        xml.attribute(null, "action", "add");
        xml.attribute(null, "keepAspect", String.valueOf(image.isKeepAspectRadio()));
        writeEffect(xml, image, image.getInEffectType());
        if (!writeFile(xml, f)) {
            errorCode = ERROR_IMAGE_NOT_EXIST;
            return -1;
        }
        xml.endTag(null, "image");
        return 1;
    }

    private int writeVideo(XmlSerializer xml, Video video) throws IOException {
        File f = video.getFilePath() == null ? null : new File(video.getFilePath());
        if (f == null || !f.isFile()) {
            errorCode = ERROR_IMAGE_NOT_EXIST;
            return -1;
        }
        xml.startTag(null, "video");
        xml.attribute(null, "action", "add");
        xml.startTag(null, "playParams");
        // Each video is played once per pass.
        xml.attribute(null, "playTimes", "1");
        xml.endTag(null, "playParams");
        if (!writeFile(xml, f)) {
            errorCode = ERROR_IMAGE_NOT_EXIST;
            return -1;
        }
        xml.endTag(null, "video");
        return 1;
    }

    /**
     * Draws the text at the area's inner size. A single or continuously scrolling line becomes one
     * strip as wide as the text; otherwise each page is its own picture, shown with the text's
     * effect.
     */
    private int writeText(XmlSerializer xml, Text text, int width, int height) throws IOException {
        Spannable spannable = text.getSpannable();
        // An empty text, or an area with no inner space left after its border, counts as zero
        // materials rather than an error.
        if (spannable == null || spannable.length() == 0 || width <= 0 || height <= 0) {
            return 0;
        }
        Typeface typeface = FontManager.getInstance(context).getTypeface(text.getFontFamily());
        // A single-line text, or one whose in effect scrolls upward continuously, is drawn as one
        // strip instead of pages.
        boolean scroll = text.isSingleLine()
                || text.getInEffectType() == ExtendedTransitionEffect.MOVE_UP_CONTINUOUSLY;
        Bitmap[] pages;
        if (scroll) {
            pages = new Bitmap[]{drawStrip(spannable, typeface, height, text)};
        } else {
            RichTextRenderer renderer = new RichTextRenderer();
            renderer.setBackgroundColor(text.getBackgroundColor());
            renderer.setOffsetY(text.getCenterCorrection());
            int align = text.getVerticalAlignStyle().getValue();
            // Fitting is on whenever the text's line count is not -1, and the same count is passed
            // through to the renderer.
            boolean fit = text.getLineCount() != -1;
            int count = renderer.countPages(spannable, typeface, width, height, align, fit,
                    text.getLineCount(), true);
            // With verify on, 201 pages gives ERROR_TEXT_TOO_LARGE before any page is drawn; with
            // verify off all 201 are drawn.
            if (verify && count > MAX_TEXT_PAGES) {
                errorCode = ERROR_TEXT_TOO_LARGE;
                return -1;
            }
            pages = new Bitmap[count];
            for (int p = 0; p < count; p++) {
                // Each page is a full inner-size ARGB_8888 bitmap, so a 124×28 page takes 124 × 28
                // × 4 = 13,888 bytes.
                pages[p] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                renderer.drawPage(p, spannable, typeface, width, height, align, fit,
                        text.getLineCount(), true, pages[p]);
            }
        }
        for (Bitmap page : pages) {
            File f = savePng(page);
            // Each bitmap is recycled as soon as its PNG is written, before the XML for it, so
            // pages are not held in memory together.
            page.recycle();
            if (f == null) {
                errorCode = ERROR_WRITE;
                return -1;
            }
            xml.startTag(null, "image");
            xml.attribute(null, "action", "add");
            if (scroll) {
                // A text with no scroll effect set falls back to the value of the first
                // ContinuousScrollEffect constant.
                xml.attribute(null, "scroll", String.valueOf(text.getTextEffectType() == null
                        ? ContinuousScrollEffect.values()[0].getValue() : text.getTextEffectType().getValue()));
                xml.attribute(null, "speed", String.valueOf(text.getEffectSpeed().ordinal()));
            } else {
                writeEffect(xml, text, text.getInEffectType());
            }
            if (!writeFile(xml, f)) {
                errorCode = ERROR_WRITE;
                return -1;
            }
            xml.endTag(null, "image");
        }
        // Each page or strip counts as one material.
        return pages.length;
    }

    private Bitmap drawStrip(Spannable spannable, Typeface typeface, int height, Text text) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        // The font is 80% of the area height: a 28-pixel area gives a 22.4-pixel text size.
        paint.setTextSize(height * 0.8f);
        // The width is rounded up so the whole line fits on one layout line, and kept at least 1
        // because a bitmap cannot have zero width.
        int stripWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(spannable, paint)));
        StaticLayout layout = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, stripWidth)
                .setIncludePad(false).build();
        Bitmap strip = Bitmap.createBitmap(stripWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        canvas.drawColor(text.getBackgroundColor());
        // Centers the layout vertically and then adds the text's correction: a 24-pixel layout in
        // a 28-pixel strip starts 2 pixels down.
        canvas.translate(0, (height - layout.getHeight()) / 2f + text.getCenterCorrection());
        layout.draw(canvas);
        return strip;
    }

    private File savePng(Bitmap bitmap) {
        // One temporary name is reused because pages are saved one after another.
        File tmp = new File(outDir, "page.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "savePng", e);
            return null;
        }
        // The PNG is named by its content hash, so identical pages share one file and an existing
        // file is reused while the temporary copy is dropped.
        File f = new File(outDir, FileHasher.computeHash(tmp) + ".png");
        if (f.exists()) {
            tmp.delete();
            return f;
        }
        // A failed rename returns null, which writeText reports as ERROR_WRITE.
        return tmp.renameTo(f) ? f : null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
