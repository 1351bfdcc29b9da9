/*
 * Renders a short text string into an ARGB bitmap using a bitmap font read from the app's assets.
 * getFontBitmap loads the font bytes for a size, reads the glyph widths and the height from a
 * header, and measures the string. getFontBitmaps then strips the header and paints each glyph's
 * set bits in one colour. The glyphs sit in a single packed-bit strip, in the same order as
 * FONT_SOURCE: 67 narrow glyphs, then wider ones. The only instance state is the Context used to
 * open assets.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FontLibrary {
	/**
	 * Each character's position here is its glyph index in the font strip; the first 67 entries
	 * use the narrow width and the rest use the wide width.
	 */
	private static final String FONT_SOURCE = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";
	private static final int FONT_NUM_EN_COUNT = 67;
	private Context mContext;
	
	public FontLibrary(Context context) {
		this.mContext = context;
	}
	
	public Bitmap getFontBitmap(String inString, int fontSize, int displayColor){
		if(inString == null || "".equals(inString)) {
			return null;
		}
		
		// Sizes outside 9..36 give null here, although getResourceDatas would fall back to size 12
		// for them.
		if(fontSize < 9 || fontSize > 36)return null;
		
		byte[] fontDatas = getResourceDatas(fontSize);
		
		int singleWidth = getSingleWidth(fontDatas);
		int chineseWidth = getChineseWidth(fontDatas);
		int height = getHeight(fontDatas);

		int bitWidth = getBitmapWidth(inString, singleWidth, chineseWidth);
		if (bitWidth <= 0){
			return null;
		}
		
		// The bitmap is exactly as wide as the measured text, so getResultBitmap adds no centring
		// offset on this path.
		List<Bitmap> bitmaps = getFontBitmaps(new String[]{inString}, fontDatas, bitWidth, singleWidth, chineseWidth, height, displayColor);
		if (bitmaps != null && bitmaps.size() > 0){
			return bitmaps.get(0);
		}
		
		return null;
	}

	public List<Bitmap> getFontBitmaps(String[] texts,
			byte[] fontDatas, int bitWidth, int fontWidth, int chineseWidth, int fontHeight, int displayColour) {
		int width = getTotalWidth(fontDatas);
		byte[] iconDatas = getResultDatas(fontDatas);
		return getBitmaps(texts, iconDatas, width, bitWidth, fontHeight, fontWidth, chineseWidth, displayColour);
	}
	
	public int getSingleWidth(byte[] datas) {
		return getFontsWidth(datas, 0);
	}
	
	public int getChineseWidth(byte[] datas){
		return getFontsWidth(datas, 67);
	}
	
	/**
	 * Reads the whole asset clock_fonts/font<size>.bhf into memory in 1 KB chunks. If an exception
	 * is thrown, its stack trace is printed and null is returned.
	 */
	public byte[] getResourceDatas(int size){
		byte[] buffer = null;
		try {
			if(size < 9 || size > 36) {
				size = 12;
			}
			InputStream is = mContext.getAssets().open("clock_fonts/font" + String.valueOf(size) + ".bhf");
			if (is == null) {
				return null;
			}
			
			byte[] buff = new byte[1024];
			int len = 0;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			while (true) {
				len = is.read(buff);
				if (len != -1) {
					stream.write(buff, 0, len);
				} else
					break;
			}
			buffer = stream.toByteArray();

			is.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	// Header: total bitmap width (little-endian) at offset 6, height at 8, width table size at 9, width table from 11
	private int getTotalWidth(byte[] datas) {
		// The two bytes are read big-endian and then swapped, so the bytes 0x40 0x01 give 0x4001,
		// which becomes 0x0140 = 320 pixels per strip row.
		return getLittleEndingInt(byteArrayToInt(datas, 6, 2));
	}
	
	public int getHeight(byte[] datas) {
		return byteArrayToInt(datas, 8, 1);
	}

	private int getTotalFonts(byte[] datas){
		return getLittleEndingInt(byteArrayToInt(datas, 9, 2));
	}
	
	private int getFontsWidth(byte[] datas, int index){
		// The byte count at offset 9 sizes the width table. Entry 0 holds the narrow glyph width
		// and entry 67 holds the wide glyph width.
		return byteArrayToInt(clipByteArray(datas, 11, getTotalFonts(datas)), index, 1);
	}
	
	private byte[] getResultDatas(byte[] datas){
		int start = 11 + getTotalFonts(datas);
		// Glyph bits start right after the width table. The file's final byte is left out of the
		// copy.
		return clipByteArray(datas, start, datas.length - start - 1);
	}
	
	private List<Bitmap> getBitmaps(String[] texts, byte[] iconDatas, int width, int bitWidth, 
			int fontHeight, int fontWidth, int chineseWidth, int displayColour) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String txt : texts) {
			bitmaps.add(getResultBitmap(iconDatas, txt, width, bitWidth, fontHeight, fontWidth, chineseWidth, displayColour));
		}
		
		return bitmaps;
	}

	private Bitmap getResultBitmap(byte[] iconDatas, String string,
			int width, int bitWidth, int height, int fontWidth, int chineseWidth, int disColour) {
		Bitmap resultBitmap = null;
		
		resultBitmap = Bitmap.createBitmap(bitWidth, height, Bitmap.Config.ARGB_8888);
		int bitmapWidth = getBitmapWidth(string, fontWidth, chineseWidth);

		int startX = 0;
		// Centres shorter text: for a bitWidth of 100 and text 80 wide, drawing starts at x = 10.
		if(bitWidth > bitmapWidth) {
			int fix = (bitWidth - bitmapWidth)/2;
			startX += fix;
		}

		char[] chars = string.toCharArray();
		for (char temp : chars) {
			int index = FONT_SOURCE.indexOf(temp);
			
			// Unknown characters leave a blank gap
			if (index < 0) {
				startX += fontWidth;
				continue;
			}
			
			startX = drawChar(resultBitmap, startX, 0, iconDatas, index, width, height, fontWidth, chineseWidth, disColour);
		}
		return resultBitmap;
	}
	
	private int drawChar(Bitmap bitmap, int startX, int startY, byte[] iconDatas, int index, int width, int height, int fontWidth, int chineseWidth, int disColour) {
		int start = 0;
		int char_width = 0;
		
		// The glyph's first column in the strip is its index times the narrow width. Past index
		// 67, wide glyphs follow all 67 narrow ones: with widths 8 and 16, index 69 starts at 536
		// + 32 = 568.
		if (index < FONT_NUM_EN_COUNT) {
			start = index * fontWidth;
			char_width = fontWidth;
		} else {
			start = fontWidth * FONT_NUM_EN_COUNT + (index - FONT_NUM_EN_COUNT) * chineseWidth;
			char_width = chineseWidth;
		}

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < char_width; j++) {
				// Bit offset within the whole strip: row i spans width bits, so row 2, column 3 of
				// a glyph starting at 24 in a 320-wide strip is 640 + 27 = 667.
				int postion = i * width + j + start;
				byte data = iconDatas[postion / 8];
				// Pixels are packed one bit each, most significant bit first
				if ((data & (1 << (8 - (postion % 8) - 1))) > 0) {
					bitmap.setPixel(startX + j, startY + i, disColour);
				}
			}
		}
		// The returned x is where the next glyph begins.
		return startX + char_width;
	}

	/**
	 * Must match the advances used while drawing: unknown characters count as narrow, like the
	 * gaps getResultBitmap leaves for them.
	 */
	private int getBitmapWidth(String inText, int fontWidth, int chineseWidth) {
		int width = 0;
		
		char[] chars = inText.toCharArray();
		for (char temp : chars) {
			int index = FONT_SOURCE.indexOf(temp);
			if (index < 0){
				width += fontWidth;
				continue;
			}
			if (index < FONT_NUM_EN_COUNT){
				width += fontWidth;
			} else {
				width += chineseWidth;
			}
		}
		return width;
	}

	/**
	 * Combines len bytes big-endian into an int; a len outside 1..4 returns 0.
	 */
	public static int byteArrayToInt(byte[] b, int startIndex, int len) {
		byte[] tempBs = new byte[4];
		if (len == 1) {
			tempBs[0] = 0;
			tempBs[1] = 0;
			tempBs[2] = 0;
			tempBs[3] = b[startIndex];
		}
		if (len == 2) {
			tempBs[0] = 0;
			tempBs[1] = 0;
			tempBs[2] = b[startIndex];
			tempBs[3] = b[startIndex + 1];
		}
		if (len == 3) {
			tempBs[0] = 0;
			tempBs[1] = b[startIndex];
			tempBs[2] = b[startIndex + 1];
			tempBs[3] = b[startIndex + 2];
		}
		if (len == 4) {
			tempBs[0] = b[startIndex];
			tempBs[1] = b[startIndex + 1];
			tempBs[2] = b[startIndex + 2];
			tempBs[3] = b[startIndex + 3];
		}
		int value = ((tempBs[0] & 0xFF) << 24) | ((tempBs[1] & 0xFF) << 16)
				| ((tempBs[2] & 0xFF) << 8) | (tempBs[3] & 0xFF);
		return value;
	}

	public static byte[] clipByteArray(byte[] b, int startIndex, int len) {
		byte[] data = new byte[len];
		System.arraycopy(b, startIndex, data, 0, len);
		return data;
	}

	/**
	 * Swaps the low two bytes and drops any higher ones, so 0x3412 becomes 0x1234.
	 */
	public static int getLittleEndingInt(int value) {
		int temp = 0;
		temp |= ((value & 0xFF) << 8);
		temp |= ((value & 0xFF00) >> 8);
		return temp;
	}
}
