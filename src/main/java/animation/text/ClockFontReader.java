/*
 * Loads a size-specific bitmap font from the clock_fonts assets and paints strings from it into
 * ARGB bitmaps, one set bit per pixel. loadFontFile returns the raw bytes. The read methods take
 * sizes from a header and from a one-byte-per-entry table starting at byte 11. renderStrings then
 * cuts out the glyph bits after that table and draws each string centred in a fixed-size bitmap. A
 * character's glyph is found by its position in SUPPORTED_CHARACTERS: the first 67 share one width
 * and the rest use another.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClockFontReader {

	private Context context;

	public ClockFontReader(Context context) {
		this.context = context;
	}

	// 加载字体文件
	public byte[] loadFontFile(int textSize) {
		// Sizes outside 9 to 64 fall back to 12, so a size of 80 loads clock_fonts/font12.bhf.
		if (textSize < 9 || textSize > 64) {
			textSize = 12;
		}

		byte[] data = null;
		try {
			String fontName = "clock_fonts/font" + String.valueOf(textSize) + ".bhf";
			InputStream inputStream = context.getAssets().open(fontName);
			if (inputStream == null) {
				return null;
			}

			// Reads the whole asset in 1 KB chunks; any exception is printed and null is returned,
			// which callers treat as having no font.
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			data = bos.toByteArray();
			inputStream.close();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
	
	public int readLineSpacing(byte[] fontBytes) {
		// Header byte 8 as an unsigned value; callers use it as the row count of every bitmap.
		return ClockFontReader.readInt(fontBytes, 8, 1);
	}
	

	public int readMaxWidth(byte[] fontBytes) {
		return readHeaderByte(fontBytes, 0);
	}
	
	public int readGlyphWidth(byte[] fontBytes) {
		return readHeaderByte(fontBytes, 67);
	}
	

	private int readHeaderByte(byte[] fontBytes, int index) {
		int dataOffset = readDataOffset(fontBytes);
		// The table covers the bytes from offset 11 up to the glyph data. Entry 0 is the width
		// drawGlyph uses for indices below 67, and entry 67 is the width it uses from index 67 on.
		byte[] widthsData = ClockFontReader.copyBytes(fontBytes, 11, dataOffset);
		return ClockFontReader.readInt(widthsData, index, 1);
	}
	
	private int readDataOffset(byte[] fontBytes) {
		// The 16-bit field at bytes 9 and 10 is stored low byte first: readInt builds it high byte
		// first and swapBytes16 reverses that, so bytes 0x20, 0x01 give 0x0120 = 288.
		int data = ClockFontReader.readInt(fontBytes, 9, 2);
		return ClockFontReader.swapBytes16(data);
	}


	// ==========================================================================
	// 读取字形数据每行的位数
	// ==========================================================================
		private int readGlyphHeight(byte[] fontBytes) {
		// Same low-byte-first layout at bytes 6 and 7; the value is the number of bits in one row
		// of the glyph strip.
		int data = ClockFontReader.readInt(fontBytes, 6, 2);
		return ClockFontReader.swapBytes16(data);
	}

	private byte[] glyphData(byte[] fontBytes) {
		int dataOffset = readDataOffset(fontBytes);
		// Glyph bits start right after the 11 header bytes and the table, and the copied length
		// leaves out the file's last byte.
		dataOffset += 11;
		
		int dataLength = fontBytes.length - dataOffset - 1;
		return ClockFontReader.copyBytes(fontBytes, dataOffset, dataLength);
	}
	
	public static byte[] copyBytes(byte[] input, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(input, offset, out, 0, length);
		return out;
	}
		
	public static int swapBytes16(int value) {
		// Swaps the two low bytes, so 0x3412 becomes 0x1234; any bits above 16 are dropped.
		return ((value & 0x00FF) << 8) | ((value & 0xFF00) >> 8);
	}

	public static int readInt(byte[] data, int offset, int len) {
		// Big-endian unsigned read of 1 to 4 bytes; any other len leaves temp all zero and yields
		// 0. For example, bytes 0x01, 0x02 with len 2 give 258.
		byte[] temp = new byte[4];
		if (len == 1) {
			temp[0] = 0x00;
			temp[1] = 0x00;
			temp[2] = 0x00;
			temp[3] = data[offset];
		}
		if (len == 2) {
			temp[0] = 0x00;
			temp[1] = 0x00;
			temp[2] = data[offset];
			temp[3] = data[offset + 1];
		}
		if (len == 3) {
			temp[0] = 0x00;
			temp[1] = data[offset];
			temp[2] = data[offset + 1];
			temp[3] = data[offset + 2];
		}
		if (len == 4) {
			temp[0] = data[offset];
			temp[1] = data[offset + 1];
			temp[2] = data[offset + 2];
			temp[3] = data[offset + 3];
		}
		return ((temp[0] & 0xFF) << 24) | ((temp[1] & 0xFF) << 16) |
			   ((temp[2] & 0xFF) << 8) | (temp[3] & 0xFF);

	}
		

	public List<Bitmap> renderStrings(String[] strings, byte[] fontBytes,int width, int maxWidth, int glyphWidth, int height, int color) {
		// 字形数据每行的位数
		int glyphHeight = readGlyphHeight(fontBytes);
		// The strip holds all characters side by side: each row is glyphHeight bits wide, and row
		// j of every glyph sits in strip row j.
		byte[] glyphData = glyphData(fontBytes);
		return renderGlyphs(strings, glyphData, glyphHeight, width, height, maxWidth,glyphWidth, color);
	}

	private List<Bitmap> renderGlyphs(String[] strings, byte[] glyphData,int glyphHeight, int width, int height, int maxWidth, int glyphWidth, int color) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String str : strings) {
			Bitmap bm = renderString(glyphData, str, glyphHeight, width, height, maxWidth, glyphWidth, color);
			bitmaps.add(bm);
		}
		return bitmaps;
	}

	/**
	 * Position in this string is the glyph index: the first 67 (digits, / : , - . and the Latin
	 * letters) use maxWidth, and the CJK characters after them use glyphWidth.
	 */
	static final String SUPPORTED_CHARACTERS = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";
	
	// ==========================================================================
	// 返回点阵排列后的宽度
	// ==========================================================================
	private int measureString(String str, int maxWidth, int glyphWidth) {
		int width = 0;

		for(char ch : str.toCharArray()) {
			// Characters below index 67 and characters outside the set count maxWidth, while
			// indices 67 and up count glyphWidth; "Mon" measures 3 × maxWidth and "星期一" 3 ×
			// glyphWidth.
			int index = SUPPORTED_CHARACTERS.indexOf(ch);
			if (index < 0) {
				width += maxWidth;
			} else if (index >= 67) {
				width += glyphWidth;
			} else {
				width += maxWidth;
			}
		}
		return width;
	}

	// ==========================================================================
	// 绘制点阵文本
	// ==========================================================================
	private Bitmap renderString(byte[] glyphData, String text, int glyphHeight,int width, int height, int maxWidth, int glyphWidth, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// 居中
		int validWidth = measureString(text, maxWidth, glyphWidth);
		int x = 0;
		if (width > validWidth) {
			// A bitmap 40 wide holding text 24 wide starts drawing at x = 8; if the text is not
			// narrower than the bitmap, drawing starts at x = 0.
			x = (width - validWidth) / 2;
		}

		int y = 0;
		for(char ch : text.toCharArray()) {
			int index = SUPPORTED_CHARACTERS.indexOf(ch);
			if (index < 0) {
				// A character outside the set, such as a space, leaves a blank gap maxWidth wide.
				x += maxWidth;
			} else {
				x = drawGlyph(bitmap, x, y, glyphData, index, glyphHeight, height, maxWidth, glyphWidth, color);
			}
		}

		return bitmap;
	}

	// ==========================================================================
	// 绘制点阵字符
	// ==========================================================================
	private int drawGlyph(Bitmap bitmap, int x, int y, byte[] glyphData, int index, int glyphHeight, int height, int maxWidth, int glyphWidth, int color) {
		int start = 0;
		int colmWidth = 0;
		// start is the glyph's first column within each strip row; index 2 with maxWidth 8 starts
		// at column 16.
		if (index < 67) {
			start = index * maxWidth; // 0~66是等宽的
			colmWidth = maxWidth;
		} else {
			start = 67 * maxWidth + (index - 67) * glyphWidth; // 中文字符从67开始
			colmWidth = glyphWidth;
		}

		for (int j = 0; j < height; j++) {
			for (int i = 0; i < colmWidth; i++) {
				// 行偏移加上当前列
				int offset = glyphHeight * j + i;
				offset = offset + start; // 起始位置
				// Bits are read most significant first: offset 10 falls in byte 1 and tests mask
				// 0x20.
				byte b = glyphData[offset / 8];
				int mod = offset % 8;
				int bit = 1 << (8 - mod - 1);
				if ((b & bit) > 0) {
					bitmap.setPixel(x + i, y + j, color);
				}
			}
		}

		// Returns the x where the next character begins.
		return x + colmWidth;
	}
}
