/*
 * Draws a count-up or countdown timer for a Time model inside a View, scaled from the area's
 * original width to the canvas width. Each onDraw recomputes the day, hour, minute and second
 * texts from the current clock, measures them, then lays them out either on one line or on up to
 * three centred rows, with unit labels or with colons depending on the display style. While the
 * view is attached, a background thread calls postInvalidate once a second unless animation is
 * disabled. setModel and setAreaView must be called before the first draw, since drawing reads
 * both without checks.
 */
package com.galtedex.fullcolorprogram.view.widget.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.fenvinor.applibs.R;

/**
 * 计时器渲染
 */
public class TimerRenderer extends View {

    /**
     * 时间数值字体大小
     */
    private float timeTextSize;
    /**
     * 单位大小
     */
    private float timeUnitTextSize;
    /**
     * 顶部文字大小
     */
    private float topTextSize;
    /**
     * Canvas width divided by the area's original width, recomputed on every draw; all font sizes
     * and the model spacing are multiplied by it.
     */
    private float scale;

    private Time model;

    private AreaView areaView;
    /**
     * One Paint is shared by measuring and drawing. Each use sets its text size first (and its
     * colour when drawing), so no earlier setting carries over.
     */
    private Paint paint = new Paint();
    private volatile boolean refreshing = false;
    /**
     * The thread currently allowed to run the refresh loop; a thread that finds itself replaced
     * here stops.
     */
    private volatile Thread refreshThread;
    private float topTextWidth;
    /**
     * 文本尺寸
     */
    private float dayWidth, hourWidth, minuteWidth, secondWidth;
    /**
     * 单位文本尺寸
     */
    private float dayUnitWidth, hourUnitWidth, minuteUnitWidth, secondUnitWidth;
    /**
     * 冒号文本尺寸
     */
    private float colonWidth;
    /**
     * 文本
     */
    private String dayText, hourText, minuteText, secondText;
    /**
     * 动画使能
     */
    private boolean animationEnabled = true;
    /**
     * 是否显示单位
     */
    private boolean showUnits;

    /**
     * 默认的单位
     */
    private String dayUnit = "天";
    private String hourUnit = "时";
    private String minuteUnit = "分";
    private String secondUnit = "秒";
    private String colon = ":";

    public TimerRenderer(Context context) {
        super(context);
        // The literal unit defaults above are replaced here with the localized resource strings.
        dayUnit = getContext().getString(R.string.days);
        hourUnit = getContext().getString(R.string.hours);
        minuteUnit = getContext().getString(R.string.minutes);
        secondUnit = getContext().getString(R.string.seconds);
    }

    /**
     * 绘制数值和单位
     *
     * @param cas
     * @param x
     * @param y
     * @param value
     * @param unit
     */
    private float drawValueWithUnit(Canvas cas, float x, float y, String value, String unit) {
        // The unit is drawn right after the value with no gap, which matches onDraw adding value
        // and unit widths with no spacing between them.
        float endX = drawText(cas, value, timeTextSize, model.getTimeColor(), x, y);
        return drawText(cas, unit, timeUnitTextSize, model.getTimeUnitColor(), endX, y);
    }

    /**
     * 绘制顶部文本
     *
     * @param cas
     * @param x
     * @param y
     */
    private float drawTopText(Canvas cas, float x, float y) {
        return drawText(cas, model.getTopText(), topTextSize, model.getTopTextColor(), x, y);
    }

    /**
     * 绘制时间字段
     *
     * @param cas
     * @param x
     * @param y
     * @param timeField 时间位域, 每4位一个字段(从低位起依次绘制): 1顶部文本 2天 3时 4分 5秒
     */
    private void drawTimeFields(Canvas cas, float x, float y, int timeField) {
        float space = model.getSpace() * scale;
        // 当前X位置
        float curX = x;

        // 时间字段
        for (int i = 0; i < 8; i++) {
            // Nibbles are read from the lowest upward, so a code's position decides its drawing
            // order: 0x4301 draws top text, then hour, then minute. A nibble of 0 or above 5 draws
            // nothing.
            int field = timeField >> (i * 4) & 0xF;
            switch (field) {
                case 0x01:
                    // Only the top text is followed by the scaled spacing; the time pairs sit
                    // directly after one another.
                    curX = drawTopText(cas, curX, y) + space;
                    break;
                case 0x02:
                    curX = drawValueWithUnit(cas, curX, y, dayText, dayUnit);
                    break;
                case 0x03:
                    curX = drawValueWithUnit(cas, curX, y, hourText, hourUnit);
                    break;
                case 0x04:
                    curX = drawValueWithUnit(cas, curX, y, minuteText, minuteUnit);
                    break;
                case 0x05:
                    curX = drawValueWithUnit(cas, curX, y, secondText, secondUnit);
                    break;
            }
        }
    }

    /**
     * 绘制一行
     *
     * @param cas
     * @param y
     * @param withTopText
     */
    private void drawTimeLine(Canvas cas, float y, boolean withTopText) {
        // An int, so each float width added truncates the running total to whole pixels before
        // centring.
        int totalWidth = 0;

        if (withTopText) {
            totalWidth += (int) topTextWidth;
            totalWidth += model.getSpace() * scale;
        }

        int fieldCount = 0;
        if (model.isShowDay()) {
            totalWidth += dayWidth;
            fieldCount++;
        }

        if (model.isShowHour()) {
            totalWidth += hourWidth;
            fieldCount++;
        }

        if (model.isShowMinute()) {
            totalWidth += minuteWidth;
            fieldCount++;
        }

        if (model.isShowSecond()) {
            totalWidth += secondWidth;
            fieldCount++;
        }

        // One colon sits between neighbouring fields, so showing hour, minute and second gives two
        // colons.
        if (fieldCount > 0) {
            totalWidth += (fieldCount - 1) * colonWidth;
        }

        // 水平居中
        float startX = (cas.getWidth() - totalWidth) / 2f;

        float curX = startX;

        if (withTopText) {
            curX = drawTopText(cas, curX, y) + model.getSpace() * scale;
        }

        // 时间字段
        fieldCount = 0;
        if (model.isShowDay()) {
            // fieldCount > 0 puts a colon before every shown field except the first.
            curX = drawTimeValue(cas, curX, y, dayText, fieldCount > 0);
            fieldCount++;
        }
        if (model.isShowHour()) {
            curX = drawTimeValue(cas, curX, y, hourText, fieldCount > 0);
            fieldCount++;
        }
        if (model.isShowMinute()) {
            curX = drawTimeValue(cas, curX, y, minuteText, fieldCount > 0);
            fieldCount++;
        }
        if (model.isShowSecond()) {
            drawTimeValue(cas, curX, y, secondText, fieldCount > 0);
        }
    }

    /**
     * 绘制文本
     */
    private float drawText(Canvas cas, String text, float textSize, int textColor, float x, float y) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        // 绘制当前文本
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // y is treated as the vertical centre of the text. With ascent -30 and descent 8, the
        // baseline is y + 19 - 8 = y + 11; the halving is integer division.
        float baseline = y + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;

        cas.drawText(text, x, baseline, paint);

        // Returns the x where the next piece of text should start.
        return x + paint.measureText(text);
    }

    /**
     * 绘制时间值(数值和:)
     *
     * @param cas
     * @param x
     * @param y
     * @param value
     * @param withColon
     */
    private float drawTimeValue(Canvas cas, float x, float y, String value, boolean withColon) {
        // Colons use the unit size and unit colour rather than the value's.
        if (withColon) {
            x = drawText(cas, colon, timeUnitTextSize, model.getTimeUnitColor(), x, y);
        }
        return drawText(cas, value, timeTextSize, model.getTimeColor(), x, y);
    }

    /**
     * 格式化两位数
     *
     * @param temp
     * @return
     */
    private String formatTwoDigits(long temp) {
        String text = String.valueOf(temp);
        // Pads only single digits: 5 becomes 05, while 123 stays 123, so days can grow beyond two
        // characters.
        if (text.length() == 1) {
            text = "0" + text;
        }
        return text;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        refreshing = true;
        // A new thread is started on every attach; the previous one sees it is no longer
        // refreshThread and exits.
        startRefreshThread();
    }

    /**
     * 开启刷新线程
     */
    private void startRefreshThread() {
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (refreshing && refreshThread == Thread.currentThread()) {
                    // Sleeps before the first invalidate. postInvalidate is used because this loop
                    // runs off the UI thread.
                    SystemClock.sleep(1000);
                    // Disabling animation keeps the thread alive but stops the per-second redraws.
                    if (animationEnabled) {
                        postInvalidate();
                    }
                }
            }

        });
        refreshThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The loop notices this only after its current one-second sleep ends.
        refreshing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Must run before updateSizes, which measures these texts and reads the showUnits value
        // set here.
        computeTimeParts();

        updateSizes(width, height);

        // 是否显示顶部文本
        boolean showTopText = model.isShowFixedText() && !TextUtils.isEmpty(model.getTopText());

        // 时间位域, 每4位一个字段: 1顶部文本 2天 3时 4分 5秒
        int timeField;
        float totalWidth; // 文本总宽度
        float y;// 时间基线
        float x; // 起始x位置
        float space = model.getSpace() * scale; // 间距
        // Multi-line layout. An optional top text comes first. With units it is followed by a
        // day/hour row and a minute/second row; without units, by a single colon row. Rows are
        // joined by the scaled spacing, and the whole block is centred vertically.
        if (model.isMultiLine()) {
            // 行高
            float lineHeight = Math.max(timeTextSize, timeUnitTextSize);

            // 高度
            float totalHeight = 0;
            if (showTopText) {
                totalHeight += topTextSize;
            }

            if (showUnits) {
                if (model.isShowDay() || model.isShowHour()) {
                    if (totalHeight > 0) {
                        totalHeight += space;
                    }
                    totalHeight += lineHeight;
                }
                if (model.isShowMinute() || model.isShowSecond()) {
                    if (totalHeight > 0) {
                        totalHeight += space;
                    }
                    totalHeight += lineHeight;
                }
            } else {
                if (model.isShowDay() || model.isShowHour() || model.isShowMinute() || model.isShowSecond()) {
                    if (totalHeight > 0) {
                        totalHeight += space;
                    }
                    totalHeight += lineHeight;
                }
            }

            // 起始y位置
            float startY = (height - totalHeight) / 2;
            // 当前y位置
            float curY = startY;

            /** 绘制顶部文字 */
            if (showTopText) {
                // 顶部距离
                float topDistance = (topTextSize);

                // 基线
                y = startY + topDistance / 2;
                // 起始x位置
                x = (width - topTextWidth) / 2;

                // The y passed here is the centre of the top-text band, half a top-text size below
                // startY.
                drawTopText(canvas, x, y);
                curY += topTextSize + space;
            }

            if (showUnits) {
                /** 绘制天和时 */
                if (model.isShowDay() || model.isShowHour()) {
                    timeField = 0;
                    totalWidth = 0;

                    if (model.isShowDay()) {
                        // Day goes in nibble 1 and hour in nibble 2, so the row draws day then
                        // hour, as in 0x320.
                        timeField |= 0x20;
                        totalWidth += dayWidth + dayUnitWidth;
                    }
                    if (model.isShowHour()) {
                        timeField |= 0x300;
                        totalWidth += hourWidth + hourUnitWidth;
                    }

                    if (timeField != 0x00) {
                        x = (width - totalWidth) / 2;
                        y = curY + (lineHeight) / 2;
                        drawTimeFields(canvas, x, y, timeField);

                        // Advances past this row whether or not the minute/second row follows.
                        curY += space + lineHeight;
                    }
                }

                /** 绘制分和秒 */
                if (model.isShowMinute() || model.isShowSecond()) {
                    timeField = 0;
                    totalWidth = 0;
                    if (model.isShowMinute()) {
                        timeField |= 0x4000;
                        totalWidth += minuteWidth + minuteUnitWidth;
                    }
                    if (model.isShowSecond()) {
                        timeField |= 0x50000;
                        totalWidth += secondWidth + secondUnitWidth;
                    }

                    if (timeField != 0x00) {
                        x = (width - totalWidth) / 2;
                        y = curY + (lineHeight) / 2;
                        drawTimeFields(canvas, x, y, timeField);
                    }
                }
            } else {
                y = curY + (lineHeight) / 2;
                // The top text is drawn separately above, so the colon row is built without it.
                drawTimeLine(canvas, y, false);
            }
        } else {
            // 单行
            y = height / 2;
            if (showUnits) {
                // 时间位域
                timeField = 0;
                totalWidth = 0; // 文本总宽度

                if (showTopText) {
                    // Top text takes nibble 0 so it is drawn first. Its width plus spacing is
                    // counted to match the spacing drawTimeFields adds after it.
                    timeField |= 0x01;
                    totalWidth += topTextWidth + space;
                }

                if (model.isShowDay()) {
                    timeField |= 0x20;
                    totalWidth += dayWidth + dayUnitWidth;
                }
                if (model.isShowHour()) {
                    timeField |= 0x300;
                    totalWidth += hourWidth + hourUnitWidth;
                }

                if (model.isShowMinute()) {
                    timeField |= 0x4000;
                    totalWidth += minuteWidth + minuteUnitWidth;
                }
                if (model.isShowSecond()) {
                    timeField |= 0x50000;
                    totalWidth += secondWidth + secondUnitWidth;
                }
                if (timeField != 0x00) {
                    // The whole line, top text included, is centred horizontally.
                    drawTimeFields(canvas, (width - totalWidth) / 2, y, timeField);
                }
            } else {
                drawTimeLine(canvas, y, showTopText);
            }
        }
    }

    /**
     * 更新系列尺寸
     * @param width
     * @param height
     */
    private void updateSizes(int width, int height) {
        // 计算缩放
        scale = (float) width / areaView.getOriginalWidth();
        // 计算字体大小
        topTextSize = model.getTopTextFontSize() * scale;
        // With an original width of 128 drawn at 256, scale is 2 and a font size of 16 becomes 32.
        timeTextSize = model.getTimeFontSize() * scale;
        timeUnitTextSize = model.getTimeUnitFontSize() * scale;

        // 计算文本宽度
        if (!TextUtils.isEmpty(model.getTopText())) {
            // Left unchanged when the top text is empty; it is only read when the top text is
            // shown, which requires non-empty text.
            paint.setTextSize(topTextSize);
            topTextWidth = paint.measureText(model.getTopText());
        }

        /** 计算文本尺寸 */
        paint.setTextSize(timeTextSize);
        dayWidth = paint.measureText(dayText);
        hourWidth = paint.measureText(hourText);
        minuteWidth = paint.measureText(minuteText);
        secondWidth = paint.measureText(secondText);

        // Unit widths are measured only in unit style and the colon width only in colon style.
        // Each is read only in its own style, so the other keeps its last value.
        if (showUnits) {
            // 计算单位尺寸
            paint.setTextSize(timeUnitTextSize);
            dayUnitWidth = paint.measureText(dayUnit);
            hourUnitWidth = paint.measureText(hourUnit);
            minuteUnitWidth = paint.measureText(minuteUnit);
            secondUnitWidth = paint.measureText(secondUnit);
        } else {
            // 计算冒号尺寸
            paint.setTextSize(timeUnitTextSize);
            colonWidth = paint.measureText(colon);
        }
    }

    /**
     * 计算时间部分
     */
    private void computeTimeParts() {
        long targetTimeStamp = model.getTargetTimeStamp();
        long nowTimeStamp = System.currentTimeMillis();

        long second;
        // 模式1为正计时, 否则为倒计时
        if (model.getTimeMode() == 1) {
            // Mode 1 counts up from the target time; any other mode counts down to it.
            second = (nowTimeStamp - targetTimeStamp);
        } else {
            second = (targetTimeStamp - nowTimeStamp);
        }

        // Clamped, so a countdown past its target, or a count-up before it, shows all zeros.
        if (second < 0) {
            second = 0;
        }

        // Converts milliseconds to whole seconds, dropping the fraction.
        second = second / 1000;

        long temp = 0;

        /** 计算天、时、分、秒 */
        long tempSecond = second;
        temp = tempSecond / (3600 * 24);
        if (model.isShowDay()) {
            // A larger unit is removed only when it is shown, so a hidden unit rolls into the next
            // shown one. For example, 90061 seconds with days hidden gives 25 hours, 1 minute and
            // 1 second.
            tempSecond = tempSecond % (3600 * 24);
        }
        dayText = formatTwoDigits(temp);

        temp = tempSecond / 3600;
        if (model.isShowHour()) {
            tempSecond = tempSecond % 3600;
        }
        hourText = formatTwoDigits(temp);

        temp = tempSecond / 60;
        if (model.isShowMinute()) {
            tempSecond = tempSecond % 60;
        }
        minuteText = formatTwoDigits(temp);

        // With minutes hidden, this is every second left after the larger shown units.
        temp = tempSecond;
        secondText = formatTwoDigits(temp);

        // 样式3不显示单位, 使用冒号分隔
        showUnits = model.getDisplayStyle() != 3;
    }

    /**
     * 设置动画使能
     *
     * @param enabled
     */
    public void setAnimationEnable(boolean enabled) {
        this.animationEnabled = enabled;
    }

    /**
     * 设置区域对象
     *
     * @param areaView
     */
    public void setAreaView(AreaView areaView) {
        // Must be set before the view draws; updateSizes divides by its original width.
        this.areaView = areaView;
    }

    public void setModel(Time time) {
        // Must be set before the first draw; every drawing method reads it directly.
        model = time;
    }
}
