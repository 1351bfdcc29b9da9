/*
 * Prepares five label sets for a clock face as packed bitmap byte lists: month names, weekday
 * names, digits with separators, CJK date and time units, and AM/PM. Each set has one per-entry
 * width, and all sets share one lineHeight. buildClockFace chooses the path by size. Up to 64, it
 * draws with ClockFontReader's bitmap font into cells sized in font character widths. Above 64, it
 * lays out each string with TextPaint and the typeface FontManager returns for "宋体", padding every
 * entry to the widest in its set. Each bitmap becomes bytes through bitmapToBytes, and callers
 * read the public fields after buildClockFace returns.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

import app.card.FontManager;

import java.util.ArrayList;
import java.util.List;

public class ClockTextRenderer {

	private Context context;
	private int textSize;
	private Typeface typeface;

	/**
	 * Row count shared by every bitmap in all five sets; each byte list holds its entries back to
	 * back in array order.
	 */
	public int lineHeight = 0; // 文本高度
	public int hourWidth = 0;// 月份文本宽度
	public int minuteWidth = 0;// 星期文本宽度
	public int separatorWidth = 0; // 数字及分隔符宽度
	public int unitWidth = 0;// 年月日宽度
	public int ampmWidth = 0;// AM PM格式
	public List<Byte> hourBytes = new ArrayList<Byte>();
	public List<Byte> minuteBytes = new ArrayList<Byte>();
	public List<Byte> separatorBytes = new ArrayList<Byte>();
	public List<Byte> unitBytes = new ArrayList<Byte>();
	public List<Byte> ampmBytes = new ArrayList<Byte>();

	public ClockTextRenderer(Context context) {
		this.context = context;
		// Fetched once here and used by both system-font measuring and drawing; the bitmap-font
		// path does not use it.
		typeface = FontManager.getInstance(context).getTypeface("宋体");
	}

	// ==========================================================================
	// 星期文本
	// ==========================================================================
	private String[] weekdayNames(int language) {
		List<String> texts = new ArrayList<String>();

		// Codes 0 to 16 each give seven names with Sunday at index 0; any other code gives an
		// empty array.
		switch (language) {
		case 0:
			texts.add("星期日");
			texts.add("星期一");
			texts.add("星期二");
			texts.add("星期三");
			texts.add("星期四");
			texts.add("星期五");
			texts.add("星期六");
			break;

		case 1:
			texts.add("Sun");
			texts.add("Mon");
			texts.add("Tue");
			texts.add("Wed");
			texts.add("Thu");
			texts.add("Fri");
			texts.add("Sat");
			break;

		case 2:
			texts.add("Sunday");
			texts.add("Monday");
			texts.add("Tuesday");
			texts.add("Wednesday");
			texts.add("Thursday");
			texts.add("Friday");
			texts.add("Saturday");
			break;

		case 3:
			texts.add("Pazar");
			texts.add("Pazartesi");
			texts.add("Sali");
			texts.add("Çarşamba");
			texts.add("Perşembe");
			texts.add("Cuma");
			texts.add("Cumartesi");
			break;

		case 4:
			texts.add("یکشنبه");
			texts.add("دوشنبه");
			texts.add("سه شنبه");
			texts.add("چهارشنبه");
			texts.add("پنج شنبه");
			texts.add("جمعه");
			texts.add("شنبه");
			break;

		case 5:
			texts.add("Вс");
			texts.add("Пн");
			texts.add("Вт");
			texts.add("Ср");
			texts.add("Чт");
			texts.add("Пт");
			texts.add("Сб");
			break;

		case 6:
			texts.add("Chủ Nhật");
			texts.add("thứ hai");
			texts.add("Thứ ba");
			texts.add("Thứ tư");
			texts.add("Thứ năm");
			texts.add("Thứ sáu");
			texts.add("Thứ bảy");
			break;

		case 7:
			texts.add("Minggu");
			texts.add("Senin");
			texts.add("Selasa");
			texts.add("Rabu");
			texts.add("Kamis");
			texts.add("Jumat");
			texts.add("Sabtu");
			break;

		case 8:
			texts.add("niedziela");
			texts.add("poniedziałek");
			texts.add("wtorek");
			texts.add("środa");
			texts.add("czwartek");
			texts.add("piątek");
			texts.add("sobota");
			break;

		case 9:
			texts.add("일요일");
			texts.add("월요일");
			texts.add("화요일");
			texts.add("수요일");
			texts.add("목요일");
			texts.add("금요일");
			texts.add("토요일");
			break;

		case 10:
			texts.add("にちようび");
			texts.add("げつようび");
			texts.add("かようび");
			texts.add("すいようび");
			texts.add("もくようび");
			texts.add("きんようび");
			texts.add("どようび");
			break;

		case 11:
			texts.add("domingo");
			texts.add("lunes");
			texts.add("martes");
			texts.add("miércoles");
			texts.add("jueves");
			texts.add("viernes");
			texts.add("sábado");
			break;

		case 12:
			texts.add("Neděle");
			texts.add("Pondělí");
			texts.add("Úterý");
			texts.add("Středa");
			texts.add("Čtvrtek");
			texts.add("Pátek");
			texts.add("Sobota");
			break;

		case 13:
			texts.add("Неделя");
			texts.add("Понеделник");
			texts.add("Вторник");
			texts.add("Сряда");
			texts.add("Четвъртък");
			texts.add("Петък");
			texts.add("Събота");
			break;

		case 14:
			texts.add("Sonntag");
			texts.add("Montag");
			texts.add("Dienstag");
			texts.add("Mittwoch");
			texts.add("Donnerstag");
			texts.add("Freitag");
			texts.add("Samstag");
			break;

		case 15:
			texts.add("Dimanche");
			texts.add("Lundi");
			texts.add("Mardi");
			texts.add("Mercredi");
			texts.add("Jeudi");
			texts.add("Vendredi");
			texts.add("Samedi");
			break;

		case 16:
			texts.add("Ням");
			texts.add("Даваа");
			texts.add("Мягмар");
			texts.add("Лхагва");
			texts.add("Пүрэв");
			texts.add("Баасан");
			texts.add("Бямба");
			break;

		default:
			break;
		}

		String[] result = new String[texts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = texts.get(i);
		}
		return result;
	}

	// ==========================================================================
	// 月
	// ==========================================================================
	private String[] monthNames(int language) {
		List<String> texts = new ArrayList<String>();

		// Only codes 3, 4, 17 and 18 have names, and any other code gives an empty array. Codes 3,
		// 17 and 18 end each name with a space, while code 4 starts each with one.
		if (3 == language) {
			texts.add("Jan ");
			texts.add("Feb ");
			texts.add("Mar ");
			texts.add("Apr ");
			texts.add("May ");
			texts.add("Jun ");
			texts.add("Jul ");
			texts.add("Aug ");
			texts.add("Sep ");
			texts.add("Oct ");
			texts.add("Nov ");
			texts.add("Dec ");
		} else if (4 == language) {
			texts.add(" January");
			texts.add(" February");
			texts.add(" March");
			texts.add(" April");
			texts.add(" May");
			texts.add(" June");
			texts.add(" July");
			texts.add(" August");
			texts.add(" September");
			texts.add(" October");
			texts.add(" November");
			texts.add(" December");
		} else if (17 == language) {
			texts.add("Januar ");
			texts.add("Februar ");
			texts.add("März ");
			texts.add("April ");
			texts.add("Mai ");
			texts.add("Juni ");
			texts.add("Juli ");
			texts.add("August ");
			texts.add("September ");
			texts.add("Oktober ");
			texts.add("November ");
			texts.add("Dezember ");
		} else if (18 == language) {
			texts.add("Jan ");
			texts.add("Feb ");
			texts.add("Mrz ");
			texts.add("Apr ");
			texts.add("Mai ");
			texts.add("Jun ");
			texts.add("Jul ");
			texts.add("Aug ");
			texts.add("Sep ");
			texts.add("Okt ");
			texts.add("Nov ");
			texts.add("Dez ");
		}

		String[] result = new String[texts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = texts.get(i);
		}
		return result;
	}

	// ==========================================================================
	// 数字和分隔符
	// ==========================================================================
	private String[] digitSymbols() {
		// Fifteen symbols, all inside the first 67 characters of ClockFontReader's set, so in the
		// font path each fills one glyphWidth cell exactly.
		return new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", ",", "-", "." };
	}

	// ==========================================================================
	// AM PM
	// ==========================================================================
	private String[] amPmStrings() {
		// The leading space makes each entry three characters, which the font path sizes as 3 ×
		// glyphWidth.
		return new String[] { " AM", " PM" };
	}

	// ==========================================================================
	// 单位
	// ==========================================================================
	private String[] unitStrings() {
		// All seven are CJK characters at index 67 or above, drawn with the wider CJK cell in the
		// font path.
		return new String[] { "年", "月", "日", "时", "分", "秒", "時" };
	}

	// ==========================================================================
	// 位图列表转为字节
	// ==========================================================================
	private List<Byte> bitmapsToBytes(List<Bitmap> bitmaps) {
		// Concatenates each bitmap's bytes in list order with nothing between entries.
		List<Byte> byteList = new ArrayList<Byte>();
		for (Bitmap bitmap : bitmaps) {
			byte[] bytes = bitmapToBytes(bitmap);
			for (byte b : bytes) {
				byteList.add(b);
			}
		}
		return byteList;
	}

	// ==========================================================================
	// 测量文本最大高度
	// ==========================================================================
	private int measureTextHeight(int size) {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(size);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height, rounded to nearest:
		// descent 15.2 and ascent -52.8 give 68.
		return (int) (fm.descent - fm.ascent + 0.5);
	}

	// ==========================================================================
	// 获取文本数组中文本的最大宽度
	// ==========================================================================
	private int maxTextWidth(String[] texts, int size) {
		// An empty array returns 0. Each width is rounded to the nearest pixel before comparing,
		// so 31.4 and 31.6 count as 31 and 32.
		int max = 0;
		for (String text : texts) {
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(typeface);
			textPaint.setTextSize(size);
			// 获取文本宽度需要四舍五入
			int width = (int) (textPaint.measureText(text) + 0.5);
			max = width > max ? width : max;
		}
		return max;
	}

	// ==========================================================================
	// 创建字库
	// ==========================================================================
	public void buildClockFace(int textSize, int monthLanguage,
			int weekLanguage) {

		this.textSize = textSize;

		String[] monthNames = monthNames(monthLanguage);
		String[] weekdayNames = weekdayNames(weekLanguage);
		String[] dateWdsDlts = digitSymbols();
		String[] units = unitStrings();
		String[] amPm = amPmStrings();

		// 64号及以下的字号由ClockFontReader读取点阵字库生成
		if (this.textSize <= 64) {
			// Sizes below 9 also take this path, and loadFontFile then loads the size-12 font.
			ClockFontReader fontReader = new ClockFontReader(context);
			byte[] fontBytes = fontReader.loadFontFile(textSize);
			if (fontBytes == null || fontBytes.length == 0) {
				// If the font cannot be read, every set is reset to width 0 and an empty list
				// instead of keeping earlier values.
				lineHeight = 0; // 文本高度
				hourWidth = 0; // 月份文本宽度
				minuteWidth = 0; // 星期文本宽度
				separatorWidth = 0;// 数字及分隔符宽度
				unitWidth = 0;// 年月日宽度
				ampmWidth = 0; // AM PM格式
				hourBytes = new ArrayList<Byte>();
				minuteBytes = new ArrayList<Byte>();
				separatorBytes = new ArrayList<Byte>();
				unitBytes = new ArrayList<Byte>();
				ampmBytes = new ArrayList<Byte>();
			} else {
				// glyphWidth is the cell width for digits, Latin letters and separators;
				// glyphHeight holds readGlyphWidth's value, the CJK cell width, and is used only
				// as a width below.
				int glyphWidth = fontReader.readMaxWidth(fontBytes);
				int glyphHeight = fontReader.readGlyphWidth(fontBytes);
				int lineSpacing = fontReader.readLineSpacing(fontBytes);
				lineHeight = lineSpacing;
				// Cells are sized for the longest name. "Jan " is four fixed-width cells because
				// the space counts as one, and " September" is ten, so code 4 uses 10 ×
				// glyphWidth. Other month codes leave hourWidth and hourBytes as they were.
				if (monthLanguage == 3) {
					hourWidth = glyphWidth * 4;
					List<Bitmap> bitmaps = fontReader.renderStrings(monthNames,
							fontBytes, hourWidth, glyphWidth, glyphHeight,
							lineSpacing, Color.RED);
					hourBytes = bitmapsToBytes(bitmaps);
				} else if (monthLanguage == 4) {
					hourWidth = glyphWidth * 10;
					List<Bitmap> bitmaps = fontReader.renderStrings(monthNames,
							fontBytes, hourWidth, glyphWidth, glyphHeight,
							lineSpacing, Color.RED);
					hourBytes = bitmapsToBytes(bitmaps);
				}

				// Code 0 uses three CJK cells for names like 星期日, code 1 three Latin cells, and
				// code 2 nine cells for "Wednesday", with shorter names centred. Other codes leave
				// minuteWidth and minuteBytes unchanged.
				if (weekLanguage == 0) {
					minuteWidth = glyphHeight * 3;
					List<Bitmap> bitmaps = fontReader.renderStrings(
							weekdayNames, fontBytes, minuteWidth, glyphWidth,
							glyphHeight, lineHeight, Color.RED);
					minuteBytes = bitmapsToBytes(bitmaps);
				} else if (weekLanguage == 1) {
					minuteWidth = glyphWidth * 3;
					List<Bitmap> bitmaps = fontReader.renderStrings(
							weekdayNames, fontBytes, minuteWidth, glyphWidth,
							glyphHeight, lineHeight, Color.RED);
					minuteBytes = bitmapsToBytes(bitmaps);
				} else if (weekLanguage == 2) {
					minuteWidth = glyphWidth * 9;
					List<Bitmap> bitmaps = fontReader.renderStrings(
							weekdayNames, fontBytes, minuteWidth, glyphWidth,
							glyphHeight, lineHeight, Color.RED);
					minuteBytes = bitmapsToBytes(bitmaps);
				}

				// Every unit is a single CJK character, so one CJK cell fits it exactly.
				unitWidth = glyphHeight;
				{
					List<Bitmap> bitmaps = fontReader.renderStrings(units,
							fontBytes, unitWidth, glyphWidth, glyphHeight,
							lineHeight, Color.RED);
					unitBytes = bitmapsToBytes(bitmaps);
				}

				// One fixed-width cell holds each digit or separator.
				separatorWidth = glyphWidth;
				{
					List<Bitmap> bitmaps = fontReader.renderStrings(dateWdsDlts,
							fontBytes, separatorWidth, glyphWidth, glyphHeight,
							lineHeight, Color.RED);
					separatorBytes = bitmapsToBytes(bitmaps);
				}

				// Three cells cover " AM" and " PM", and the leading space is drawn as a blank
				// cell.
				ampmWidth = glyphWidth * 3;
				{
					List<Bitmap> bitmaps = fontReader.renderStrings(amPm,
							fontBytes, ampmWidth, glyphWidth, glyphHeight,
							lineHeight, Color.RED);
					ampmBytes = bitmapsToBytes(bitmaps);
				}
			}

		} else {
			// 用系统字体手动绘制文本
			lineHeight = measureTextHeight(this.textSize);
			// The lists are replaced rather than cleared, so lists read from these fields earlier
			// keep their old contents.
			hourBytes = new ArrayList<Byte>();
			minuteBytes = new ArrayList<Byte>();
			separatorBytes = new ArrayList<Byte>();
			unitBytes = new ArrayList<Byte>();
			ampmBytes = new ArrayList<Byte>();

			// 获取文本数组中的最大宽度，然后全部按这个宽度处理
			hourWidth = maxTextWidth(monthNames, textSize);
			// 把所有文本弄成一样宽
			for (String month : monthNames) {
				// Null and empty entries are skipped and add no bytes. A month code other than 3,
				// 4, 17 or 18 gives an empty array, leaving hourWidth 0 and hourBytes empty.
				if (month != null && !"".equals(month)) {
					byte[] bytes = renderText(month, textSize, hourWidth, lineHeight);
					for (byte b : bytes) {
						hourBytes.add(b);
					}
				}
			}

			// 获取文本数组中的最大宽度，然后全部按这个宽度处理
			minuteWidth = maxTextWidth(weekdayNames, textSize);
			// 把所有文本弄成一样宽
			for (String month : weekdayNames) {
				// A weekday code outside 0 to 16 likewise leaves minuteWidth 0 and minuteBytes
				// empty.
				if (month != null && !"".equals(month)) {
					byte[] bytes = renderText(month, textSize, minuteWidth, lineHeight);
					for (byte b : bytes) {
						minuteBytes.add(b);
					}
				}
			}

			// 获取文本数组中的最大宽度，然后全部按这个宽度处理
			separatorWidth = maxTextWidth(dateWdsDlts, textSize);
			// 把所有文本弄成一样宽
			for (String month : dateWdsDlts) {
				if (month != null && !"".equals(month)) {
					byte[] bytes = renderText(month, textSize, separatorWidth,lineHeight);
					for (byte b : bytes) {
						separatorBytes.add(b);
					}
				}
			}

			// 获取文本数组中的最大宽度，然后全部按这个宽度处理
			unitWidth = maxTextWidth(units, textSize);
			// 把所有文本弄成一样宽
			for (String month : units) {
				if (month != null && !"".equals(month)) {
					byte[] bytes = renderText(month, textSize, unitWidth, lineHeight);
					for (byte b : bytes) {
						unitBytes.add(b);
					}
				}
			}

			// 获取文本数组中的最大宽度，然后全部按这个宽度处理
			ampmWidth = maxTextWidth(amPm, textSize);
			// 把所有文本弄成一样宽
			for (String month : amPm) {
				if (month != null && !"".equals(month)) {
					byte[] bytes = renderText(month, textSize, ampmWidth, lineHeight);
					for (byte b : bytes) {
						ampmBytes.add(b);
					}
				}
			}
		}
	}

	// ==========================================================================
	// 将文本居中渲染为指定宽高的位图字节
	// ==========================================================================
	private byte[] renderText(String text, int textSize, int width, int height) {
		// Zero or negative sizes return an empty array, since Bitmap.createBitmap rejects them.
		if(width <= 0 || height <= 0){
			return new byte[0];
		}

		Spannable spannable = new SpannableString(text);
		// The centre span aligns each line horizontally within width, taking precedence over the
		// layout's ALIGN_NORMAL.
		spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),	0, spannable.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		textPaint.setColor(Color.RED);

		// 利用DynamicLayout对文本进行排版
		DynamicLayout layout = new DynamicLayout(spannable, textPaint, width,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

		// 排版高度超过目标高度时，按排版高度生成位图
		int bitmapHeight = height;
		// If the layout is taller than the target, for example when a string wraps within width,
		// the bitmap takes the layout height. With layout 80 and target 68, the crop later keeps
		// rows 6 to 73, the middle band.
		if (layout.getHeight() > height) {
			bitmapHeight = layout.getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, bitmapHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// 默认为透明色
		canvas.drawColor(Color.TRANSPARENT);

		// 居中
		int space = 0;
		if (bitmapHeight > height) {
			space = (bitmapHeight - height) / 2;
		} else {
			// Otherwise the text moves down by half the spare rows, so height 68 with layout 60
			// shifts it by 4, and the crop starts at row 0.
			canvas.translate(0.0F, (float) ((bitmapHeight - layout.getHeight()) / 2));
		}

		layout.draw(canvas);

		// Cropping to width × height makes every entry of a set the same size whatever the layout
		// height was.
		bitmap = Bitmap.createBitmap(bitmap, 0, space, width, height);
		byte[] textBytes = bitmapToBytes(bitmap);
		
		return textBytes;
	}

	// ==========================================================================
	// 绘制位图为字节数组
	// ==========================================================================
	private byte[] bitmapToBytes(Bitmap bitmap) {
		int width = bitmap.getWidth(); // 一行的像素点的个数
		int height = bitmap.getHeight(); // 行数

		// Rounds the width up to a multiple of 8, so 13 becomes 16. It copies onto a larger
		// transparent bitmap at the top-left, so the added columns stay empty.
		int padding = width % 8;
		if (padding != 0) {
			width = width + 8 - padding;
		}

		if (width != bitmap.getWidth()) {
			Bitmap newBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBmp);
			canvas.drawBitmap(bitmap, 0, 0, null);
			bitmap = newBmp;
		}

		int mode = 0;
		int colorThreshold = 1;

		byte[] bytes = BitmapPacker.packHorizontal(bitmap, mode,
				colorThreshold, null);

		return bytes;
	}
}
