/*
 * Renders a clock from a Clock model into two ARGB bitmaps, either as an analog face (dots,
 * numerals or degree ticks with three hands) or as a text clock laid out on one line, one item per
 * row, or two rows. Callers use render, which runs setClock, setSize, updateTime and redraw in
 * that order: setSize allocates the bitmaps and copies style, colours, font size, spacing and
 * time-zone offset from the model; updateTime shifts the shared Calendar and rebuilds the hand
 * values and the time, date, week and AM/PM strings; redraw erases both bitmaps and draws. Dial
 * drawing writes the dial and title onto the face bitmap, and the dial, hands and all text onto
 * the hand bitmap. render returns the face bitmap and getBitmap returns the hand bitmap. The one
 * Paint and five TextPaints are shared by every draw step, so each step sets the style or
 * alignment it relies on before drawing.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import app.util.DateTimeUtils;

import cn.fenvinor.singlecolor.model.widget.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 时钟渲染类
 * hours,minutes,seconds是时钟指针对应的时、分、秒数值
 * calendar 是本地日期时间
 */

public class SimpleColorClockRenderer {
    /**
     * Labels for hour positions 1 to 12, read as index i - 1 by the dial methods, so position 12
     * uses the last entry.
     */
    private static final String ROMAN_LABELS[] = new String[]{"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ", "Ⅹ", "Ⅺ", "Ⅻ"};
    private static final String ARABIC_LABELS[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    /**
     * Paint for ticks, dots, dial circles, numerals and hands; its style is switched between
     * STROKE and FILL within a single draw, so each step sets the style it needs first.
     */
    private Paint paint;

    /**
     * Set from clock.clockStyle or clock.lineCount in setSize; redraw uses it to choose between
     * the analog and the text layouts.
     */
    private FaceStyle style = FaceStyle.DEFAULT;
    /**
     * Degrees between the 60 dots drawn by drawTickMarks: 60 × 6 = 360, a full turn.
     */
    private int tickAngle = 6;
    /**
     * Created once in initPaints and reused; updateTime moves it to the shifted instant each tick,
     * and the text builders read their fields from it.
     */
    private Calendar calendar;

    /**
     * Added twice to the radius margin of the 6 o'clock label in drawCircleDial, and used as the
     * stroke width of titlePaint and of the paints copied from it.
     */
    private int strokeWidth = 1;
    /**
     * Half-width of each hand's base, radius of the centre dot and radius of the large hour dots;
     * the minute dots use half of it, which is 1 by integer division.
     */
    private int centerDotRadius = 2;
    private int paintStrokeWidth = 1;
    /**
     * Title shown above the analog dial; set in setSize and never null, since an empty model title
     * becomes "".
     */
    private String titleText = "";
    private String ampmText = "";
    private String timeText = "";
    private String weekText = "";
    private String dateText = "";
    private TextPaint titlePaint;
    private TextPaint ampmPaint;
    private TextPaint datePaint;
    private TextPaint timePaint;
    private TextPaint weekPaint;
    /**
     * Text items for the current numeric layout, rebuilt on each drawNumericClock call in display
     * order, so the line drawers read them only after that method fills the list.
     */
    private List<TextItem> items;
    private int dateWidth;
    private int dateHeight;
    private int timeWidth;
    private int timeHeight;
    private int weekWidth;
    private int weekHeight;
    /**
     * Gap in pixels between text items, taken from clock.space; the line layouts add it between
     * neighbours but not after the last one.
     */
    private int itemSpacing;
    /**
     * Scratch lists for drawDoubleLine, allocated once in initPaints and cleared at the start of
     * each call so items from an earlier frame do not carry over.
     */
    private List<TextItem> dateItems;
    private List<TextItem> otherItems;

    /**
     * Lengths in pixels derived from the radius in drawClock each time it draws, so they follow
     * size changes.
     */
    private int hourTickLength;
    private int minuteTickLength;
    private int hourHandLength;
    private int minuteHandLength;
    private int secondHandLength;

    /**
     * Tags each TextItem so drawDoubleLine can put date items on the first row and all other items
     * on the second.
     */
    enum ItemKind {
        Week,
        Date,
        Time
    }


    /**
     * Styles DEFAULT to DEGREE_ROMAN draw an analog dial via drawClock; the three NUMERIC_CLOCK
     * styles draw text via drawNumericClock.
     */
    enum FaceStyle {
        DEFAULT,//刻度
        CIRCLE_NUMBER,//圆形阿拉伯数字
        CIRCLE_ROMAN,//圆形罗马数字
        NUMBER,//阿拉伯
        ROMAN,//罗马
        DEGREE_NUMBER,//分度阿拉伯数字
        DEGREE_ROMAN,//分度罗马数字
        SINGLE_LINE_NUMERIC_CLOCK,//单行数字时钟
        MULTI_LINE_NUMERIC_CLOCK,//多行数字时钟
        DOUBLE_LINE_NUMERIC_CLOCK,//双行数字时钟
    }

    /**
     * 时钟显示数据
     */
    private Clock clock;
    /**
     * Bitmap that gets the dial and title only; allocated together with faceCanvas in setSize and
     * reallocated when the size changes.
     */
    private Bitmap faceBitmap;
    private Canvas faceCanvas;
    /**
     * Bitmap that gets the full picture (dial, hands, title, AM/PM, date and week, or the text
     * clock); redraw returns early while it or its canvas is missing.
     */
    private Bitmap handBitmap;
    private Canvas handCanvas;
    /**
     * Centre and radius, recomputed from the canvas size at the start of each draw and then read
     * by the dial helpers, so those helpers must run after drawClock or drawNumericClock sets
     * them.
     */
    private int centerX;
    private int centerY;
    private int radius;//半径
    /**
     * Hand values set by updateTime: hours comes from Calendar.HOUR, so it is 0 to 11, and minutes
     * and seconds are 0 to 59.
     */
    private int hours, minutes, seconds;
    /**
     * Target zone offset in milliseconds, set in setSize and added to the current time in
     * updateTime.
     */
    private long timeZoneOffset;

    /**
     * 时钟显示宽
     */
    private int width;
    /**
     * 时钟显示高
     */
    private int height;




    /**
     * Paints, the shared Calendar and the scratch lists exist from construction on; the bitmaps do
     * not exist until setSize is called with a model and a positive size.
     */
    public SimpleColorClockRenderer() {
        initPaints();
    }

    /**
     * 获取星期
     */
    private void updateWeekText() {

        // Stays empty when clock.weekStyle is not 0, 1 or 2, so the week item then draws as an
        // empty string; 0 selects Chinese names, 1 English abbreviations and 2 full English names.
        String week = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY://Monday
                if (clock.weekStyle == 0) {
                    week = "星期一";
                } else if (clock.weekStyle == 1) {
                    week = "Mon";
                } else if (clock.weekStyle == 2) {
                    week = "Monday";
                }
                break;

            case Calendar.TUESDAY://Tuesday
                if (clock.weekStyle == 0) {
                    week = "星期二";
                } else if (clock.weekStyle == 1) {
                    week = "Tue";
                } else if (clock.weekStyle == 2) {
                    week = "Tuesday";
                }
                break;

            case Calendar.WEDNESDAY://Wednesday
                if (clock.weekStyle == 0) {
                    week = "星期三";
                } else if (clock.weekStyle == 1) {
                    week = "Wed";
                } else if (clock.weekStyle == 2) {
                    week = "Wednesday";
                }
                break;

            case Calendar.THURSDAY://Thursday
                if (clock.weekStyle == 0) {
                    week = "星期四";
                } else if (clock.weekStyle == 1) {
                    week = "Thu";
                } else if (clock.weekStyle == 2) {
                    week = "Thursday";
                }
                break;

            case Calendar.FRIDAY://Friday
                if (clock.weekStyle == 0) {
                    week = "星期五";
                } else if (clock.weekStyle == 1) {
                    week = "Fri";
                } else if (clock.weekStyle == 2) {
                    week = "Friday";
                }
                break;

            case Calendar.SATURDAY://Saturday
                if (clock.weekStyle == 0) {
                    week = "星期六";
                } else if (clock.weekStyle == 1) {
                    week = "Sat";
                } else if (clock.weekStyle == 2) {
                    week = "Saturday";
                }
                break;

            case Calendar.SUNDAY://Sunday
                if (clock.weekStyle == 0) {
                    week = "星期日";
                } else if (clock.weekStyle == 1) {
                    week = "Sun";
                } else if (clock.weekStyle == 2) {
                    week = "Sunday";
                }
                break;
        }

        weekText = week;
    }

    /**
     * Degree dial: a circle, twelve ticks at 30° steps, then numerals pulled inside the ticks; it
     * starts with the STROKE style so the circle and ticks are drawn as lines, then switches to
     * FILL for the text.
     */
    private void drawDegreeDial(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.save();
        canvas.translate(centerX, centerY);
        // Each tick runs inward from the rim at (0, radius) and the canvas turns 30° after each
        // one; the loop indexes 0, 3, 6 and 9 fall on 90° turns, so the long hour ticks land on
        // the four quarter positions.
        for (int i = 0; i < 12; i++) {
            //时刻
            if (i == 0 || i == 3 || i == 6 || i == 9) {
                canvas.drawLine(0, radius, 0, radius - hourTickLength, paint);
            }
            //分刻
            else {
                canvas.drawLine(0, radius, 0, radius - minuteTickLength, paint);

            }
            canvas.rotate(30, 0, 0);
        }
        canvas.restore();
        //绘制数字
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(centerX, centerY);
        for (int i = 1; i <= 12; i++) {
            String num;
            if (style == FaceStyle.DEGREE_NUMBER) {
                num = ARABIC_LABELS[i - 1];
            } else {
                num = ROMAN_LABELS[i - 1];
            }
            Rect rect = measureTextBounds(paint, num);
            // Pulls the label inward by the stroke width, roughly half the diagonal of its text
            // box, and a minute tick, so the label does not overlap the rim or the ticks. For
            // example, with radius 100, stroke 1, a 20 × 16 box and a 5-pixel tick: sqrt(100 + 64)
            // ≈ 12.8, so distance = (int)(100 − 1 − 12.8 − 5) = 81.
            int distance = (int) (radius - paintStrokeWidth - Math.sqrt((rect.width() / 2 * rect.width() / 2) + rect.height() / 2 * rect.height() / 2) - minuteTickLength);
            if (1 <= i && i <= 3) {
                if (i == 3) {
                    // Positions 3, 6, 9 and 12 sit opposite the long ticks, so they move inward by
                    // the extra length of an hour tick over a minute tick.
                    distance = (int) (distance - (hourTickLength - minuteTickLength));
                }
                // Quadrant 1 to 3 measures the angle clockwise from 12 o'clock; drawing at (x, -y)
                // flips to screen y-down. For i = 3, sin 90° = 1 and cos 90° ≈ 0, so the text
                // starts at d − w/2 with its baseline h/2 below the centre, which centres the text
                // box on (d, 0).
                double x = distance * (Math.sin(Math.toRadians(i * 30))) - rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30))) - rect.height() / 2;
                canvas.drawText(num, (int) x, (int) -y, paint);
            } else if (3 < i && i <= 6) {
                if (i == 6) {
                    distance = (int) (distance - (hourTickLength - minuteTickLength));
                }
                // Quadrant 4 to 6 measures the angle from 3 o'clock towards 6. For i = 6 this
                // gives x ≈ −w/2 and y = d + h/2, so the label is centred horizontally below the
                // centre.
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 90))) - rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 90))) + rect.height() / 2;
                canvas.drawText(num, (int) x, (int) y, paint);
            } else if (6 < i && i <= 9) {
                if (i == 9) {
                    distance = (int) (distance - (hourTickLength - minuteTickLength));
                }
                // Quadrant 7 to 9 measures from 6 o'clock towards 9, and x is negated on draw. For
                // i = 9 the left edge is at −(d + w/2), so the text box is centred on (−d, 0).
                double x = distance * (Math.sin(Math.toRadians(i * 30 - 180))) + rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30 - 180))) + rect.height() / 2;
                canvas.drawText(num, -(int) x, (int) y, paint);
            } else {
                if (i == 12) {
                    distance = (int) (distance - (hourTickLength - minuteTickLength));
                }
                // Quadrant 10 to 12 measures from 9 o'clock upward, and both coordinates are
                // negated on draw. For i = 12 the baseline is at −d + h/2 and the left edge at
                // −w/2, so the label is centred on (0, −d).
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 270))) + rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 270))) - rect.height() / 2;
                canvas.drawText(num, -(int) x, -(int) y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Circle dial: the outline, then twelve numerals placed inside it with the same four-quadrant
     * method as the degree dial, but with no ticks to clear.
     */
    private void drawCircleDial(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        //画圆
        canvas.drawCircle(centerX, centerY, radius, paint);
        //绘制数字
        canvas.save();
        canvas.translate(centerX, centerY);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 1; i <= 12; i++) {
            String num;
            if (style == FaceStyle.CIRCLE_NUMBER) {
                num = ARABIC_LABELS[i - 1];
            } else {
                num = ROMAN_LABELS[i - 1];
            }
            Rect rect = measureTextBounds(paint, num);
            // Same inset as the degree dial without the tick term. For radius 100, stroke 1 and a
            // 20 × 16 box: (int)(100 − 1 − 12.8) = 86.
            int distance = (int) (radius - paintStrokeWidth - Math.sqrt((rect.width() / 2 * rect.width() / 2) + rect.height() / 2 * rect.height() / 2));
            if (1 <= i && i <= 3) {
                double x = distance * (Math.sin(Math.toRadians(i * 30))) - rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30))) - rect.height() / 2;
                canvas.drawText(num, (int) x, (int) -y, paint);
            } else if (3 < i && i <= 6) {
                if (i == 6) {
                    // Only the 6 o'clock label replaces the diagonal inset with half its height
                    // plus two stroke widths; for radius 100, height 16 and stroke 1 this gives
                    // 100 − 8 − 2 = 90.
                    distance = radius - rect.height() / 2 - strokeWidth * 2;
                }
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 90))) - rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 90))) + rect.height() / 2;
                canvas.drawText(num, (int) x, (int) y, paint);
            } else if (6 < i && i <= 9) {
                double x = distance * (Math.sin(Math.toRadians(i * 30 - 180))) + rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30 - 180))) + rect.height() / 2;
                canvas.drawText(num, -(int) x, (int) y, paint);
            } else {
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 270))) + rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 270))) - rect.height() / 2;
                canvas.drawText(num, -(int) x, -(int) y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制时钟表盘与指针
     */
    private void drawClock(Canvas canvas, int width, int height) {

        //一半
        radius = Math.min(width, height) / 2;
        // Radius is half the shorter side, so the dial fits a non-square canvas; for a 400 × 300
        // canvas the radius is 150, centred at (200, 150).
        centerX = width / 2;
        centerY = height / 2;

        // Lengths as fractions of the radius; for radius 200 the hour tick is 20, minute tick 10,
        // second hand 140, minute hand 100 and hour hand 60.
        hourTickLength = radius * 1 / 10;
        minuteTickLength = radius * 1 / 20;
        secondHandLength = radius * 7 / 10;//秒针
        minuteHandLength = radius * 5 / 10;//分针
        hourHandLength = radius * 3 / 10;//时针

        //绘制表盘
        switch (style) {

            // Each dial is drawn twice, onto the given hand canvas and onto faceCanvas, so both
            // bitmaps carry it; faceCanvas must already exist, and setSize creates it in the same
            // call that creates the hand canvas.
            case DEFAULT:
                drawTickMarks(canvas);
                drawTickMarks(faceCanvas);
                break;
            case CIRCLE_NUMBER:
                //画表盘
                drawCircleDial(canvas);
                drawCircleDial(faceCanvas);
                break;
            case CIRCLE_ROMAN:
                //画表盘
                drawCircleDial(canvas);
                drawCircleDial(faceCanvas);

                break;
            // NUMBER and ROMAN share drawRomanDial, which picks Arabic or Roman labels from the
            // style field itself.
            case NUMBER:
                drawRomanDial(canvas);
                drawRomanDial(faceCanvas);

                break;
            case ROMAN:
                drawRomanDial(canvas);
                drawRomanDial(faceCanvas);

                break;
            case DEGREE_NUMBER:
                drawDegreeDial(canvas);
                drawDegreeDial(faceCanvas);

                break;
            case DEGREE_ROMAN:
                drawDegreeDial(canvas);
                drawDegreeDial(faceCanvas);
                break;
            default:
                drawTickMarks(canvas);
                drawTickMarks(faceCanvas);
                break;
        }
        //绘制指针

        paint.setStyle(Paint.Style.FILL);

        //绘制中心实心圆点
        canvas.drawCircle(centerX, centerY, centerDotRadius, paint);

        // The saved count restores the hand canvas in one step at the end; faceCanvas gets its own
        // save and its own matching restore, and both canvases move to the dial centre so the
        // hands and text below use centre-relative coordinates.
        int count = canvas.save();
        canvas.translate(centerX, centerY);//重新定义中心
        faceCanvas.save();
        faceCanvas.translate(centerX, centerY);//重新定义中心
        /** 1.绘制时针 */
        //保存当前的操作(此处为绘制时针)
        int saveCount_1 = canvas.save();
        // Each hand is a thin triangle whose base is 2 × centerDotRadius wide across the centre
        // and whose tip points straight up; rotating the canvas clockwise then aims it.
        Path path_1 = new Path();
        path_1.moveTo(-centerDotRadius, 0);
        path_1.lineTo(0, -hourHandLength);
        path_1.lineTo(centerDotRadius, 0);
        //时针旋转的角度
        canvas.rotate((hours * 30 + minutes * 30 / 60.0f), 0, 0);
        //绘制
        canvas.drawPath(path_1, paint);
        //恢复
        canvas.restoreToCount(saveCount_1);

        /** 2.绘制分针 */
        int saveCount_2 = canvas.save();
        Path path_2 = new Path();
        path_2.moveTo(-centerDotRadius, 0);
        path_2.lineTo(0, -minuteHandLength);
        path_2.lineTo(centerDotRadius, 0);
        // 6° per minute and, below, 6° per second, since 60 × 6 = 360; minutes = 15 gives 90°, the
        // 3 o'clock position.
        canvas.rotate(minutes * 6, 0, 0);
        canvas.drawPath(path_2, paint);
        canvas.restoreToCount(saveCount_2);

        /** 3.绘制秒针 */
        int saveCount_3 = canvas.save();
        Path path_3 = new Path();
        path_3.moveTo(-centerDotRadius, 0);
        path_3.lineTo(0, -secondHandLength);
        path_3.lineTo(centerDotRadius, 0);
        canvas.rotate(seconds * 6, 0, 0);
        canvas.drawPath(path_3, paint);
        canvas.restoreToCount(saveCount_3);

        // cos 60° = 0.5, so text sits half a radius above and below the centre; for radius 200 the
        // offset is 100.
        int distance = (int) (radius * Math.cos(Math.toRadians(60)));
        //时钟上方
        titlePaint.setTextAlign(Paint.Align.CENTER);
        ampmPaint.setTextAlign(Paint.Align.CENTER);
        Rect ampmRect = measureTextBounds(ampmPaint, ampmText);
        if (clock.showTitle && clock.showAmPm) {
            // With both shown, the title is raised above the AM/PM line by half the AM/PM height
            // (plus 3 pixels on the hand canvas) and AM/PM drops to just below the offset line.
            // Only the title is copied onto faceCanvas; AM/PM, date and week go on the hand canvas
            // alone.
            canvas.drawText(titleText, 0, -(distance + ampmRect.height() / 2 + 3), titlePaint);
            faceCanvas.drawText(titleText, 0, -(distance + ampmRect.height() / 2), titlePaint);
            canvas.drawText(ampmText, 0, -(distance - ampmRect.height() / 2), ampmPaint);
            // Writes layout values back into the shared model; a later branch or the assignment
            // below it overwrites them on each draw.
            clock.ampmPositionY = ampmRect.height();
        } else if (clock.showTitle && !clock.showAmPm) {
            canvas.drawText(titleText, 0, -(distance - ampmRect.height() / 2), titlePaint);
            faceCanvas.drawText(titleText, 0, -(distance - ampmRect.height() / 2), titlePaint);
            clock.ampmPositionY = 0;
        } else if (!clock.showTitle && clock.showAmPm) {
            canvas.drawText(ampmText, 0, -(distance - ampmRect.height() / 2), ampmPaint);
            clock.ampmPositionY = 0;
        }
        clock.ampmPositionX = -ampmRect.width() / 4;
        //时钟下方
        datePaint.setTextAlign(Paint.Align.CENTER);
        Rect dateRect = measureTextBounds(datePaint, dateText);
        weekPaint.setTextAlign(Paint.Align.CENTER);
        Rect weekRect = measureTextBounds(weekPaint, weekText);
        // Below the centre: with date and week both shown, the date baseline sits at the offset
        // and the week one text height lower; with only one shown, it drops by half its own
        // height.
        if (clock.showDate && clock.showWeek) {
            canvas.drawText(dateText, 0, distance, datePaint);
            canvas.drawText(weekText, 0, distance + weekRect.height(), weekPaint);

        } else if (clock.showDate && !clock.showWeek) {
            canvas.drawText(dateText, 0, distance + dateRect.height() / 2, datePaint);
        } else if (!clock.showDate && clock.showWeek) {
            canvas.drawText(weekText, 0, distance + weekRect.height() / 2, weekPaint);
        }

        //恢复画布到保存前的状态，并让画布坐标移动到左上角
        canvas.restoreToCount(count);
        faceCanvas.restore();
    }



    /**
     * Draws 60 dots around the rim by rotating the untranslated canvas about the centre; each
     * dot's centre sits centerDotRadius inside the radius so the dot touches the rim. Every fifth
     * dot (i = 0, 5, ..., 55) is full size and marks an hour; the rest use half the radius.
     */
    private void drawTickMarks(Canvas canvas) {
        //保存画布的当前状态
        canvas.save();
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY - (radius - centerDotRadius), centerDotRadius, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY - (radius - centerDotRadius), centerDotRadius / 2, paint);

            }
            //绕中心旋转画布一个刻度角
            canvas.rotate(tickAngle, centerX, centerY);
        }
        //返回画布状态
        canvas.restore();
    }

    /**
     * @param canvas 绘制到canvas上
     */
    private void drawNumericClock(Canvas canvas, int width, int height) {
        // Text clock: measures each string, builds items in the order the chosen layout shows
        // them, then hands off to the layout drawer. Widths come from measureText and heights from
        // the font's ascent-to-descent span, so items in the same paint and size share one height
        // whatever the characters.
        int totalWidth = 0;
        int totalHeight = 0;
        centerX = width / 2;
        centerY = height / 2;

        timeWidth = (int) textWidth(timePaint, timeText);
        dateWidth = (int) textWidth(datePaint, dateText);
        weekWidth = (int) textWidth(weekPaint, weekText);
        timeHeight = (int) textHeight(timePaint);
        dateHeight = (int) textHeight(datePaint);
        weekHeight = (int) textHeight(weekPaint);
        // Each call makes a new list, so items hidden by the show flags do not linger from an
        // earlier draw.
        items = new ArrayList<>();
        //日期
        if (clock.showDate) {
            totalWidth = totalWidth + dateWidth;
            totalHeight = totalHeight + dateHeight;
            TextItem textItemDate = new TextItem(dateText, dateWidth, dateHeight, datePaint, ItemKind.Date);
            items.add(textItemDate);
        }
        // Two-row order is date, then time, then week; drawDoubleLine later puts the date on the
        // first row and the rest on the second.
        if (style == FaceStyle.DOUBLE_LINE_NUMERIC_CLOCK) {
            if (clock.showTime) {
                totalWidth = totalWidth + timeWidth;
                totalHeight = totalHeight + timeHeight;
                TextItem textItemTime = new TextItem(timeText, timeWidth, timeHeight, timePaint, ItemKind.Time);
                items.add(textItemTime);
            }
            if (clock.showWeek) {
                totalWidth = totalWidth + weekWidth;
                totalHeight = totalHeight + weekHeight;
                TextItem textItemWeek = new TextItem(weekText, weekWidth, weekHeight, weekPaint, ItemKind.Week);
                items.add(textItemWeek);
            }
        } else if (style == FaceStyle.SINGLE_LINE_NUMERIC_CLOCK) {
            if (clock.showWeek) {
                totalWidth = totalWidth + weekWidth;
                //取时间和日期控制中较大的
                totalHeight = Math.max(totalHeight, weekHeight);
                TextItem textItemWeek = new TextItem(weekText, weekWidth, weekHeight, weekPaint, ItemKind.Week);
                items.add(textItemWeek);
            }
            if (clock.showTime) {
                totalWidth = totalWidth + timeWidth;
                //取时间和日期控制中较大的
                totalHeight = Math.max(totalHeight, timeHeight);
                TextItem textItemTime = new TextItem(timeText, timeWidth, timeHeight, timePaint, ItemKind.Time);
                items.add(textItemTime);
            }
        } else if (style == FaceStyle.MULTI_LINE_NUMERIC_CLOCK) {
            if (clock.showWeek) {
                totalWidth = Math.max(totalWidth, weekWidth);
                totalHeight = totalHeight + weekHeight;
                TextItem textItemWeek = new TextItem(weekText, weekWidth, weekHeight, weekPaint, ItemKind.Week);
                items.add(textItemWeek);
            }
            if (clock.showTime) {
                totalWidth = Math.max(totalWidth, timeWidth);
                totalHeight = totalHeight + timeHeight;
                TextItem textItemTime = new TextItem(timeText, timeWidth, timeHeight, timePaint, ItemKind.Time);
                items.add(textItemTime);
            }

        }
        // When date and week are both shown they are items 0 and 1 in the one-line and one-per-row
        // lists, so this swap puts the week first; in the two-row style the date always leads its
        // own row, so no swap is done there.
        if (clock.showDate && clock.showWeek && clock.changePosition) {
            //交换日期与星期的位置
            if (style == FaceStyle.MULTI_LINE_NUMERIC_CLOCK || style == FaceStyle.SINGLE_LINE_NUMERIC_CLOCK) {
                Collections.swap(items, 0, 1);
            }
        }
        // The drawers recompute their own totals including itemSpacing rather than relying on the
        // sums above.
        switch (style) {
            case SINGLE_LINE_NUMERIC_CLOCK:
                drawSingleLine(canvas, width, height, totalWidth);
                break;
            case MULTI_LINE_NUMERIC_CLOCK:
                drawMultiLine(canvas, width, height, totalHeight);
                break;
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDoubleLine(canvas, width, height);
                break;
            default:
                drawSingleLine(canvas, width, height, totalWidth);
                break;
        }
    }



    private void drawDoubleLine(Canvas canvas, int width, int height) {
        // Cleared first because these lists persist across frames.
        dateItems.clear();
        otherItems.clear();
        List<TextItem> textItems = items;
        int textDateHeight = 0;//总高度
        int otherWidth = 0; //其他项宽度
        for (int i = 0; i < textItems.size(); i++) {
            TextItem item = textItems.get(i);
            if (item.getKind() == ItemKind.Date) {
                dateItems.add(item);
            } else {
                otherItems.add(item);
            }
        }
        for (int i = 0; i < dateItems.size(); i++) {
            textDateHeight = textDateHeight + dateItems.get(i).getHeight();
        }
        for (int i = 0; i < otherItems.size(); i++) {
            otherWidth = otherWidth + otherItems.get(i).getWidth();
            if (i != otherItems.size() - 1) {
                otherWidth = otherWidth + itemSpacing;
            }
        }
        // 第二行高度 和 空隙
        if (otherItems.size() > 0) {
            // Block height is the date height(s), plus the first second-row item's height, plus
            // one gap. For example, date 30, time 30 and spacing 10 give 70, so a 100-pixel canvas
            // shifts down (100 − 70) / 2 = 15.
            textDateHeight = textDateHeight + otherItems.get(0).getHeight() + itemSpacing;
        }
        // 保存
        canvas.save();
        // 移动画布坐标(相当于改变2个图层的坐标)
        canvas.translate(0, 0);

        if (height > textDateHeight) {
            int spacing = (height - textDateHeight) / 2;
            canvas.translate(0, spacing);
        }

        for (int i = 0; i < dateItems.size(); i++) {
            TextItem item = dateItems.get(i);
            Paint paint = item.getPaint();
            //保存
            int saveCount = canvas.save();
            // Each date item is centred on its own width and then restored, so the next item is
            // not shifted sideways.
            if (width > item.getWidth()) {
                int spacing = (width - item.getWidth()) / 2;
                canvas.translate(spacing, 0);
            }
            // The alignment is reset to LEFT because drawClock leaves the date and week paints on
            // CENTER, while here x = 0 must mean the left edge of the item.
            paint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            //绘制高度
            canvas.drawText(item.getText(), 0, -fm.ascent, paint);
            //恢复
            canvas.restoreToCount(saveCount);
        }
        //移动坐标系原点位置
        if (dateItems.size() > 0) {
            // Moves down one date row plus the gap; with no date items the second row starts at
            // the block top.
            canvas.translate(0, dateItems.get(0).getHeight() + itemSpacing);
        }
        // The second row is centred as a whole using its summed width plus the gaps, then each
        // item moves right by its own width plus one gap.
        if (width > otherWidth) {
            int spacing = (width - otherWidth) / 2;
            canvas.translate(spacing, 0);
        }
        for (int i = 0; i < otherItems.size(); i++) {
            TextItem item = otherItems.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(item.getText(), 0, -fm.ascent, paint);
            if (i != otherItems.size() - 1) {
                canvas.translate(item.getWidth() + itemSpacing, 0);
            }
        }
        //恢复
        canvas.restore();
    }

    /**
     * One item per row: the block of heights plus gaps is centred vertically and each item is
     * centred horizontally on its own width. For example, three 30-pixel items with spacing 10
     * total 110, so a 200-pixel canvas shifts down 45.
     */
    private void drawMultiLine(Canvas canvas, int width, int height, int totalHeight) {
        //绘制文字,竖向排列
        // 保存
        canvas.save();
        // 移动画布坐标(相当于改变2个图层的坐标)
        canvas.translate(0, 0);
        int totalHeights = 0;
        for (int i = 0; i < items.size(); i++) {
            totalHeights = totalHeights + items.get(i).getHeight();
            if (i != items.size() - 1) {
                totalHeights = totalHeights + itemSpacing;
            }
        }
        if (height > totalHeights) {
            int spacing = (height - totalHeights) / 2;
            canvas.translate(0, spacing);
        }
        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            //保存
            int saveCount = canvas.save();
            // The per-item horizontal shift is undone by restoreToCount, leaving only the downward
            // moves to accumulate.
            if (width > item.getWidth()) {
                int spacing = (width - item.getWidth()) / 2;
                canvas.translate(spacing, 0);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            //绘制高度
            canvas.drawText(item.getText(), 0, -fm.ascent, paint);
            //恢复
            canvas.restoreToCount(saveCount);
            //移动坐标系原点位置
            if (i != items.size() - 1) {
                // No move after the last item; the outer restore drops the accumulated moves
                // anyway.
                canvas.translate(0, item.getHeight() + itemSpacing);
            }
        }
        //恢复
        canvas.restore();
    }

    /**
     * Numeral-only dial with no circle or ticks; labels use the same four-quadrant placement as
     * the other dials but are inset only by about half the text box diagonal, so they sit closest
     * to the edge.
     */
    private void drawRomanDial(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(centerX, centerY);
        for (int i = 1; i <= 12; i++) {
            String num;
            if (style == FaceStyle.NUMBER) {
                num = ARABIC_LABELS[i - 1];
            } else {
                num = ROMAN_LABELS[i - 1];
            }
            Rect rect = measureTextBounds(paint, num);
            // For radius 100 and a 20 × 16 box: (int)(100 − 12.8) = 87.
            int distance = (int) (radius - Math.sqrt((rect.width() / 2 * rect.width() / 2) + rect.height() / 2 * rect.height() / 2));
            if (1 <= i && i <= 3) {
                double x = distance * (Math.sin(Math.toRadians(i * 30))) - rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30))) - rect.height() / 2;
                canvas.drawText(num, (int) x, (int) -y, paint);
            } else if (3 < i && i <= 6) {
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 90))) - rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 90))) + rect.height() / 2;
                canvas.drawText(num, (int) x, (int) y, paint);
            } else if (6 < i && i <= 9) {
                double x = distance * (Math.sin(Math.toRadians(i * 30 - 180))) + rect.width() / 2;
                double y = distance * (Math.cos(Math.toRadians(i * 30 - 180))) + rect.height() / 2;
                canvas.drawText(num, -(int) x, (int) y, paint);
            } else {
                double x = distance * (Math.cos(Math.toRadians(i * 30 - 270))) + rect.width() / 2;
                double y = distance * (Math.sin(Math.toRadians(i * 30 - 270))) - rect.height() / 2;
                canvas.drawText(num, -(int) x, -(int) y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * 横向单行
     *
     * @param canvas     绘制到canvas上
     * @param width      canvasX
     * @param height     canvasY
     * @param totalWidth 子所有宽度
     */
    private void drawSingleLine(Canvas canvas, int width, int height, int totalWidth) {
        // 保存
        canvas.save();
        // 移动画布坐标(相当于改变2个图层的坐标)
        canvas.translate(0, 0);
        // Row width is the item widths plus one gap between each pair, and row height is the
        // tallest item; for widths 80 and 60 with spacing 10 the total is 150, so a 200-pixel
        // canvas shifts right 25.
        int totalWidths = 0;
        int totalHeights = 0;
        for (int i = 0; i < items.size(); i++) {
            totalWidths = totalWidths + items.get(i).getWidth();
            if (i != items.size() - 1) {
                totalWidths = totalWidths + itemSpacing;
            }
            totalHeights = Math.max(totalHeights, items.get(i).getHeight());
        }
        // When the content is wider or taller than the canvas, no centring shift is applied and
        // the text starts at the left or top edge.
        if (width > totalWidths) {
            int spacing = (width - totalWidths) / 2;
            canvas.translate(spacing, 0);
        }
        if (height > totalHeights) {
            int spacing = (height - totalHeights) / 2;
            canvas.translate(0, spacing);
        }
        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            //绘制高度
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(item.getText(), 0, -fm.ascent, paint);
            //移动坐标系原点位置
            if (i != items.size() - 1) {
                // Advances by the measured width plus the gap so the next item starts after this
                // one.
                canvas.translate(item.getWidth() + itemSpacing, 0);
            }
        }
        //恢复
        canvas.restore();
    }

    //文字尺寸相关
    private double textHeight(Paint paint) {
        // Descent minus the negative ascent gives the full line height for the paint's size and
        // typeface, independent of the string.
        Paint.FontMetrics fm = paint.getFontMetrics();
        double textHeight = fm.descent - fm.ascent;
        return textHeight;

    }

    /**
     * Returns the tight pixel bounds of the glyphs, used by the dials and the analog text to
     * centre labels; this can be smaller than the font line height.
     */
    private Rect measureTextBounds(Paint paint, String text) {
        Rect targetRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), targetRect);
        return targetRect;
    }

    private float textWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * Maps clockStyle 0 to 6 to the seven analog styles; any other value leaves the previous style
     * unchanged.
     */
    private void updateFaceStyle() {
        if (clock.clockStyle == 0) {
            style = FaceStyle.DEFAULT;
        } else if (clock.clockStyle == 1) {
            style = FaceStyle.CIRCLE_NUMBER;
        } else if (clock.clockStyle == 2) {
            style = FaceStyle.CIRCLE_ROMAN;
        } else if (clock.clockStyle == 3) {
            style = FaceStyle.NUMBER;
        } else if (clock.clockStyle == 4) {
            style = FaceStyle.ROMAN;
        } else if (clock.clockStyle == 5) {
            style = FaceStyle.DEGREE_NUMBER;
        } else if (clock.clockStyle == 6) {
            style = FaceStyle.DEGREE_ROMAN;
        }
    }

    /**
     * Maps lineCount 0, 1 and 2 to the single-line, one-per-row and two-row text styles; other
     * values keep the previous style.
     */
    private void updateLineStyle() {
        if (clock.lineCount == 0) {
            style = FaceStyle.SINGLE_LINE_NUMERIC_CLOCK;
        } else if (clock.lineCount == 1) {
            style = FaceStyle.MULTI_LINE_NUMERIC_CLOCK;
        } else if (clock.lineCount == 2) {
            style = FaceStyle.DOUBLE_LINE_NUMERIC_CLOCK;
        }
    }

    private void initPaints() {
        // Takes the device's default zone and locale and the current time; updateTime later moves
        // its time but leaves its zone as it is.
        calendar = Calendar.getInstance();


        paint = new Paint();
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setColor(Color.RED);

        titlePaint = new TextPaint();
        titlePaint.setStrokeWidth(strokeWidth);
        titlePaint.setDither(true);
        titlePaint.setAntiAlias(false);
        titlePaint.setColor(Color.RED);
        titlePaint.setTextSize(25);

        // The four text paints start as copies of the title paint's colour, size, dither and
        // stroke width; setSize then sets each colour and the size from the model.
        ampmPaint = new TextPaint(titlePaint);
        datePaint = new TextPaint(titlePaint);
        timePaint = new TextPaint(titlePaint);
        weekPaint = new TextPaint(titlePaint);

        dateItems = new ArrayList<>();
        otherItems = new ArrayList<>();


    }




    /**
     * 获取日期
     */
    private void updateDateText() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get 1 to 12; monthShortName and
        // monthFullName subtract it again.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String text = "";
        String monthText;
        String dayText;
        // Pads single digits to two characters: month 3 and day 7 become "03" and "07".
        if (month >= 0 && month <= 9) {
            monthText = "0" + month;
        } else {
            monthText = "" + month;
        }
        if (day >= 0 && day <= 9) {
            dayText = "0" + day;
        } else {
            dayText = "" + day;
        }
        //年月日格式
        switch (clock.dateStyle) {
            case 0:
                text = year + "/" + monthText + "/" + dayText;
                break;
            case 1:
                text = monthText + "/" + dayText + "/" + year;
                break;
            case 2:
                text = dayText + "/" + monthText + "/" + year;
                break;
            case 3:
                text = monthShortName(month) + " " + dayText + "," + year;
                break;
            case 4:
                text = dayText + " " + monthFullName(month) + "," + year;
                break;
            case 5:
                text = year + "年" + monthText + "月" + dayText + "日";
                break;
            case 6:
                text = monthText + "月" + dayText + "日";
                break;
            case 7:
                text = dayText + "." + monthText;
                break;
            default:
                break;
        }
        dateText = text;
    }

    /**
     * 获取时间
     */
    private void updateTimeText() {
        int hour;
        int minute = calendar.get(Calendar.MINUTE);
        //AM PM 12小时制
        if (clock.timeStyle == 6 || clock.timeStyle == 7) {
            // Styles 6 and 7 use the 12-hour field, 0–11, with 0 shown as 12 at noon and
            // midnight. All other styles use 0–23.
            hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        } else {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        int second = calendar.get(Calendar.SECOND);
        String text = "";
        String secondText = "";
        String minuteText = "";
        String hourText = "";
        // Seconds, minutes and hours are zero-padded alike, so 9:05:03 becomes "09", "05", "03".
        if (second >= 0 && second <= 9) {
            secondText = "0" + second;
        } else {
            secondText = "" + second;
        }

        if (minute >= 0 && minute <= 9) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }
        if (hour >= 0 && hour <= 9) {
            hourText = "0" + hour;
        } else {
            hourText = "" + hour;
        }
        // Styles 0 to 5 use the 24-hour value, with or without seconds and with colons or unit
        // characters; 6 and 7 put AM or PM after or before a 12-hour time. Any other value leaves
        // the text empty.
        switch (clock.timeStyle) {
            case 0:
                text = hourText + ":" + minuteText + ":" + secondText;
                break;
            case 1:
                text = hourText + ":" + minuteText;
                break;
            case 2:
                text = hourText + "时" + minuteText + "分" + secondText + "秒";
                break;
            case 3:
                text = hourText + "时" + minuteText + "分";
                break;
            case 4:
                text = hourText + "時" + minuteText + "分" + secondText + "秒";
                break;
            case 5:
                text = hourText + "時" + minuteText + "分";
                break;
            case 6:
                // Calendar.AM_PM is 0 for AM and 1 for PM.
                int am_pm = calendar.get(Calendar.AM_PM);
                if (am_pm == 0) {
                    text = hourText + ":" + minuteText + " " + "AM";
                } else {
                    text = hourText + ":" + minuteText + " " + "PM";
                }
                break;
            case 7:
                am_pm = calendar.get(Calendar.AM_PM);
                if (am_pm == 0) {
                    text = "AM" + " " + hourText + ":" + minuteText;
                } else {
                    text = "PM" + " " + hourText + ":" + minuteText;
                }
                break;
            default:
                break;
        }
        timeText = text;
    }

    /**
     * Runs the steps in the order they depend on: the model must be set before setSize, which
     * returns early without one; setSize must size the bitmaps and choose a style before drawing;
     * and updateTime must fill the strings before redraw uses them.
     */
    public Bitmap render(Clock clock, int width, int height) {
        setClock(clock);
        setSize(width, height);
        updateTime();
        redraw();
        return faceBitmap;
    }

    public Clock getClock() {
        return clock;
    }

    /**
     * Returns the bitmap holding the full drawing, unlike render, which returns the dial-only
     * bitmap.
     */
    public Bitmap getBitmap() {
        return handBitmap;
    }

    /**
     * Does nothing until both a model and the hand bitmap exist, meaning setSize has succeeded at
     * least once.
     */
    public void redraw() {
        if (clock == null) {
            return;
        }
        if (handBitmap == null || handCanvas == null) {
            return;
        }
        // Both bitmaps are cleared to transparent each frame, so stale hands or text do not build
        // up.
        handBitmap.eraseColor(Color.TRANSPARENT);
        if (faceBitmap != null && faceCanvas != null) {
            faceBitmap.eraseColor(Color.TRANSPARENT);
        }
        switch (style) {
            case DEFAULT:
            case CIRCLE_NUMBER:
            case CIRCLE_ROMAN:
            case NUMBER:
            case ROMAN:
            case DEGREE_NUMBER:
            case DEGREE_ROMAN:
                drawClock(handCanvas, handCanvas.getWidth(), handCanvas.getHeight());
                break;
            case SINGLE_LINE_NUMERIC_CLOCK:
            case MULTI_LINE_NUMERIC_CLOCK:
            case DOUBLE_LINE_NUMERIC_CLOCK:
                // Text styles draw only on the hand canvas, so the face bitmap stays transparent
                // for them.
                drawNumericClock(handCanvas, handCanvas.getWidth(), handCanvas.getHeight());
                break;
            default:
                break;
        }
    }

    public void updateTime() {
        //第一步获取手机默认时区
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        int offset = zoneOffset + dstOffset;
        //第二步获取地球时间和格林威治时间差
        long time = System.currentTimeMillis();
        // Removes the device zone's offset and adds the target zone's, so the local fields the
        // Calendar reports show the target zone's wall time. For example, with the device at +8 h
        // (28,800,000 ms) and a target of +9 h (32,400,000 ms), the net shift is +3,600,000 ms,
        // one hour ahead.
        time = time - offset + timeZoneOffset;
        calendar.setTimeInMillis(time);

        seconds = calendar.get(Calendar.SECOND);
        float secondsInMinutes = seconds / 60f;

        minutes = (int) (calendar.get(Calendar.MINUTE) + secondsInMinutes);
        float minutesInHours = minutes / 60f;

        // Calendar.HOUR is 0 to 11, so the hour-hand angle stays within one turn.
        hours = (int) (calendar.get(Calendar.HOUR) + minutesInHours);

        //时间显示
        updateTimeText();
        //日期显示
        updateDateText();
        //星期
        updateWeekText();
        // Refreshed here so the AM/PM text follows the shifted time rather than the value set in
        // setSize.
        ampmText = calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM";

    }

    public void setSize(int width, int height) {
        // Without a model or with a zero or negative size, nothing is kept or allocated, and
        // redraw will later skip drawing.
        if (clock == null || width <= 0 || height <= 0) {
            return;
        }
        this.width = width;
        this.height = height;
        // Reallocates a bitmap and its canvas only when the size changes, so repeated calls at the
        // same size reuse both.
        if (faceBitmap == null || faceBitmap.getWidth() != this.width || faceBitmap.getHeight() != this.height) {
            faceBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            faceCanvas = new Canvas(faceBitmap);
        }
        if (handBitmap == null || handBitmap.getWidth() != this.width || handBitmap.getHeight() != this.height) {
            handBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            handCanvas = new Canvas(handBitmap);
        }
        // type 1 selects an analog face and type 0 a text clock; other values keep the current
        // style.
        if (clock.type == 1) {
            updateFaceStyle();
        } else if (clock.type == 0) {
            updateLineStyle();
        }
        //时区处理
        if (clock.timeZoneId == 0) {
            //获取手机时区偏移,换算成毫秒
            timeZoneOffset = DateTimeUtils.getDstAdjustedOffset() * 1000L;
        } else {
            // The model's offset is multiplied by 1000, the same seconds-to-milliseconds step as
            // the device branch above.
            timeZoneOffset = clock.timeZoneOffset * 1000;
        }

        titleText = TextUtils.isEmpty(clock.title) ? "" : clock.title;
        ampmText = calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
        titlePaint.setColor(clock.titleColor);
        ampmPaint.setColor(clock.ampmColor);
        timePaint.setColor(clock.timeColor);
        datePaint.setColor(clock.dateColor);
        weekPaint.setColor(clock.weekColor);

        // Every paint gets the same size, including the dial paint, whose text size decides how
        // large the numerals are measured and drawn.
        paint.setTextSize(clock.fontSize);
        titlePaint.setTextSize(clock.fontSize);
        ampmPaint.setTextSize(clock.fontSize);
        timePaint.setTextSize(clock.fontSize);
        datePaint.setTextSize(clock.fontSize);
        weekPaint.setTextSize(clock.fontSize);

        //item 间距
        itemSpacing = clock.space;
        int offset = itemSpacing / 2;
        int left = itemSpacing % 2;

        // Without a model typeface, each paint keeps the typeface it already has.
        if (clock.typeface != null) {
            paint.setTypeface(clock.typeface);
            titlePaint.setTypeface(clock.typeface);
            ampmPaint.setTypeface(clock.typeface);
            timePaint.setTypeface(clock.typeface);
            datePaint.setTypeface(clock.typeface);
            weekPaint.setTypeface(clock.typeface);
        }
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * 英文月份全称
     */
    private String monthFullName(int month) {
        String monthfullName = "";
        switch (month - 1) {
            case Calendar.JANUARY:
                monthfullName = "January";
                break;
            case Calendar.FEBRUARY:
                monthfullName = "February";
                break;
            case Calendar.MARCH:
                monthfullName = "March";
                break;
            case Calendar.APRIL:
                monthfullName = "April";
                break;
            case Calendar.MAY:
                monthfullName = "May";
                break;
            case Calendar.JUNE:
                monthfullName = "June";
                break;
            case Calendar.JULY:
                monthfullName = "July";
                break;
            case Calendar.AUGUST:
                monthfullName = "August";
                break;
            case Calendar.SEPTEMBER:
                monthfullName = "September";
                break;
            case Calendar.OCTOBER:
                monthfullName = "October";
                break;
            case Calendar.NOVEMBER:
                monthfullName = "November";
                break;
            case Calendar.DECEMBER:
                monthfullName = "December";
                break;
        }
        return monthfullName;
    }



    /**
     * 英文月份缩写
     */
    private String monthShortName(int month) {
        // Same 1-based lookup as monthFullName, with three-letter names; out-of-range months give
        // "".
        String monthShortName = "";
        switch (month - 1) {
            case Calendar.JANUARY:
                monthShortName = "Jan";
                break;
            case Calendar.FEBRUARY:
                monthShortName = "Feb";
                break;
            case Calendar.MARCH:
                monthShortName = "Mar";
                break;
            case Calendar.APRIL:
                monthShortName = "Apr";
                break;
            case Calendar.MAY:
                monthShortName = "May";
                break;
            case Calendar.JUNE:
                monthShortName = "Jun";
                break;
            case Calendar.JULY:
                monthShortName = "Jul";
                break;
            case Calendar.AUGUST:
                monthShortName = "Aug";
                break;
            case Calendar.SEPTEMBER:
                monthShortName = "Sep";
                break;
            case Calendar.OCTOBER:
                monthShortName = "Oct";
                break;
            case Calendar.NOVEMBER:
                monthShortName = "Nov";
                break;
            case Calendar.DECEMBER:
                monthShortName = "Dec";
                break;
        }
        return monthShortName;
    }

    /**
     * A measured piece of text for the numeric layouts: it keeps the width and height measured in
     * drawNumericClock and the paint to draw with, so the drawers do not measure again. The paint
     * is stored as a reference to one of the renderer's shared paints.
     */
    class TextItem {
        private String text = "";
        private int width;
        private int height;
        private Paint paint;
        private ItemKind kind;

        public TextItem(String text, int width, int height, Paint paint, ItemKind kind) {
            this.text = text;
            this.width = width;
            this.height = height;
            this.paint = paint;
            this.kind = kind;
        }

        public int getHeight() {
            return height;
        }

        public Paint getPaint() {
            return paint;
        }

        public String getText() {
            return text;
        }

        public ItemKind getKind() {
            return kind;
        }

        public int getWidth() {
            return width;
        }
    }
}
