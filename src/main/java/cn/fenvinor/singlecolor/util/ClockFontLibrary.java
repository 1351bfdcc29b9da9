/*
 * Builds packed glyph tables for a clock display. For a chosen font size and month and weekday
 * styles, it draws each month name, weekday name, digit or separator, date-unit character and
 * AM/PM marker into a bitmap. Every entry in a group shares one width and the common fontHeight.
 * init picks one of two renderers: at size 36 or below it draws from FontLibrary's stored glyph
 * data, and above that it lays text out with the typeface loaded in the constructor. Each bitmap
 * is turned into bytes by redrawImage, and the results are appended back to back to the public
 * lists in word-array order. The public fields hold meaningful data only after init has run.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

import app.card.FontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The widths and fontHeight describe one cell of the matching byte list. For example, entry i of
 * numberBytes is the i-th fixed-size block, drawn numericWidth pixels wide and fontHeight tall.
 */
public class ClockFontLibrary {
    private static final int MIN_PIXEL = 8;
    private Context mContext;
    private Typeface mTypeface;
    private int mFontSize;
    public int fontHeight = 0;
    public int monthWidth = 0;
    public int weekWidth = 0;
    public int numericWidth = 0;
    public int yearWidth = 0;
    public int ampmWidth = 0;
    public List<Byte> monthBytes = new ArrayList();
    public List<Byte> weekBytes = new ArrayList();
    public List<Byte> numberBytes = new ArrayList();
    public List<Byte> chineseBytes = new ArrayList();
    public List<Byte> ampmBytes = new ArrayList();

    /**
     * Loads the named typeface once; getFontHeight, getTextWidth and createWordStock all reuse it,
     * so text is measured and drawn with the same font.
     */
    public ClockFontLibrary(Context context) {
        this.mContext = context;
        this.mTypeface = FontManager.getInstance(this.mContext).getTypeface("宋体");
    }

    /**
     * fontSize selects the renderer. monthStyle must be a code known to getMonths and weekStyle a
     * code known to getWeeks; an unknown code gives an empty word array for that group.
     */
    public void init(int fontSize, int monthStyle, int weekStyle) {
        this.mFontSize = fontSize;
        List dataList = null;
        String[] months = this.getMonths(monthStyle);
        String[] weeks = this.getWeeks(weekStyle);
        String[] numbers = this.getNumbers();
        String[] chinese = this.getChinese();
        String[] ampms = this.getAMPMs();
        if (this.mFontSize <= 36) {
            // Small sizes are rendered from the built-in bitmap font library
            FontLibrary library = new FontLibrary(this.mContext);
            // The font height and the single and Chinese cell widths are all read from the same
            // resource data for this size. Every width computed below is a multiple of one of
            // them.
            byte[] resourceDatas = library.getResourceDatas(this.mFontSize);
            int singleWidth = library.getSingleWidth(resourceDatas);
            int chineseWidth = library.getChineseWidth(resourceDatas);
            this.fontHeight = library.getHeight(resourceDatas);
            if (resourceDatas == null || resourceDatas.length < 0) {
                this.fontHeight = 0;
                this.monthWidth = 0;
                this.weekWidth = 0;
                this.numericWidth = 0;
                this.yearWidth = 0;
                this.ampmWidth = 0;
                this.monthBytes = new ArrayList();
                this.weekBytes = new ArrayList();
                this.numberBytes = new ArrayList();
                this.chineseBytes = new ArrayList();
                this.ampmBytes = new ArrayList();
                return;
            }

            // In the bitmap path only month styles 3 and 4 are drawn. For any other style,
            // monthWidth and monthBytes keep whatever values they held before this call.
            List bitmapList;
            if (monthStyle == 3) {
                // Style 3 entries such as "Jan " are four narrow characters wide. With singleWidth
                // 8 the cell is 32 pixels.
                this.monthWidth = 4 * singleWidth;
                bitmapList = library.getFontBitmaps(months, resourceDatas, this.monthWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
                dataList = this.getData(bitmapList);
                this.monthBytes = dataList;
            } else if (monthStyle == 4) {
                // Ten narrow cells fit the longest style 4 entry, " September", which is a leading
                // space plus nine letters.
                this.monthWidth = 10 * singleWidth;
                bitmapList = library.getFontBitmaps(months, resourceDatas, this.monthWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
                dataList = this.getData(bitmapList);
                this.monthBytes = dataList;
            }

            if (weekStyle == 0) {
                // Style 0 weekday names are three wide characters each, so the cell is three
                // Chinese-width cells. Styles 1 and 2 use narrow cells instead.
                this.weekWidth = 3 * chineseWidth;
                bitmapList = library.getFontBitmaps(weeks, resourceDatas, this.weekWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
                dataList = this.getData(bitmapList);
                this.weekBytes = dataList;
            } else if (weekStyle == 1) {
                this.weekWidth = 3 * singleWidth;
                bitmapList = library.getFontBitmaps(weeks, resourceDatas, this.weekWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
                dataList = this.getData(bitmapList);
                this.weekBytes = dataList;
            } else if (weekStyle == 2) {
                // Nine narrow cells fit "Wednesday", the longest style 2 name.
                this.weekWidth = 9 * singleWidth;
                bitmapList = library.getFontBitmaps(weeks, resourceDatas, this.weekWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
                dataList = this.getData(bitmapList);
                this.weekBytes = dataList;
            }

            // Each date-unit character is drawn in a single wide cell.
            this.yearWidth = chineseWidth;
            bitmapList = library.getFontBitmaps(chinese, resourceDatas, this.yearWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
            dataList = this.getData(bitmapList);
            this.chineseBytes = dataList;
            // Digits and the separators "/", ":", ",", "-" and "." each take one narrow cell. The
            // digit d is therefore the block at index d.
            this.numericWidth = singleWidth;
            bitmapList = library.getFontBitmaps(numbers, resourceDatas, this.numericWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
            dataList = this.getData(bitmapList);
            this.numberBytes = dataList;
            // " AM" and " PM" are three narrow characters each.
            this.ampmWidth = 3 * singleWidth;
            bitmapList = library.getFontBitmaps(ampms, resourceDatas, this.ampmWidth, singleWidth, chineseWidth, this.fontHeight, -65536);
            dataList = this.getData(bitmapList);
            this.ampmBytes = dataList;
        } else {
            // Larger sizes are rendered with the system typeface
            this.fontHeight = this.getFontHeight(this.mFontSize);
            // The cell width is the widest rendered month name in the group, so every month gets
            // the same width and shorter names are centred by createWordStock.
            this.monthWidth = this.getTextWidth(months, this.mFontSize);
            for (String month : months) {
                // Empty or null entries are skipped and add no block. The word arrays built here
                // contain neither, so block positions still match array indices.
                if (month != null && !"".equals(month)) {
                    for (byte b : this.createWordStock(month, this.mFontSize, this.monthWidth, this.fontHeight)) {
                        this.monthBytes.add(b);
                    }
                }
            }

            this.weekWidth = this.getTextWidth(weeks, this.mFontSize);
            for (String week : weeks) {
                if (week != null && !"".equals(week)) {
                    for (byte b : this.createWordStock(week, this.mFontSize, this.weekWidth, this.fontHeight)) {
                        this.weekBytes.add(b);
                    }
                }
            }

            this.numericWidth = this.getTextWidth(numbers, this.mFontSize);
            for (String number : numbers) {
                if (number != null && !"".equals(number)) {
                    for (byte b : this.createWordStock(number, this.mFontSize, this.numericWidth, this.fontHeight)) {
                        this.numberBytes.add(b);
                    }
                }
            }

            this.yearWidth = this.getTextWidth(chinese, this.mFontSize);
            for (String word : chinese) {
                if (word != null && !"".equals(word)) {
                    for (byte b : this.createWordStock(word, this.mFontSize, this.yearWidth, this.fontHeight)) {
                        this.chineseBytes.add(b);
                    }
                }
            }

            this.ampmWidth = this.getTextWidth(ampms, this.mFontSize);
            for (String ampm : ampms) {
                if (ampm != null && !"".equals(ampm)) {
                    for (byte b : this.createWordStock(ampm, this.mFontSize, this.ampmWidth, this.fontHeight)) {
                        this.ampmBytes.add(b);
                    }
                }
            }
        }

    }

    /**
     * Codes 3 and 4 give English names, with style 3 abbreviated. Codes 17 and 18 give full and
     * abbreviated German names. Any other code returns an empty array. Entries carry padding
     * spaces that become part of the rendered text.
     */
    private String[] getMonths(int code) {
        ArrayList words = new ArrayList();
        String[] monthArray;
        int result;
        if (3 == code) {
            words.add("Jan ");
            words.add("Feb ");
            words.add("Mar ");
            words.add("Apr ");
            words.add("May ");
            words.add("Jun ");
            words.add("Jul ");
            words.add("Aug ");
            words.add("Sep ");
            words.add("Oct ");
            words.add("Nov ");
            words.add("Dec ");
        } else if (4 == code) {
            words.add(" January");
            words.add(" February");
            words.add(" March");
            words.add(" April");
            words.add(" May");
            words.add(" June");
            words.add(" July");
            words.add(" August");
            words.add(" September");
            words.add(" October");
            words.add(" November");
            words.add(" December");
        } else if (17 == code) {
            words.add("Januar ");
            words.add("Februar ");
            words.add("März ");
            words.add("April ");
            words.add("Mai ");
            words.add("Juni ");
            words.add("Juli ");
            words.add("August ");
            words.add("September ");
            words.add("Oktober ");
            words.add("November ");
            words.add("Dezember ");
        } else if (18 == code) {
            words.add("Jan ");
            words.add("Feb ");
            words.add("Mrz ");
            words.add("Apr ");
            words.add("Mai ");
            words.add("Jun ");
            words.add("Jul ");
            words.add("Aug ");
            words.add("Sep ");
            words.add("Okt ");
            words.add("Nov ");
            words.add("Dez ");
        }

        // Copies the list into an array in insertion order, January first. This keeps month index
        // m-1 matched to block m-1 in monthBytes.
        monthArray = new String[words.size()];

        for (result = 0; result < monthArray.length; ++result) {
            monthArray[result] = (String) words.get(result);
        }

        return monthArray;
    }

    /**
     * Returns seven names starting with Sunday for codes 0 to 16, and an empty array for any other
     * code. Index 0 is Sunday in every language set, so the block index follows a Sunday-first
     * week.
     */
    private String[] getWeeks(int code) {
        ArrayList words = new ArrayList();
        String[] weekArray;
        int result;
        switch (code) {
            case 0:  // 汉语
                words.add("星期天");
                words.add("星期一");
                words.add("星期二");
                words.add("星期三");
                words.add("星期四");
                words.add("星期五");
                words.add("星期六");
                break;
            case 1:  // 英语简写
                words.add("Sun");
                words.add("Mon");
                words.add("Tue");
                words.add("Wed");
                words.add("Thu");
                words.add("Fri");
                words.add("Sat");
                break;
            case 2:  // 英语
                words.add("Sunday");
                words.add("Monday");
                words.add("Tuesday");
                words.add("Wednesday");
                words.add("Thursday");
                words.add("Friday");
                words.add("Saturday");
                break;
            case 3:  // 土耳其语
                words.add("Pazar");
                words.add("Pazartesi");
                words.add("Sali");
                words.add("Çarşamba");
                words.add("Perşembe");
                words.add("Cuma");
                words.add("Cumartesi");
                break;
            case 4:  // 波斯语
                words.add("یکشنبه");
                words.add("دوشنبه");
                words.add("سه شنبه");
                words.add("چهارشنبه");
                words.add("پنج شنبه");
                words.add("جمعه");
                words.add("شنبه");
                break;
            case 5:  // 俄语
                words.add("Вс");
                words.add("Пн");
                words.add("Вт");
                words.add("Ср");
                words.add("Чт");
                words.add("Пт");
                words.add("Сб");
                break;
            case 6:  // 越南文
                words.add("Chủ Nhật");
                words.add("thứ hai");
                words.add("Thứ ba");
                words.add("Thứ tư");
                words.add("Thứ năm");
                words.add("Thứ sáu");
                words.add("Thứ bảy");
                break;
            case 7:  // 印度尼西亚语
                words.add("Minggu");
                words.add("Senin");
                words.add("Selasa");
                words.add("Rabu");
                words.add("Kamis");
                words.add("Jumat");
                words.add("Sabtu");
                break;
            case 8:  // 波兰语
                words.add("niedziela");
                words.add("poniedziałek");
                words.add("wtorek");
                words.add("środa");
                words.add("czwartek");
                words.add("piątek");
                words.add("sobota");
                break;
            case 9:  // 韩语
                words.add("일요일");
                words.add("월요일");
                words.add("화요일");
                words.add("수요일");
                words.add("목요일");
                words.add("금요일");
                words.add("토요일");
                break;
            case 10:  // 日本语
                words.add("にちようび");
                words.add("げつようび");
                words.add("かようび");
                words.add("すいようび");
                words.add("もくようび");
                words.add("きんようび");
                words.add("どようび");
                break;
            case 11:
                words.add("domingo");
                words.add("lunes");
                words.add("martes");
                words.add("miércoles");
                words.add("jueves");
                words.add("viernes");
                words.add("sábado");
                break;
            case 12:
                words.add("Neděle");
                words.add("Pondělí");
                words.add("Úterý");
                words.add("Středa");
                words.add("Čtvrtek");
                words.add("Pátek");
                words.add("Sobota");
                break;
            case 13:
                words.add("Неделя");
                words.add("Понеделник");
                words.add("Вторник");
                words.add("Сряда");
                words.add("Четвъртък");
                words.add("Петък");
                words.add("Събота");
                break;
            case 14:
                words.add("Sonntag");
                words.add("Montag");
                words.add("Dienstag");
                words.add("Mittwoch");
                words.add("Donnerstag");
                words.add("Freitag");
                words.add("Samstag");
                break;
            case 15:
                words.add("Dimanche");
                words.add("Lundi");
                words.add("Mardi");
                words.add("Mercredi");
                words.add("Jeudi");
                words.add("Vendredi");
                words.add("Samedi");
                break;
            case 16:
                words.add("Ням");
                words.add("Даваа");
                words.add("Мягмар");
                words.add("Лхагва");
                words.add("Пүрэв");
                words.add("Баасан");
                words.add("Бямба");
                break;
            default:
                break;
        }

        weekArray = new String[words.size()];

        for (result = 0; result < weekArray.length; ++result) {
            weekArray[result] = (String) words.get(result);
        }

        return weekArray;
    }

    private String[] getNumbers() {
        // The order sets the block index: digits 0 to 9 first, then the separators.
        String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", ",", "-", "."};
        return numbers;
    }

    private String[] getChinese() {
        String[] chinese = new String[]{"年", "月", "日", "时", "分", "秒", "時"};
        return chinese;
    }

    private String[] getAMPMs() {
        String[] ampms = new String[]{" AM", " PM"};
        return ampms;
    }

    /**
     * Ascent is negative in Android font metrics, so descent minus ascent is the full line height.
     * Adding 0.5 before the int cast rounds to nearest. For example, ascent -30.2 and descent 7.9
     * give 38.1, plus 0.5 is 38.6, which becomes 38.
     */
    private int getFontHeight(int fontSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(this.mTypeface);
        textPaint.setTextSize(fontSize);
        Paint.FontMetrics fmTmp = textPaint.getFontMetrics();
        int height = (int) (fmTmp.descent - fmTmp.ascent + 0.5D);
        return height;
    }

    /**
     * Returns the largest rounded measured width among the strings, or 0 for an empty array. A
     * zero width later makes createWordStock return no bytes.
     */
    private int getTextWidth(String[] timeStrings, int fontSize) {
        int textWidth = 0;
        String[] dateStrings = timeStrings;
        int dateLength = timeStrings.length;

        for (int position = 0; position < dateLength; ++position) {
            String dateString = dateStrings[position];
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(this.mTypeface);
            paint.setTextSize(fontSize);
            float width = paint.measureText(dateString);
            int viewWidth = (int) (width + 0.5D);
            if (viewWidth > textWidth) {
                textWidth = viewWidth;
            }
        }

        return textWidth;
    }

    /**
     * Concatenates the packed bytes of each bitmap in list order. Block order therefore follows
     * the order in which FontLibrary returned the bitmaps.
     */
    private List<Byte> getData(List<Bitmap> bitmaps) {
        ArrayList<Byte> data = new ArrayList();

        for (int i = 0; i < bitmaps.size(); ++i) {
            Bitmap bitmap = bitmaps.get(i);
            byte[] bytes = this.redrawImage(bitmap);

            for (byte b : bytes) {
                data.add(b);
            }
        }

        return data;
    }

    /**
     * Returns an empty array when width or height is not positive. Otherwise it always returns
     * exactly one cell of width by height pixels, cropped or centred as needed.
     */
    private byte[] createWordStock(String content, int fontSize, int width, int height) {
        byte[] data = new byte[0];
        if (width > 0 && height > 0) {
            SpannableString style = new SpannableString(content);
            // The centre AlignmentSpan covers the whole text and centres each line horizontally
            // within width. This overrides the ALIGN_NORMAL passed to the layout.
            style.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, style.length(), 18);
            TextPaint paint = new TextPaint();
            paint.setTextSize(fontSize);
            paint.setTypeface(this.mTypeface);
            paint.setColor(-65536);
            // DynamicLayout wraps text wider than width onto more lines. That is why its height
            // can exceed the target cell height.
            DynamicLayout dl = new DynamicLayout(style, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            int strHeight;
            if (dl.getHeight() > height) {
                strHeight = dl.getHeight();
            } else {
                strHeight = height;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, strHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Clears the bitmap to fully transparent, so only the drawn text marks pixels.
            canvas.drawColor(0);
            int translateY = 0;
            // When the text fits, it is moved down by half the spare space and the crop starts at
            // the top. For example, height 40 and layout height 30 give a shift of 5.
            if (strHeight <= height) {
                translateY = (strHeight - dl.getHeight()) / 2;
                canvas.translate(0.0F, translateY);
                translateY = 0;
            } else {
                // When wrapped text is taller than the cell, it is drawn at the top and the crop
                // window is the middle slice. For example, layout height 50 and height 40 give a
                // crop starting at row 5 and ending at row 45.
                translateY = (strHeight - height) / 2;
            }

            dl.draw(canvas);
            // The crop is always exactly width by height. This keeps every block in a group the
            // same byte size.
            Bitmap dest = Bitmap.createBitmap(bitmap, 0, translateY, width, height);
            data = this.redrawImage(dest);
        }

        return data;
    }

    /**
     * Widens the image to the next multiple of 8 by drawing it at the left of a new transparent
     * bitmap. For example, a width of 20 has remainder 4 and becomes 24, and the four right-hand
     * columns stay empty.
     */
    private byte[] redrawImage(Bitmap image) {
        // Pad the width up to a multiple of 8 pixels before packing the bits
        int width = image.getWidth();
        int height = image.getHeight();
        int remainder = width % 8;
        if (remainder != 0) {
            width += 8 - remainder;
        }

        Object target = image;
        if (width != image.getWidth()) {
            Bitmap padded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(padded);
            canvas.drawBitmap(image, 0.0F, 0.0F, null);
            target = padded;
        }

        // The padded width keeps every row a whole number of bytes long. Block size then depends
        // only on the cell width and height.
        byte[] data = BitmapUtils.getBitmapDataH((Bitmap) target, 0, 1, null);
        return data;
    }
}
