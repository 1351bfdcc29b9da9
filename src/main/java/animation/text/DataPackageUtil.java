/*
 * Serializes a Screen model into one binary package by nesting blocks: generateData packs each
 * program, packProgram packs each area, and packArea sends each child widget to a packer for its
 * type, which renders glyphs or frames into packed bytes. Each level follows the same steps:
 * fields go into a BufferWriter, the writer is flipped, its limit is written back as the header
 * length, and offsets of later blocks are found by adding up the sizes of what comes before them.
 * generateData sets the grayLevel and colorLevel fields, and every color conversion and bitmap
 * packing call reads them, so the private packers rely on generateData running first.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import app.animation.SimpleColorClockRenderer;
import app.animation.SimpleColorNeonBackgroundRenderer;
import app.gif.GifDecoder;
import app.neon.NeonColors;
import app.text.TextRenderItem;
import text.TextRenderer;
import app.util.BufferWriter;
import app.util.ByteArrayJoiner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class DataPackageUtil {
  private static final String TAG = "DataPackageUtil";

  private Context context;
  /**
   * Bits per color channel, copied from the screen in generateData. toGrayColor accepts only 1 to
   * 8, and BitmapPacker receives the value unchanged.
   */
  private int grayLevel;
  /**
   * Channel layout selector taken from the screen. In toGrayColor, 0 keeps red only, 1 keeps red
   * and green, and 2 keeps red, green and blue. BitmapPacker also receives it.
   */
  private int colorLevel;

  /**
   * The context supplies resources, assets and the font renderers. No packing state is set until
   * generateData runs.
   */
  public DataPackageUtil(Context context) {
    this.context = context;
  }

  /**
   * Builds one program block: an "HP" header with schedule fields, a border section, an offset
   * table, then the packed areas. Areas that pack to null or to an empty array are dropped. A
   * program with no areas left returns null, so generateData skips it.
   */
  private byte[] packProgram(Program program) {
    List<byte[]> areaList = new ArrayList<>();
    for (int i = 0; i < program.childCount(); ++i) {
      byte[] areaData = packArea(program.getChild(i));
      if (areaData != null && areaData.length > 0) {
        areaList.add(areaData);
      }
    }
    if (areaList.isEmpty()) {
      Log.d(TAG, "packProgram:: area is empty!");
      return null;
    }

    BufferWriter header = BufferWriter.allocate(256);
    header.putByte('H');
    header.putByte('P');
    header.putShort(0);
    header.putByte(areaList.size());
    header.putByte(program.playByTime ? 1 : 0);
    header.putTime(program.startTime);
    header.putTime(program.endTime);
    header.putByte(program.playByDuration ? 1 : 0);
    header.putTime(program.duration);
    // Sunday is bit 0 and Saturday is bit 6. For example, Monday and Friday give 2 | 32 = 34.
    int weekdays = 0;
    if (program.playOnSunday)
      weekdays |= 1;
    if (program.playOnMonday)
      weekdays |= 2;
    if (program.playOnTuesday)
      weekdays |= 4;
    if (program.playOnWednesday)
      weekdays |= 8;
    if (program.playOnThursday)
      weekdays |= 16;
    if (program.playOnFriday)
      weekdays |= 32;
    if (program.playOnSaturday)
      weekdays |= 64;
    header.putByte(weekdays);
    header.putByte(program.playByDate ? 1 : 0);
    header.putInt((int)program.startDate);
    header.putInt((int)program.endDate);
    header.putInt(0);
    header.putInt(0);
    // Sixteen big-endian UUID bytes. An unparsable uuid yields a new random id on every call.
    header.putBytes(getUuidBytes(program.uuid));
    header.putByte(255);
    header.putInt(0);
    header.putInt(0);
    header.flip();

    // After flip, the limit equals the number of header bytes written, and that count is stored at
    // byte 2 as the header length.
    header.putShort(2, (short)header.limit());

    byte[] borderData = packBorder(program.border);
    // A program without an enabled, loadable border still gets a one-byte placeholder, so the
    // offset arithmetic below always counts a border section.
    if (borderData == null)
      borderData = new byte[1];
    int offset = header.limit() + borderData.length;

    // The table holds two ints per area: first the start offset of each area, then one -1 per
    // area. The table's own size counts toward the first offset. With a 60-byte header, the 1-byte
    // placeholder and areas of 200 and 300 bytes, the table is 16 bytes and the offsets are 77 and
    // 277.
    BufferWriter offsetTable = BufferWriter.allocate(areaList.size() * 4 * 2);
    offset += offsetTable.limit();
    for (int i = 0; i < areaList.size(); ++i) {
      offsetTable.putInt(offset);
      offset += areaList.get(i).length;
    }
    for (int i = 0; i < areaList.size(); ++i) {
      offsetTable.putInt(-1);
    }
    byte[] offsetData = offsetTable.toByteArray();

    // The order of the pieces must match the offsets just computed: header, border, table, then
    // areas.
    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    data.add(borderData);
    data.add(offsetData);
    data.addAll(areaList);
    return ByteArrayJoiner.concatenate(data);
  }

  /**
   * Builds a temperature and humidity block marked '5'. TempHumiStyle renders the titles and value
   * glyphs at the font size, and their widths and the four glyph byte arrays are placed after the
   * header. The incoming offset is the position handed over by packArea, so the slots at bytes 27,
   * 31, 35 and 39 are measured from the start of the area block.
   */
  private byte[] packTemperatureHumidity(TemperatureHumidity th,
                                         int ax, int ay, int aw, int ah, int offset) {
    TempHumiStyle thStyle = new TempHumiStyle(context);
    thStyle.build(th.fontSize, th.temperatureTitle, th.humidityTitle);

    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('5');
    // Hardware type 0 is written as 1, and every other value as 0.
    header.putByte(th.hardwareType == 0 ? 1 : 0);
    int thType = 0;
    // Maps type 0, 1 and 2 to codes 1, 2 and 3. Any other type leaves 0.
    switch (th.type) {
      case 0:
        thType = 1;
        break;
      case 1:
        thType = 2;
        break;
      case 2:
        thType = 3;
        break;
    }
    header.putByte(thType);
    header.putByte(th.temperatureUnit);
    header.putByte(th.temperatureCorrection);
    header.putByte(0);
    header.putByte(th.humidityCorrection);

    header.putShort(thStyle.fontHeight);
    header.putShort(thStyle.temperatureTitleWidth);
    header.putShort(thStyle.temperatureValueWidth);
    header.putShort(thStyle.humidityTitleWidth);
    header.putShort(thStyle.humidityValueWidth);
    header.putShort(th.tempPositionX);
    header.putShort(th.tempPositionY);
    header.putShort(th.humiPositionX);
    header.putShort(th.humiPositionY);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    // Colors are reduced to the screen's channel bits by toGrayColor before they are stored.
    header.putInt(toGrayColor(th.temperatureTitleColor));
    header.putInt(toGrayColor(th.temperatureValueColor));
    header.putInt(toGrayColor(th.temperatureValueColor));
    header.putInt(toGrayColor(th.humidityTitleColor));
    header.putInt(toGrayColor(th.humidityValueColor));
    header.putInt(toGrayColor(th.humidityValueColor));
    header.putInt(0);
    header.putByte(0);
    header.putInt(0);
    header.putShort(0);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.putByte(0);
    header.putInt(0);
    header.putShort(0);
    header.putInt(0);
    header.putInt(0);
    header.putShort(0);
    header.putShort(0);
    header.putShort(0);
    header.putShort(0);
    header.putShort(0);
    header.putShort(0);
    header.putShort(0);
    header.putInt(0);
    header.putInt(0);
    header.putShort(0);
    header.flip();

    // The length at byte 0 covers the header alone. The glyph arrays added below are not counted
    // in it.
    header.putShort(0, header.limit());

    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    // Each slot gets the running offset, which then grows by the length of the array just added.
    // Starting at 500 with an 80-byte header and a 120-byte title array, byte 27 gets 580 and byte
    // 31 gets 700.
    offset += header.limit();
    byte[] tempStringData = toByteArray(thStyle.temperatureTitleData);
    data.add(tempStringData);
    header.putInt(27, offset);
    offset += tempStringData.length;
    byte[] tempValueStringData = toByteArray(thStyle.temperatureValueData);
    data.add(tempValueStringData);
    header.putInt(31, offset);
    offset += tempValueStringData.length;
    byte[] humiStringData = toByteArray(thStyle.humidityTitleData);
    data.add(humiStringData);
    header.putInt(35, offset);
    offset += humiStringData.length;
    byte[] humiValueStringData = toByteArray(thStyle.humidityValueData);
    data.add(humiValueStringData);
    header.putInt(39, offset);

    return ByteArrayJoiner.concatenate(data);
  }

  /**
   * Renders the text into frame bitmaps sized to the content box and packs each one through
   * addTextFrame. Returns null for empty content, a failed render or no frames. The frames follow
   * an effects header whose bytes 9, 11 and 20 are patched with the dirty right edge and the total
   * frame byte count.
   */
  private byte[] packText(Text text, int ax, int ay, int aw, int ah, boolean enableColorful) {
    if (TextUtils.isEmpty(text.content)) {
      return null;
    }
    // One rectangle is shared by every frame's packing call, and its right edge is written into
    // the header afterwards.
    Rect dirty = new Rect();
    ArrayList<byte[]> data = new ArrayList<>();

    TextRenderItem renderItem = new TextRenderItem(text, true, enableColorful);
    renderItem.layout(context, aw, ah);
    // The lambda appends each rendered frame's packed bytes to data, in the order the renderer
    // delivers them.
    final boolean ret = TextRenderer.renderFrames(renderItem, aw, ah, -1,
        (bitmap) -> addTextFrame(text, dirty, ax, data, bitmap));
    if (!ret || data.isEmpty()) {
      return null;
    }

    BufferWriter header = buildEffectsHeader(text.effects, data.size(), false);
    // Byte 9 is only overwritten for head-to-tail effects. Otherwise it keeps the 0xFFFF written
    // by buildEffectsHeader.
    if (text.effects.headtail) {
      header.putShort(9, dirty.right);
    }
    header.putShort(20, dirty.right);

    // The sum of all frame arrays is stored at byte 11.
    int totalLen = 0;
    for (byte[] ba : data)
      totalLen += ba.length;
    header.putInt(11, totalLen);

    List<byte[]> allData = new ArrayList<>();
    allData.add(header.toByteArray());
    allData.addAll(data);
    return ByteArrayJoiner.concatenate(allData);
  }

  /**
   * Builds a time block marked '4'. The enabled units become a format bitmask, and TimeStyle
   * renders the title and digit glyphs. The header stores the start stamp, glyph widths, colors
   * and title placement. Bytes 29 and 33 locate the style and value glyph arrays, counted from the
   * offset passed in by packArea.
   */
  private byte[] packTime(Time time, int ax, int ay, int aw, int ah, int offset) {
    int timeFormat = 0;
    if (time.showSecond)
      timeFormat |= 1;
    if (time.showMinute)
      timeFormat |= 2;
    if (time.showHour)
      timeFormat |= 4;
    if (time.showDay)
      timeFormat |= 8;
    // The millisecond bit is set only when seconds are also shown. Hours, minutes, seconds and ms
    // give 4 | 2 | 1 | 0x10 = 0x17, while ms without seconds adds nothing.
    if ((timeFormat & 1) != 0 && time.showMs) {
      timeFormat |= 0x10;
    }

    TimeStyle timeStyle = new TimeStyle(context);
    // Large milliseconds apply only to style 2 with ms shown.
    timeStyle.setLargeMs(time.timeStyle == 2 && time.showMs);
    timeStyle.build(time.fontSize, time.timeStyle, timeFormat,
        time.timeTitle);

    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('4');
    header.putByte(timeFormat);

    // Types 0 and 1 use dateStamp plus timeStamp, and every other type uses the effective stamps.
    // The sum is truncated to int.
    if (time.type != 0 && time.type != 1) {
      header.putInt((int) (time.effectiveDateStamp + time.effectiveTimeStamp));
    } else {
      header.putInt((int) (time.dateStamp + time.timeStamp));
    }

    header.putShort(0);
    // The title sits two pixels below one line of digits. In style 2 both move down by timeDy. For
    // a 32-pixel-high area and a 16-pixel font, timeDy = 16 - 1 - 8 = 7 and titleDy = 18 + 7 = 25.
    int titleDy = timeStyle.fontHeight + 2;
    int timeDy = 0;
    if (time.timeStyle == 2) {
      // center the time vertically in the area
      timeDy = (int) (ah / 2.0 - 1 - timeStyle.fontHeight / 2.0);
      titleDy += timeDy;
    }
    header.putShort(timeDy);
    // Style 0 writes 0, style 1 writes 2, and any other style writes 13.
    int fontStyle = 13;
    switch (time.timeStyle) {
      case 0:
        fontStyle = 0;
        break;
      case 1:
        fontStyle = 2;
        break;
    }
    header.putByte(fontStyle);
    header.putByte(time.type);
    header.putByte(time.timeAccumulation ? 1 : 0);
    header.putShort(timeStyle.fontWidth);
    header.putShort(timeStyle.fontHeight);
    header.putShort(timeStyle.dayWidth);
    header.putShort(timeStyle.hourWidth);
    header.putShort(timeStyle.minuteWidth);
    header.putShort(timeStyle.secondWidth);
    header.putShort(timeStyle.msWidth);
    header.putInt(0);
    header.putInt(0);
    header.putInt(toGrayColor(time.timeColor));
    header.putInt(toGrayColor(time.timeColor));
    header.putInt(toGrayColor(time.timeTitleColor));
    header.putShort(time.titlePositionX);
    header.putShort(titleDy);
    header.putShort(timeStyle.titleWidth);
    header.putByte(time.cycleTime ? 1 : 0);
    header.putByte(time.alignType);
    header.flip();

    // Header length only, as in the other widget packers.
    header.putShort(0, header.limit());

    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    // Byte 29 gets the position of the style glyphs, right after the header. Byte 33 gets that
    // position plus the length of the style array.
    offset += header.limit();

    byte[] timeStringData = toByteArray(timeStyle.styleData);
    data.add(timeStringData);
    header.putInt(29, offset);
    offset += timeStringData.length;
    byte[] timeValueStringData = toByteArray(timeStyle.valueData);
    data.add(timeValueStringData);
    header.putInt(33, offset);
    return ByteArrayJoiner.concatenate(data);
  }

  /**
   * Pads the bitmap on the left by ax modulo alignBits and on the right up to a multiple of
   * alignBits. Each packed row then starts at the same bit position inside an aligned word as the
   * area's x. With ax 40, width 100 and alignment 32, the left pad of 8 gives 108, which rounds up
   * to 128, and the image is drawn at x 8 on a transparent 128-pixel-wide canvas.
   */
  private byte[] packBitmapHorizontal(Bitmap bitmap, int alignBits, int ax, Rect dirty) {
    // pad the width so that the area x offset and the total width are aligned
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if (ax % alignBits != 0) {
      width += ax % alignBits;
    }
    if (width % alignBits != 0) {
      width += alignBits - width % alignBits;
    }
    // A new bitmap is created only when padding changed the width. Otherwise the original is
    // packed as it is.
    if (width != bitmap.getWidth()) {
      Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newBitmap);
      canvas.drawBitmap(bitmap, ax % alignBits, 0, null);
      bitmap = newBitmap;
    }
    return BitmapPacker.packHorizontal(bitmap, colorLevel, grayLevel, dirty);
  }

  /**
   * Pads the height up to a multiple of alignBits and keeps the image at the top, for frames that
   * are packed column by column. A 20-row frame with alignment 32 becomes 32 rows, with the 12
   * added rows at the bottom. No x alignment happens here.
   */
  private byte[] packBitmapVertical(Bitmap bitmap, int alignBits, Rect dirty) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if (height % alignBits != 0) {
      height += alignBits - height % alignBits;
    }
    if (height != bitmap.getHeight()) {
      Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newBitmap);
      canvas.drawBitmap(bitmap, 0, 0, null);
      bitmap = newBitmap;
    }

    return BitmapPacker.packVertical(bitmap, colorLevel, grayLevel, dirty);
  }

  /**
   * Unboxes a byte list. An empty list gives an empty array.
   */
  private byte[] toByteArray(List<Byte> byteList) {
    int size = byteList.size();
    byte[] ba = new byte[size];
    for (int i = 0; i < size; i++) {
      ba[i] = byteList.get(i);
    }
    return ba;
  }

  /**
   * Writes one int per block: the block's start, counted from the beginning of the enclosing
   * structure. prefixLen covers everything before the table, and the table's own size is taken
   * from the writer's limit. With prefixLen 27 and blocks of 100 and 50 bytes, the 8-byte table
   * holds 35 and 135.
   */
  private byte[] packOffsetTable(List<byte[]> data, int prefixLen) {
    BufferWriter writer = BufferWriter.allocate(data.size() * 4);
    int offset = prefixLen + writer.limit();
    for (int i = 0; i < data.size(); ++i) {
      writer.putInt(offset);
      offset += data.get(i).length;
    }
    return writer.toByteArray();
  }

  /**
   * Quantizes an ARGB color to grayLevel bits per channel and packs the channels according to
   * colorLevel, dropping alpha. Levels outside 1 to 8 give 0, and so does any colorLevel other
   * than 0, 1 or 2.
   */
  private int toGrayColor(int color) {
    int level = grayLevel;
    int colorType = colorLevel;
    if (level < 1 || level > 8) {
      Log.d(TAG, "getColor::illegal gray level!");
      return 0;
    }

    // 256 divided by 2^level is integer division before the result becomes a float. Level 4
    // therefore divides each channel by 16, and 255 becomes 15.
    float factor = 256 / (1 << level);
    int r = (int) (Color.red(color) / factor);
    int g = (int) (Color.green(color) / factor);
    int b = (int) (Color.blue(color) / factor);
    color = 0;
    // The cases fall through, so type 2 sets blue, green and red, and type 1 sets green and red.
    // Red goes in the low bits, green is shifted by level, and blue by twice level. With level 4
    // and type 2, the color (255, 128, 0) gives 0 << 8 | 8 << 4 | 15 = 0x8F.
    switch (colorType) {
      case 2:
        // R + G + B
        color |= b << (level * 2);
      case 1:
        // R + G
        color |= g << level;
      case 0:
        // R
        color |= r;
    }
    return color;
  }

  /**
   * Subtracts using BigDecimals built from the float's decimal text, so the result follows the
   * printed digits rather than the binary float difference. 12.34 minus 12 gives exactly 0.34
   * before it is turned back into a float.
   */
  private float subtractFloat(float a, int b) {
    BigDecimal c = new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b)));
    return c.floatValue();
  }

  /**
   * Parses the uuid string and writes it as 16 big-endian bytes, most significant half first. A
   * null or unparsable string is logged and replaced by a random UUID, so that program gets a
   * different id on each generation.
   */
  private byte[] getUuidBytes(String uuid) {
    UUID uuidObj = null;
    try {
      uuidObj = UUID.fromString(uuid);
    } catch (Exception ex) {
      Log.w(TAG, "getUUIDBytes: " + ex.getMessage());
    }
    if (uuidObj == null) {
      uuidObj = UUID.randomUUID();
    }
    long high = uuidObj.getMostSignificantBits();
    long low = uuidObj.getLeastSignificantBits();
    byte[] bytes = new byte[16];
    // Fills indices 7 down to 0 from the lowest byte upward, which puts the highest byte of the
    // long at index 0.
    for (int i = 7; i >= 0; --i) {
      bytes[i] = (byte)(high & 0xFFL);
      high >>= 8;
    }
    for (int i = 15; i >= 8; --i) {
      bytes[i] = (byte)(low & 0xFFL);
      low >>= 8;
    }
    return bytes;
  }

  /**
   * Scales each decoded GIF frame to the content box and packs it with 32-pixel alignment. A null
   * scaled frame is skipped, so the packed frame count can be lower than the GIF's.
   */
  private void addDecodedFrame(int aw, int ah, int ax,
                               Rect dirty, ArrayList<byte[]> data, GifDecoder.GifFrame frame) {
    Bitmap frameImage = BitmapUtils.scaleToSize(frame.bitmap, aw, ah);
    if (frameImage != null) {
      byte[] bitmapData = packBitmapHorizontal(frameImage, 32, ax, dirty);
      data.add(bitmapData);
    }
  }

  /**
   * Effects 202 and 203 use column packing with height padding only. All other effects use row
   * packing aligned to the area's x.
   */
  private void addTextFrame(Text text, Rect dirty, int ax,
                            ArrayList<byte[]> list, Bitmap frame) {
    int effect = text.effects.effect;
    byte[] frameData;
    // effects 202 and 203 are packed column by column
    if (effect == 202 || effect == 203) {
      frameData = packBitmapVertical(frame, 32, dirty);
    } else {
      frameData = packBitmapHorizontal(frame, 32, ax, dirty);
    }
    list.add(frameData);
  }

  /**
   * Packs a frame from the neon renderer the same way as a still image.
   */
  private void addBitmapFrame(int ax, Rect dirty, ArrayList<byte[]> list, Bitmap frame) {
    byte[] bitmapData = packBitmapHorizontal(frame, 32, ax, dirty);
    list.add(bitmapData);
  }

  /**
   * Makes the same choice as addTextFrame, based on the word's effectType.
   */
  private void addWordFrame(AnimationWord word, Rect dirty, int ax,
                            ArrayList<byte[]> list, Bitmap frame) {
    int effect = word.effectType;
    byte[] frameData;
    // effects 202 and 203 are packed column by column
    if (effect == 202 || effect == 203) {
      frameData = packBitmapVertical(frame, 32, dirty);
    } else {
      frameData = packBitmapHorizontal(frame, 32, ax, dirty);
    }
    list.add(frameData);
  }

  /**
   * Plays the word through WordAnimator, packs every frame it emits, and wraps the frames in a
   * word header whose speed comes from the animator's frame ticks. Returns null for empty content,
   * a failed play or no frames. Bytes 9, 11 and 20 are patched as in packText, with byte 9 only
   * for continuous effects.
   */
  private byte[] packAnimationWord(AnimationWord word, int ax, int ay, int aw, int ah,
                                   boolean enableColorful) {
    if (TextUtils.isEmpty(word.content)) {
      return null;
    }

    Rect dirty = new Rect();
    ArrayList<byte[]> data = new ArrayList<>();

    WordAnimator animator = new WordAnimator(aw, ah);
    animator.setFrameListener((frame) -> addWordFrame(word, dirty, ax, data, frame));
    final boolean result = animator.playWord(word, enableColorful);
    if (!result || data.isEmpty()) {
      return null;
    }

    int frameTicks = animator.getFrameTicks();
    BufferWriter header = buildWordHeader(word, data.size(), frameTicks);
    if (word.isContinuousEffect()) {
      header.putShort(9, dirty.right);  // update data right boundary
    }
    header.putShort(20, dirty.right);  // update data right boundary

    int totalLen = 0;
    for (byte[] ba : data)
      totalLen += ba.length;
    header.putInt(11, totalLen);     // update data length

    List<byte[]> allData = new ArrayList<>();
    allData.add(header.toByteArray());
    allData.addAll(data);
    return ByteArrayJoiner.concatenate(allData);
  }

  /**
   * Packs a still image as a single frame, or a GIF as many frames, which come either from the
   * neon background renderer or from decoding the asset or file. Errors while loading or decoding
   * are printed and swallowed and lead to the empty-list null return. A non-zero decoder status
   * also returns null.
   */
  private byte[] packImage(Image image, int ax, int ay, int aw, int ah) {
    Rect dirty = new Rect();
    ArrayList<byte[]> list = new ArrayList<>();

    if (!image.isGif) {
      try {
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(image.path, aw, ah);
        if (bitmap != null) {
          byte[] bitmapData = packBitmapHorizontal(bitmap, 32, ax, dirty);
          list.add(bitmapData);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      try {
        if (image.drawNeonGif) {
          SimpleColorNeonBackgroundRenderer renderer = new SimpleColorNeonBackgroundRenderer(context);
          renderer.render(image.path, aw, ah, colorLevel, grayLevel,
              bitmap -> addBitmapFrame(ax, dirty, list, bitmap));
        } else {
          // Asset paths open through the context's AssetManager, and all other paths open as
          // files.
          InputStream inputStream = image.isAsset
                  ? context.getAssets().open(image.path) : new FileInputStream(image.path);
          final long startTime = SystemClock.elapsedRealtime();
          GifDecoder decoder = new GifDecoder();
          int status = decoder.read(inputStream,
              frame -> addDecodedFrame(aw, ah, ax, dirty, list, frame));
          long duration = SystemClock.elapsedRealtime() - startTime;
          Log.d(TAG, "packImage: decode gif use time: " + duration + "ms");
          if (status != 0) {
            Log.d(TAG, "decode gif failed: " + status);
            return null;
          }
        }
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
    if (list.isEmpty()) {
      return null;
    }

    // With imageEffect set, buildEffectsHeader multiplies speed by ten and writes a hold time of
    // 0.
    BufferWriter header = buildEffectsHeader(image.effects, list.size(), image.isGif);
    if (image.effects.headtail) {
      header.putShort(9, dirty.right);  // update data right boundary
    }
    header.putShort(20, dirty.right);  // update data right boundary

    int totalLen = 0;
    for (byte[] ba : list)
      totalLen += ba.length;
    header.putInt(11, totalLen);     // update data length

    List<byte[]> all = new ArrayList<>();
    all.add(header.toByteArray());
    all.addAll(list);
    return ByteArrayJoiner.concatenate(all);
  }

  /**
   * Lays out the same fixed part as buildEffectsHeader, then the effect, mode 201, tick speed and
   * hold time, followed by one zeroed two-byte slot per frame. Non-continuous effects are written
   * as effect 0 with half the ticks, truncated, so 25 ticks become 12. Hold time is written only
   * when the word's own effectType is 0.
   */
  private BufferWriter buildWordHeader(AnimationWord word, int totalFrame, int frameTicks) {
    int effect = word.effectType;
    int ticks = frameTicks;
    if (!word.isContinuousEffect()) {
      ticks = (int) (ticks * 0.5);
      effect = 0;
    }
    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('0');
    header.putShort(totalFrame);
    header.putShort(word.playCount);
    header.putByte(0);
    header.putByte(1);
    header.putShort(0xFFFF);
    header.putInt(0);
    header.putInt(0);
    header.putByte(0);
    header.putShort(0xFFFF);
    // Byte 0 records 22, the size of the fixed part, before the effect settings begin.
    header.putShort(0, header.position());
    header.putByte(effect); // effect type
    header.putByte(201);
    header.putShort(ticks); // update speed
    header.putByte(word.effectType == 0 ? word.holdTime : 0);  // 停留时间
    for (int i = 0; i < totalFrame; ++i) {
      header.putShort(0);
    }
    // Byte 15 gets the end of the frame slots, which is 27 plus 2 per frame, for example 33 for
    // three frames.
    header.putInt(15, header.position());
    return header.flip();
  }

  /**
   * Builds an "HA" block: a 37-byte header with area geometry and child count, a table of child
   * offsets, optional background, border and extended background sections, then one packed block
   * per child. Bytes 17, 21 and 25 are set only for sections that exist, counted from the start of
   * this block. If any child fails to pack or has an unhandled type, the whole area returns null.
   */
  private byte[] packArea(Area area) {
    int childs = area.childCount();
    BufferWriter header = BufferWriter.allocate(256);
    header.putByte('H');
    header.putByte('A');
    header.putShort(0);
    header.putShort(area.x);
    header.putShort(area.y);
    header.putShort(area.width);
    header.putShort(area.height);
    header.putShort(childs);
    header.putByte(0);
    header.putShort(0);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.flip();

    // The header length goes at byte 2. The child offset table starts right after the header, and
    // the optional sections follow the table.
    header.putShort(2, header.limit());
    int offset = header.limit();
    int offsetTableLen = childs * 4;
    offset += offsetTableLen;
    byte[] backgroundData = packBackground(area.background);
    if (backgroundData != null) {
      header.putInt(17, offset);
      offset += backgroundData.length;
    }
    byte[] borderData = packBorder(area.border);
    if (borderData != null) {
      header.putInt(21, offset);
      offset += borderData.length;
    }
    byte[] extBackgroundData = packExtBackground(area.extBackground, area);
    if (extBackgroundData != null) {
      header.putInt(25, offset);
      offset += extBackgroundData.length;
    }

    // Children are laid out inside the border, so the box moves in by the border size on every
    // side. If the result is negative, width falls back to 16 and height to 8. A 10 by 6 area with
    // border 4 gives width 2 and height 8.
    int border = area.border != null && area.border.enable ? area.border.size : 0;
    int contentAx = area.x + border;
    int contentAy = area.y + border;
    int contentAw = area.width - border * 2;
    int contentAh = area.height - border * 2;
    if (contentAw < 0) {
      contentAw = 16;
    }
    if (contentAh < 0) {
      contentAh = 8;
    }

    // The clock, time, temperature and humidity, and count packers receive the offset after the
    // optional sections, and they add their own header sizes to it for their glyph slots.
    ArrayList<byte[]> list = new ArrayList<>();
    for (int i = 0; i < area.childCount(); ++i) {
      Node child = area.getChild(i);
      byte[] b = null;
      if (child instanceof Text) {
        boolean enableColorful = area.extBackground != null
            && area.extBackground.enableColorful;
        b = packText((Text) child, contentAx, contentAy, contentAw, contentAh, enableColorful);
      } else if (child instanceof Clock) {
        b = packClock((Clock) child, contentAx, contentAy, contentAw, contentAh, offset);
      } else if (child instanceof Image) {
        b = packImage((Image) child, contentAx, contentAy, contentAw, contentAh);
      } else if (child instanceof Time) {
        b = packTime((Time) child, contentAx, contentAy, contentAw, contentAh, offset);
      } else if (child instanceof TemperatureHumidity) {
        b = packTemperatureHumidity((TemperatureHumidity) child, contentAx, contentAy,
            contentAw, contentAh, offset);
      } else if (child instanceof Count) {
        b = packCount((Count) child, contentAx, contentAy, contentAw, contentAh, offset);
      } else if (child instanceof AnimationWord) {
        boolean enableColorful = area.extBackground != null
            && area.extBackground.enableColorful;
        b = packAnimationWord((AnimationWord) child, contentAx, contentAy,
            contentAw, contentAh, enableColorful);
      }
      if (b != null && b.length > 0) {
        list.add(b);
      }
    }
    // Every child must produce data, because the header's child count and the offset table assume
    // one block per child.
    if (list.size() != childs) {
      Log.d(TAG, "packArea::pack content failed.");
      return null;
    }

    // The table size is removed here because packOffsetTable adds it back from the table's own
    // length.
    int prefixLen = offset - offsetTableLen;
    byte[] offsetTableData = packOffsetTable(list, prefixLen);

    // The order must follow the offsets: header, table, background, border, extended background,
    // then children.
    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    data.add(offsetTableData);
    if (backgroundData != null)
      data.add(backgroundData);
    if (borderData != null)
      data.add(borderData);
    if (extBackgroundData != null)
      data.add(extBackgroundData);
    data.addAll(list);
    return ByteArrayJoiner.concatenate(data);
  }

  /**
   * Returns null when the background is absent or disabled. Otherwise it returns a 10-byte block
   * whose first byte is its own length, holding the effect, image index, image count, converted
   * color and speed.
   */
  private byte[] packBackground(Background background) {
    if (background == null || !background.enable) {
      return null;
    }
    BufferWriter header = BufferWriter.allocate(256);
    header.putByte(0);
    header.putByte(background.enable ? 1 : 0);
    header.putByte(background.effects);
    header.putByte(background.image);
    header.putByte(background.imageCount);
    header.putInt(toGrayColor(background.imageColor));
    header.putByte(background.speed);
    header.flip();

    header.putByte(0, header.limit());

    return header.toByteArray();
  }

  /**
   * Loads the border image from resources on first use. Returns null if the border is absent or
   * disabled or the image is still missing. The result is a 10-byte header followed by the image,
   * packed at x 0 with no dirty tracking, and byte 6 receives the length of the image data.
   */
  private byte[] packBorder(Border border) {
    if (border == null || !border.enable) {
      return null;
    }
    if (border.image == null) {
      border.loadBorder(context.getResources());
    }
    if (border.image == null) {
      Log.w(TAG, "packBorder::border image not load!");
      return null;
    }
    BufferWriter header = BufferWriter.allocate(256);
    header.putByte(0);
    header.putByte(1);
    header.putByte(border.size);
    header.putByte(border.length);
    header.putByte(border.effects);
    header.putByte(border.speed);
    header.putShort(0);
    header.putShort(1);
    header.flip();

    header.putByte(0, header.limit());

    byte[] data = packBitmapHorizontal(border.image, 32, 0, null);
    header.putShort(6, data.length); // update image data length

    List<byte[]> list = new ArrayList<>();
    list.add(header.toByteArray());
    list.add(data);
    return ByteArrayJoiner.concatenate(list);
  }

  /**
   * Builds a clock block marked '2'. ClockTextRenderer renders the glyphs, and the header records
   * which parts are shown, the time zone shift, pointer hand settings and glyph widths. The glyph
   * arrays follow, plus a pre-rendered face for pointer clocks. Date style 7 is rendered and
   * written as 24. For pointer clocks this method overwrites datePositionY and weekPositionY on
   * the model itself.
   */
  private byte[] packClock(Clock clock, int ax, int ay, int aw, int ah, int offset) {
    ClockTextRenderer style = new ClockTextRenderer(context);
    style.buildClockFace(clock.fontSize, clock.dateStyle == 7 ? 24 : clock.dateStyle, clock.weekStyle);
    boolean pointerClock = false;
    if (clock.type == 1) {
      pointerClock = true;
    }
    if (pointerClock) {
      // With both lines shown, the date is at the top and the week one line below. A single line
      // is placed half a line down.
      if (clock.showDate && clock.showWeek) {
        clock.datePositionY = 0;
        clock.weekPositionY = style.lineHeight;
      } else if (clock.showDate) {
        clock.datePositionY = style.lineHeight / 2;
      } else if (clock.showWeek) {
        clock.weekPositionY = style.lineHeight / 2;
      }
    }
    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('2');
    header.putByte(clock.type);
    // difference between the clock's time zone and the local one
    long timeNow = Calendar.getInstance().getTimeInMillis();
    TimeZone timeZone = TimeZone.getDefault();
    int clientGmtOffset = timeZone.getOffset(timeNow) / 1000;
    if (clock.timeZoneOffset == clientGmtOffset) {
      header.putShort(0);
    } else {
      int timeZoneOffsetDiff = clock.timeZoneOffset - clientGmtOffset;
      int h = timeZoneOffsetDiff / 3600;
      header.putByte(h);
      header.putByte((timeZoneOffsetDiff - h * 3600) / 60);
    }
    // 255 marks a part as hidden.
    header.putByte(clock.showDate ? (clock.dateStyle == 7 ? 24 : clock.dateStyle) : 255);
    header.putByte(clock.showWeek ? clock.weekStyle : 255);
    header.putByte(clock.showTime ? clock.timeStyle : 255);
    header.putByte(clock.lineCount);
    header.putByte(clock.space);
    header.putByte(clock.changePosition ? 1 : 0);
    // The hand radius is half the shorter side, for example 16 for a 64 by 32 box. Digital clocks
    // write 0 in every hand field.
    header.putShort(pointerClock ? Math.min(aw, ah) / 2 : 0);
    header.putByte(pointerClock ? clock.hourWidth : 0);
    header.putInt(pointerClock ? toGrayColor(clock.hourColor) : 0);
    header.putByte(pointerClock ? clock.minuteWidth : 0);
    header.putInt(pointerClock ? toGrayColor(clock.minuteColor) : 0);
    header.putByte(pointerClock ? clock.secondWidth : 0);
    header.putInt(pointerClock ? toGrayColor(clock.secondColor) : 0);
    header.putShort(style.lineHeight);
    header.putShort(style.ampmWidth);
    header.putShort(style.hourWidth);
    header.putInt(0);
    header.putShort(style.separatorWidth);
    header.putInt(0);
    header.putShort(style.unitWidth);
    header.putShort(style.minuteWidth);
    header.putInt(0);
    header.putInt(toGrayColor(clock.timeColor));
    header.putInt(toGrayColor(clock.dateColor));
    header.putInt(toGrayColor(clock.weekColor));
    header.putInt(0);
    header.putInt(0);
    header.putInt(0);
    header.putShort(clock.datePositionX);
    header.putShort(clock.datePositionY);
    header.putShort(clock.weekPositionX);
    header.putShort(clock.weekPositionY);
    header.putByte(clock.showAmPm ? 1 : 0);
    header.putInt(toGrayColor(clock.ampmColor));
    header.putShort(clock.ampmPositionX);
    header.putShort(clock.ampmPositionY);
    header.flip();

    header.putShort(0, header.limit());

    List<byte[]> list = new ArrayList<>();
    list.add(header.toByteArray());
    offset += header.limit();

    // The am/pm, separator, unit, hour and minute arrays get their offsets at bytes 35, 41, 49, 65
    // and 69. Each offset counts from the passed-in offset plus the header.
    byte[] data = null;
    data = toByteArray(style.ampmBytes);
    list.add(data);
    header.putInt(35, offset);
    offset += data.length;
    data = toByteArray(style.separatorBytes);
    list.add(data);
    header.putInt(41, offset);
    offset += data.length;
    data = toByteArray(style.unitBytes);
    list.add(data);
    header.putInt(49, offset);
    offset += data.length;
    data = toByteArray(style.hourBytes);
    list.add(data);
    header.putInt(65, offset);
    offset += data.length;
    data = toByteArray(style.minuteBytes);
    list.add(data);
    header.putInt(69, offset);
    offset += data.length;

    // The face is rendered for the box, scaled to exactly aw by ah, and packed aligned to ax. Byte
    // 73 gets its start, which for digital clocks is simply the end of the glyph data.
    if (pointerClock) {
      // clock background bitmap
      SimpleColorClockRenderer renderer = new SimpleColorClockRenderer();
      Bitmap bitmap = renderer.render(clock, aw, ah);
      Bitmap clockBitmap = Bitmap.createScaledBitmap(bitmap, aw, ah, true);
      data = packBitmapHorizontal(clockBitmap, 32, ax, null);
      list.add(data);
    }
    header.putInt(73, offset);

    return ByteArrayJoiner.concatenate(list);
  }

  /**
   * Builds a counter block marked '8' with digit and title glyphs from ClockDigitsRenderer. Start,
   * end and step are each stored as an integer part plus a fraction scaled to decimalPlaces
   * digits.
   */
  private byte[] packCount(Count count, int ax, int ay, int aw, int ah, int offset) {
    ClockDigitsRenderer style = new ClockDigitsRenderer(context);
    style.renderDigits(count.fontSize, count.countTitle);

    // multiple is 10 to the power of decimalPlaces, for example 100 for two places.
    int multiple = (int) Math.pow(10, count.decimalPlaces);
    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('8');
    header.putByte(0);
    header.putByte(0);
    header.putByte(count.decimalPlaces);
    header.putInt(toGrayColor(count.countColor));
    header.putShort(0);
    header.putShort(0);
    header.putShort(style.digitWidth);
    header.putShort(style.digitHeight);
    header.putInt(0);
    header.putShort(style.textHeight);
    header.putInt(0);
    header.putInt(toGrayColor(count.titleColor));
    header.putShort(count.titlePositionX);
    header.putShort(style.digitHeight + 2);
    header.putShort(style.textWidth);
    // integer part, then the fractional part scaled by the decimal places
    float startValue = count.countStart;
    // The cast truncates toward zero, so both parts share the sign. 12.34 with two places gives 12
    // and 34, and -1.5 with one place gives -1 and -5.
    int startInteger = (int) count.countStart;
    float startFraction = subtractFloat(startValue, startInteger);
    header.putInt(startInteger);
    header.putInt((int) (startFraction * multiple));
    float endValue = count.countEnd;
    int endInteger = (int) count.countEnd;
    float endFraction = subtractFloat(endValue, endInteger);
    header.putInt(endInteger);
    header.putInt((int) (endFraction * multiple));
    header.putByte(count.type);
    header.putInt(0);
    header.putInt(0);
    header.putByte(0);
    header.putByte(0);
    header.putByte(0);
    header.putByte(0);
    float stepCount = count.stepping;
    int stepInteger = (int) count.stepping;
    float stepFraction = subtractFloat(stepCount, stepInteger);
    header.putInt(stepInteger);
    header.putInt((int) (stepFraction * multiple));
    header.putByte(0);
    header.putByte(count.alignType);
    header.putByte(count.lastCount ? 1 : 0);
    header.flip();

    header.putShort(0, header.limit());

    // The text glyphs come first, with their offset at byte 24, then the digit glyphs, with their
    // offset at byte 18.
    List<byte[]> list = new ArrayList<>();
    list.add(header.toByteArray());
    offset += header.limit();
    byte[] data = toByteArray(style.textBytes);
    list.add(data);
    header.putInt(24, offset);
    offset += data.length;

    data = toByteArray(style.digitBytes);
    list.add(data);
    header.putInt(18, offset);

    return ByteArrayJoiner.concatenate(list);
  }

  /**
   * Writes the shared animated header for text and images: length, marker '0', frame and play
   * counts, and placeholders that callers patch at bytes 9, 11 and 20. Then come the effect, clear
   * mode (1 when clearing immediately, otherwise 201), speed, hold time and one zeroed slot per
   * frame. For images, speed is multiplied by ten and hold time forced to 0. Byte 0 gets 22, and
   * byte 15 the end of the slots.
   */
  private BufferWriter buildEffectsHeader(Effects effects, int totalFrame, boolean imageEffect) {
    BufferWriter header = BufferWriter.allocate(256);
    header.putShort(0);
    header.putByte('0');
    header.putShort(totalFrame);
    header.putShort(effects.playCount);
    header.putByte(0);
    header.putByte(1);
    header.putShort(0xFFFF);
    header.putInt(0);
    header.putInt(0);
    header.putByte(0);
    header.putShort(0xFFFF);
    header.putShort(0, header.position());
    header.putByte(effects.effect); // effect type
    header.putByte(effects.clearImmediately ? 1 : 201);
    int speed = effects.speed;
    if (imageEffect) {
      speed *= 10;
    }
    header.putShort(speed); // update speed
    int holdTime = imageEffect ? 0 : effects.holdTime;
    header.putByte(holdTime);
    for (int i = 0; i < totalFrame; ++i) {
      header.putShort(0);
    }
    header.putInt(15, header.position());
    return header.flip();
  }

  /**
   * Builds the extended background section: a 24-byte header whose byte 0 is its length, a
   * colorful flag at byte 1, and offsets at bytes 2 and 15 to a colorful overlay and a background
   * animation, each packed as a full nested area. Offsets count from the start of this section.
   * Returns null unless at least one of the two modes is enabled.
   */
  private byte[] packExtBackground(ExtBackground background, Area area) {
    if (background == null || (!background.enableColorful && !background.enableBackground)) {
      return null;
    }
    BufferWriter header = BufferWriter.allocate(256);
    header.putByte(0);
    header.putByte(background.enableColorful ? 1 : 0);
    header.putInt(0xffffff);
    header.putByte(0);
    header.putInt(0xffffff);
    header.putInt(0xffffff);
    header.putInt(0xffffff);
    header.putByte(0);
    header.putInt(0xffffff);
    header.flip();

    header.putByte(0, header.limit());

    int offset = header.limit();
    byte[] colorfulImageData = null;
    // If a nested pack returns null, its slot keeps the 0xffffff placeholder and no data is added.
    if (background.enableColorful) {
      colorfulImageData = packColorfulImageArea(background, area);
      if (colorfulImageData != null) {
        header.putInt(2, offset);
        offset += colorfulImageData.length;
      }
    }
    byte[] gifImageData = null;
    if (background.enableBackground) {
      gifImageData = packBackgroundGifArea(background, area);
      if (gifImageData != null) {
        header.putInt(15, offset);
      }
    }

    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    if (colorfulImageData != null) {
      data.add(colorfulImageData);
    }
    if (gifImageData != null) {
      data.add(gifImageData);
    }
    return ByteArrayJoiner.concatenate(data);
  }

  /**
   * Packs a copy of the area with one asset GIF at effect 0 and the colorful speed. The copy has
   * border, background and extended background turned off, so packArea does not reach
   * packExtBackground again.
   */
  private byte[] packColorfulImageArea(ExtBackground background, Area area) {
    ImageArea copy = new ImageArea();
    area.copyTo(copy);
    copy.border.enable = false;
    copy.background.enable = false;
    copy.extBackground = null;

    Image image = new Image();
    image.path = background.colorfulImagePath;
    image.isAsset = true;
    image.isGif = true;
    image.effects.effect = 0;
    image.effects.clearImmediately = false;
    image.effects.speed = background.colorfulSpeed;
    image.effects.holdTime = 0;
    copy.addChild(image);

    return packArea(copy);
  }

  private byte[] packBackgroundGifArea(ExtBackground background, Area area) {
    ImageArea copy = new ImageArea();
    area.copyTo(copy);
    copy.border.enable = false;
    copy.background.enable = false;
    copy.extBackground = null;

    Image image = new Image();
    image.path = background.bgGifImagePath;
    // The assignment both sets isAsset and tests it. Assets are always treated as GIFs and use the
    // neon renderer when NeonColors recognizes the path, while other files are classified by
    // BitmapUtils.isGifFile.
    if (image.isAsset = background.isAssetsBackground) {
      image.isGif = true;
      image.drawNeonGif = NeonColors.isNeonEffectOrColor(image.path);
    } else {
      image.isGif = BitmapUtils.isGifFile(image.path);
    }
    image.effects.effect = 0;
    image.effects.clearImmediately = false;
    image.effects.speed = background.bgSpeed;
    image.effects.holdTime = 0;
    copy.addChild(image);

    return packArea(copy);
  }

  /**
   * Entry point. Stores the screen's gray and color levels for every later conversion, packs each
   * program, then joins a 27-byte "HC" header, a program offset table, the programs, and the
   * zipped read-back JSON when it is requested and non-empty. Returns null when no program packs.
   */
  public byte[] generateData(Screen screen, boolean withReadBack) {
    grayLevel = screen.grayLevel;
    colorLevel = screen.colorLevel;
    byte[] readBackData = withReadBack ? ReadBackDataConverter.toZippedJson(screen) : null;
    int readBackLength = readBackData != null ? readBackData.length : 0;
    Log.d(TAG, "generateData: read back data length: " + readBackLength);

    List<byte[]> programList = new ArrayList<>();
    for (int i = 0; i < screen.childCount(); ++i) {
      byte[] programData = packProgram(screen.getChild(i));
      if (programData != null && programData.length > 0) {
        programList.add(programData);
      }
    }
    if (programList.isEmpty()) {
      Log.d(TAG, "generateData:: program is empty!");
      return null;
    }

    BufferWriter header = BufferWriter.allocate(256);
    header.putByte('H');
    header.putByte('C');
    // This byte is later overwritten with the header length, 27.
    header.putByte(0);
    header.putShort(programList.size());
    header.putInt(-1);
    header.putShort(3);
    header.putInt(0);
    header.putInt(0);
    // The read-back length goes at byte 19. Its position goes at byte 23 below, which stays 0 when
    // there is no read-back data.
    header.putInt(readBackLength);
    header.putInt(0);
    header.flip();

    header.putByte(2, header.limit());

    byte[] offsetTableData = packOffsetTable(programList, header.limit());
    if (readBackLength > 0) {
      // read back data follows all programs
      int readBackOffset = header.limit() + offsetTableData.length;
      for (byte[] programData : programList) {
        readBackOffset += programData.length;
      }
      header.putInt(23, readBackOffset);
    }

    List<byte[]> data = new ArrayList<>();
    data.add(header.toByteArray());
    data.add(offsetTableData);
    data.addAll(programList);
    if (readBackLength > 0) {
      data.add(readBackData);
    }
    byte[] result = ByteArrayJoiner.concatenate(data);
    // Integer division, so any result under 1024 bytes logs 0 kb.
    Log.d(TAG, "generateData::data length: " + result.length / 1024 + " kb");
    return result;
  }
}
