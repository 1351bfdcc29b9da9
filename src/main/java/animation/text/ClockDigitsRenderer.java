/*
 * Builds the clock's digit set (0 to 9 and the decimal point) from a bitmap font asset through
 * ClockFontReader, and optionally a fixed label drawn with inherited text routines. Each result is
 * stored as a byte list with its pixel size in public fields. These fields hold zero sizes and
 * empty lists until renderDigits succeeds.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockDigitsRenderer extends PackedTextBitmapRenderer {
	public int digitWidth = 0; // 数字宽度
	public List<Byte> digitBytes = new ArrayList<Byte>();// 完整数字
	public int digitHeight = 0; // 数字高度

	public int textWidth = 0;// 固定文本宽度
	public int textHeight = 0;// 固定文本高度
	public List<Byte> textBytes = new ArrayList<Byte>();// 固定文本字节

	public ClockDigitsRenderer(Context context) {
		super(context);
	}

	// ==========================================================================
	// 0~9和.符号
	// ==========================================================================
	private String[] digitSymbols() {
		return new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",	"." };
	}

	// ==========================================================================
	// 创建数字字库和固定文本字库
	// 数字字库由点阵字库文件生成，固定文本按系统字体绘制
	// ==========================================================================
	public void renderDigits(int textSize,String fixedText) {
		// Stored in the inherited spacing field, which both picks the font asset and sizes the
		// fixed text.
		this.spacing = textSize;

		String[] digits = digitSymbols();

		ClockFontReader fontReader = new ClockFontReader(context);
		byte[] fontBytes = fontReader.loadFontFile(this.spacing);
		// With no font asset the method returns before any field changes, so the digits and the
		// fixed text both keep their earlier values.
		if (fontBytes == null) {
			return;
		}

		int glyphWidth = fontReader.readMaxWidth(fontBytes);
		int glyphHeight = fontReader.readGlyphWidth(fontBytes);
		int lineSpacing = fontReader.readLineSpacing(fontBytes);
		this.digitHeight = lineSpacing;
		if (fontBytes == null) {
			return;
		}
		this.digitWidth = glyphWidth;
		// The cell width equals the per-character width, so each symbol fills its cell starting at
		// x = 0; with a width of 8, every bitmap is 8 × lineSpacing.
		List<Bitmap> bitmaps = fontReader.renderStrings(digits, fontBytes,digitWidth, glyphWidth, glyphHeight, lineSpacing,Color.RED);
		this.digitBytes = encodeBitmaps(bitmaps);

		// With empty fixed text, textWidth, textHeight and textBytes keep their previous values.
		// Otherwise textBytes is replaced with the new text's bytes.
		if (!TextUtils.isEmpty(fixedText)) {
			// 根据选择的字体大小计算出文本高度
			textHeight = measureHeight(this.spacing);
			// 获取文本宽度
			textWidth = measureWidth(fixedText, this.spacing);
			// 绘制文本
			textBytes.clear();
			for (byte b : renderText(fixedText, this.spacing, textWidth,textHeight)) {
				textBytes.add(b);
			}
		}
	}
}
