/*
 * Renders a Clock model into two same-sized ARGB bitmaps: either an analog face with hands or one
 * to three lines of digital text. setModel stores the model, and onUpdateData sizes the bitmaps,
 * picks a DrawType from the model's type and style codes, and copies colours, font size, spacing
 * and typeface into the paints. onTimeChanged moves the shared Calendar to the shifted current
 * time, then formats the hour, minute and second values and the time, date and weekday strings.
 * onDraw erases both bitmaps and redraws from those fields, so calls must come in that order; the
 * drawStatic methods run the whole sequence. The dial bitmap gets the face markings and the title,
 * while the complete bitmap gets everything.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 钟表绘制器
 */

public class ClockDrawer {

    /**
     * The dial bitmap receives only the scale, numerals and title, and the complete bitmap also
     * gets the hands, AM/PM, date, week and every digital layout. Both are sized in onUpdateData
     * and kept while the requested size stays the same.
     */
    private Bitmap mDialBitmap,mCompleteBitmap;
    private Canvas mDialCanvas,mCompleteCanvas;
    /**
     * Set by onUpdateData from the model's codes; an unknown code leaves the previous value, which
     * starts as DEFAULT from the constructor.
     */
    private DrawType mDrawType;
    private Clock mClock;
    private TextPaint mTitlePaint,mAmPmPaint,mDatePaint,mTimePaint,mWeekPaint;
    private Paint mClassicClockPaint;
    /**
     * Both tables are indexed by numeral minus one, so numeral 1 reads entry 0 and numeral 12
     * reads entry 11.
     */
    private static final String[] numberText = {"1","2","3","4","5","6","7","8","9","10","11","12"};
    private static final String[] romanText = {"Ⅰ","Ⅱ","Ⅲ","Ⅳ","Ⅴ","Ⅵ","Ⅶ","Ⅷ","Ⅸ","Ⅹ","Ⅺ","Ⅻ"};
    /**
     * Holds the shifted instant set by onTimeChanged; the hand fields and all formatted strings
     * are read from it.
     */
    private Calendar mCalendar;
    /**
     * mHour is the 12-hour value 0 to 11, mMinutes 0 to 59 and mSeconds 0 to 59, all taken by
     * onTimeChanged for the analog hands.
     */
    private int mHour,mMinutes,mSeconds;
    private int mRemainder,mInteger,mClockSpace;
    /**
     * 单位像素
     */
    private int mUnitPixels = 1,mRealWidth,mRealHeight;
    /**
     * These strings stay empty until onUpdateData and onTimeChanged fill them, so drawing earlier
     * renders no visible text.
     */
    private String mTxtTitle = "",mTxtAmPm = "",mTxtTime = "",mTxtWeek = "",mTxtDate = "";
    //时针长度，分针长度，秒针长度
    private int mHourPointerLength,mMinutePointerLength,mSecondPointerLength;
    /**
     * 钟表半径
     */
    private int mRadius;
    /**
     * 半径基数
     */
    private int mDefaultRadius = 2;
    /**
     * 绘制环刻度宽度
     */
    private int mClockScaleWidth = 1;
    /**
     * 钟表刻度度数
     */
    private int mDefaultDegrees = 6, mLengthClockDegree,mShortClockDegree;
    /**
     * X轴中心点坐标位置
     */
    private int mCenterPointerX;
    /**
     * Y轴中心点坐标位置
     */
    private int mCenterPointerY;
    /**
     * mTextDrawHelpers is rebuilt on every digital draw in display order; the two line lists are
     * created once and refilled by the double-line layout.
     */
    private List<TextDrawHelper> mTextDrawHelpers,mFirstLineDrawHelpers,mSecondLineDrawHelpers;
    /**
     * Widths come from measureText and heights from the font's top-to-baseline distance of the
     * matching paint.
     */
    private int mTimeWidth,mDateWidth,mWeekWidth,mTimeHeight,mDateHeight,mWeekHeight;
    /**
     * Milliseconds added to the current time in onTimeChanged, taken from the model's
     * timeZoneOffset times 1000.
     */
    private long mAdjustTimeOffset;

    /**
     * Nothing can be drawn yet: onDraw returns early until a model is set and onUpdateData has
     * created the bitmaps.
     */
    public ClockDrawer()
    {
        mDrawType = DrawType.DEFAULT;
        init();
    }

    /**
     * Only stores the reference; colours, sizes and draw type take effect when onUpdateData runs
     * next.
     */
    public void setModel(Clock clock)
    {
        mClock = clock;
    }

    /**
     * The model must already be set, because the three style updates at the end read its style
     * codes and would dereference a null model.
     */
    public void onTimeChanged()
    {
        // The offsets come from the instant the calendar held before this call. Subtracting them
        // and letting the local-zone calendar add them back makes the fields read as UTC wall time
        // plus mAdjustTimeOffset: with a +8 h zone and a 3600000 ms adjustment, the fields show
        // UTC plus one hour.
        int offset = mCalendar.get(Calendar.ZONE_OFFSET);
        int savings = mCalendar.get(Calendar.DST_OFFSET);
        long currTime = System.currentTimeMillis() - (offset + savings) + mAdjustTimeOffset;
        mCalendar.setTimeInMillis(currTime);
        // Refreshed here because onUpdateData set it from the older instant.
        mTxtAmPm = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        // HOUR runs 0 to 11, so noon and midnight give 0 and the hour hand points straight up.
        mHour = mCalendar.get(Calendar.HOUR);
        mSeconds = mCalendar.get(Calendar.SECOND);
        float prefractionminute = mSeconds / 60f;
        // seconds/60 is always below 1, so the cast truncates back to the whole minute: 14 min 45
        // s gives 14.75, then 14. The hour is truncated the same way; the hands add the fractions
        // back when they are drawn.
        int preminute = (int) (mCalendar.get(Calendar.MINUTE) + prefractionminute);
        mMinutes = preminute;//未进位前的分钟
        // Minutes over 60 is below 1 as well, so the hour keeps its whole value and the hand adds
        // half a degree per minute when drawn.
        float prefractionhour = mMinutes / 60f;
        int prehour = (int) (mHour + prefractionhour);
        mHour = prehour;//未进位前的小时
        // All three formatters read the calendar just set and the model's style codes.
        updateTimeStyle();
        updateDateStyle();
        updateWeekStyle();
    }
    public Clock getClock()
    {
        return mClock;
    }

    /**
     * Does nothing until a model exists and onUpdateData has been called with a positive size.
     */
    public void onDraw()
    {
        if (mClock == null || mCompleteBitmap == null || mCompleteCanvas == null)
        {
            return;
        }
        //每次都先清空再重绘
        mCompleteBitmap.eraseColor(Color.TRANSPARENT);
        // Both bitmaps and canvases are created together in onUpdateData, so the dial is present
        // whenever the complete bitmap is.
        if (mDialBitmap != null && mDialCanvas != null)
        {
            mDialBitmap.eraseColor(Color.TRANSPARENT);
        }
        // The seven analog types use drawClockScale. The three digital types draw only into the
        // complete canvas, which leaves the dial bitmap transparent.
        switch (mDrawType)
        {
            case DEFAULT:
            case CIRCLE_NUMBER:
            case CIRCLE_ROMAN:
            case NUMBER:
            case ROMAN:
            case DEGREE_NUMBER:
            case DEGREE_ROMAN:
                // Both bitmaps share one size, so geometry measured on the complete canvas also
                // fits the dial canvas drawn inside drawClockScale.
                drawClockScale(mCompleteCanvas, mCompleteCanvas.getWidth(), mCompleteCanvas.getHeight());
                break;
            case SINGLE_LINE_NUMERIC_CLOCK:
            case MULTI_LINE_NUMERIC_CLOCK:
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDigitalClock(mCompleteCanvas, mCompleteCanvas.getWidth(), mCompleteCanvas.getHeight());
                break;
        }
    }

    /**
     * Returns the live field, not a snapshot: the next onDraw erases and redraws the same bitmap.
     * It is null before the first successful onUpdateData.
     */
    public Bitmap getCompleteBitmap()
    {
        return mCompleteBitmap;
    }

    /**
     * 最大化更新数据
     */

    public void onUpdateData(int realWidth,int realHeight)
    {
        // A missing model or a zero or negative size leaves the earlier bitmaps, paints and draw
        // type unchanged.
        if (mClock == null || realWidth <= 0 || realHeight <= 0)
        {
            return;
        }
        mRealWidth = realWidth;
        mRealHeight = realHeight;
        // A new bitmap and canvas are made only when the size differs, so repeated updates at one
        // size reuse the same objects.
        if (mDialBitmap == null || mDialBitmap.getWidth() != mRealWidth || mDialBitmap.getHeight() != mRealHeight)
        {
            mDialBitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Bitmap.Config.ARGB_8888);
            mDialCanvas = new Canvas(mDialBitmap);
        }
        if (mCompleteBitmap == null || mCompleteBitmap.getWidth() != mRealWidth || mCompleteBitmap.getHeight() != mRealHeight)
        {
            mCompleteBitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Bitmap.Config.ARGB_8888);
            mCompleteCanvas = new Canvas(mCompleteBitmap);
        }
        // Type 1 selects an analog style and type 0 a digital layout; any other type keeps the
        // current draw type.
        if (mClock.type == 1)
        {
            handleClassicClockDraw();
        }
        else if (mClock.type == 0)
        {
            handleNumericClockDraw();
        }
        // The model value is treated as seconds; it takes effect at the next onTimeChanged.
        mAdjustTimeOffset = mClock.timeZoneOffset * 1000;
        // A null or empty title becomes an empty string, so drawText never receives null.
        mTxtTitle = TextUtils.isEmpty(mClock.title) ? "" : mClock.title;
        // This reads the calendar's previous instant; onTimeChanged sets the value again for the
        // new time.
        mTxtAmPm = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        mTitlePaint.setColor(mClock.titleColor);
        mAmPmPaint.setColor(mClock.ampmColor);
        mTimePaint.setColor(mClock.timeColor);
        mDatePaint.setColor(mClock.dateColor);
        mWeekPaint.setColor(mClock.weekColor);
        // Every paint gets the same font size, including the one for the analog numerals and
        // marks. That paint gets no colour here and keeps the red set in init.
        mClassicClockPaint.setTextSize(mClock.fontSize);
        mTitlePaint.setTextSize(mClock.fontSize);
        mAmPmPaint.setTextSize(mClock.fontSize);
        mTimePaint.setTextSize(mClock.fontSize);
        mDatePaint.setTextSize(mClock.fontSize);
        mWeekPaint.setTextSize(mClock.fontSize);
        // mClockSpace is the pixel gap between digital items on a row and between lines.
        mClockSpace = mClock.space;
        mInteger = mClock.space /2;
        mRemainder = mClock.space % 2;
        // A null typeface keeps whatever typeface the paints already had.
        if (mClock.typeface != null)
        {
            mClassicClockPaint.setTypeface(mClock.typeface);
            mTitlePaint.setTypeface(mClock.typeface);
            mAmPmPaint.setTypeface(mClock.typeface);
            mTimePaint.setTypeface(mClock.typeface);
            mDatePaint.setTypeface(mClock.typeface);
            mWeekPaint.setTypeface(mClock.typeface);
        }
    }

    /**
     * Runs the full setup, time and draw sequence. The returned object is the shared field, so a
     * later call at the same size erases and redraws it.
     */
    public Bitmap drawStaticCompleteBitmap(Clock clock,int completeWidth,int completeHeight)
    {
        setModel(clock);
        onUpdateData(completeWidth,completeHeight);
        onTimeChanged();
        onDraw();
        return mCompleteBitmap;
    }

    /**
     * Same sequence as drawStaticCompleteBitmap but returns the dial bitmap, which for digital
     * types stays fully transparent.
     */
    public Bitmap drawStaticDialBitmap(Clock clock,int dialWidth,int dialHeight)
    {
        setModel(clock);
        onUpdateData(dialWidth, dialHeight);
        onTimeChanged();
        onDraw();
        return mDialBitmap;
    }

    /**
     * 初始化数据
     */
    private void init()
    {
        // The analog paint uses a 1-pixel stroke without anti-aliasing. Red is its only colour set
        // in the code shown here.
        mCalendar = Calendar.getInstance();
        mClassicClockPaint = new Paint();
        mClassicClockPaint.setStrokeWidth(mClockScaleWidth);
        mClassicClockPaint.setStyle(Paint.Style.STROKE);
        mClassicClockPaint.setAntiAlias(false);
        mClassicClockPaint.setDither(true);
        mClassicClockPaint.setColor(Color.RED);
        mTitlePaint = new TextPaint();
        mTitlePaint.setStrokeWidth(mUnitPixels);
        mTitlePaint.setDither(true);
        mTitlePaint.setAntiAlias(false);
        mTitlePaint.setColor(Color.RED);
        mTitlePaint.setTextSize(25);
        // The copy constructor starts the other four text paints with the title paint's settings;
        // onUpdateData then gives each its own colour.
        mAmPmPaint = new TextPaint(mTitlePaint);
        mDatePaint = new TextPaint(mTitlePaint);
        mTimePaint = new TextPaint(mTitlePaint);
        mWeekPaint = new TextPaint(mTitlePaint);
        // Created once here and reused; drawDoubleDigitalClock clears them before refilling.
        mFirstLineDrawHelpers = new ArrayList<>();
        mSecondLineDrawHelpers = new ArrayList<>();
    }

    /**
     * 重新设置更新时间显示风格
     */
    private void updateTimeStyle()
    {
        // Styles 6 and 7 use the 12-hour HOUR field, 0 to 11, with 0 shown as 12, so 12:30 PM reads "12:30 PM".
        int showHourMode = Calendar.HOUR_OF_DAY;
        // Calendar.AM_PM serves only as a marker differing from HOUR_OF_DAY; it is compared below
        // and never read as a field here.
        if (mClock.timeStyle == 6 || mClock.timeStyle == 7)
        {
            showHourMode = Calendar.AM_PM;
        }
        // Calendar.AM equals 0, so this is true before noon.
        boolean showAmPmAtfer = mCalendar.get(Calendar.AM_PM) == 0;
        // Styles 0 to 5 show the 24-hour value 0 to 23, so 2 PM reads "14".
        int hour = showHourMode == Calendar.HOUR_OF_DAY ?  mCalendar.get(Calendar.HOUR_OF_DAY) :  (mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR));
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        // Values 0 to 9 gain a leading zero, so 7 seconds becomes "07".
        String strSecond = second >= 0 && second <= 9 ? "0" + second : "" + second;
        String strMinute = minute >= 0 && minute <= 9 ? "0" + minute : "" + minute;
        String strHour = hour >= 0 && hour <= 9 ? "0" + hour : "" + hour;
        String time = "";
        // An unknown time style leaves the text empty.
        switch (mClock.timeStyle)
        {
            case 0:
                time = strHour + ":" + strMinute + ":" + strSecond;
                break;
            case 1:
                time = strHour + ":" + strMinute;
                break;
            case 2:
                // Styles 2 and 3 differ from 4 and 5 only in the hour character; the odd styles
                // drop the seconds.
                time = strHour + "时" + strMinute + "分" + strSecond + "秒";
                break;
            case 3:
                time = strHour + "时" + strMinute + "分";
                break;
            case 4:
                time = strHour + "時" + strMinute + "分" + strSecond + "秒";
                break;
            case 5:
                time = strHour + "時" + strMinute + "分";
                break;
            case 6:
                time = showAmPmAtfer ? strHour + ":" + strMinute + " " + "AM" : strHour + ":" + strMinute + " " + "PM";
                break;
            case 7:
                time = showAmPmAtfer ? "AM " + strHour + ":" + strMinute : "PM " + strHour + ":" + strMinute;
                break;
        }
        mTxtTime = time;
    }

    /**
     * 重新设置日期显示风格
     */
    private void updateDateStyle()
    {
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the +1 gives 1 to 12 for padding and for the month-name
        // lookups.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        String date = "";
        String strMonth = month >= 0 && month <= 9 ? "0" + month : "" + month;
        String strDay = day >= 0 && day <= 9 ? "0" + day : "" + day;
        // An unknown date style leaves the date text empty.
        switch (mClock.dateStyle)
        {
            case 0:
                date = year + "/" + strMonth + "/" + strDay;
                break;
            case 1:
                date = strMonth + "/" + strDay + "/" + year;
                break;
            case 2:
                date = strDay + "/" + strMonth + "/" + year;
                break;
            case 3:
                // Month 3, day 5 gives "Mar 05," followed straight by the year with no space after
                // the comma.
                date = getEnglishSimplifyMonth(month) + " " + strDay + "," + year;
                break;
            case 4:
                date = strDay + " " + getEnglishMonth(month) + "," + year;
                break;
            case 5:
                date = year + "年" + strMonth + "月" + strDay + "日";
                break;
            case 6:
                date = strMonth + "月" + strDay + "日";
                break;
        }
        mTxtDate = date;
    }

    /**
     * 重新设置星期显示风格
     */
    private void updateWeekStyle()
    {
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7. Week style 0 gives Chinese names, 1 short
        // English, 2 full English, and any other style an empty string.
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        String weekText = "";
        switch (week)
        {
            case Calendar.SUNDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期日";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Sun";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Sunday";
                }
                break;
            case Calendar.MONDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期一";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Mon";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Monday";
                }
                break;
            case Calendar.TUESDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期二";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Tue";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Tuesday";
                }
                break;
            case Calendar.WEDNESDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期三";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Wed";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Wednesday";
                }
                break;
            case Calendar.THURSDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期四";
                }
                else if (mClock.weekStyle == 1)
                {
                    // The short Thursday name has four letters where the other short names have
                    // three, so its measured width differs.
                    weekText = "Thur";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Thursday";
                }
                break;
            case Calendar.FRIDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期五";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Fri";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Friday";
                }
                break;
            case Calendar.SATURDAY:
                if (mClock.weekStyle == 0)
                {
                    weekText = "星期六";
                }
                else if (mClock.weekStyle == 1)
                {
                    weekText = "Sat";
                }
                else if (mClock.weekStyle == 2)
                {
                    weekText = "Saturday";
                }
                break;
        }
        mTxtWeek = weekText;
    }

    /**
     * Returns the ink bounds relative to the baseline origin; the analog code uses their width and
     * height to centre numerals and space the title, AM/PM, date and week.
     */
    private Rect getTextSize(Paint paint,String text)
    {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private double getTextHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.ceil(fm.descent - fm.ascent);
    }
    /**
     * FontMetrics.top is negative above the baseline, so this is the distance from the top of the
     * font to the baseline. The digital layouts draw at this y so each text's top lands at the
     * current origin.
     */
    private double getTextHeightByBaseLine(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -fm.top;
    }
    /**
     * The advance width, which the digital layouts use to lay items side by side and centre them.
     */
    private float getTextWidth(Paint paint,String text)
    {
        return paint.measureText(text);
    }

    private void drawClockScale(Canvas canvas,int canvasWidth,int canvasHeight)
    {
        // A 300 x 200 canvas gives radius 100 and centre (150, 100), long and short ticks of 10
        // and 5, and second, minute and hour hands of 70, 50 and 30.
        mRadius = Math.min(canvasWidth, canvasHeight) / 2;
        mCenterPointerX = canvasWidth / 2;
        mCenterPointerY = canvasHeight / 2;
        mLengthClockDegree = mRadius * 1 / 10;
        mShortClockDegree = mRadius * 1 / 20;
        mSecondPointerLength = mRadius * 7 / 10;
        mMinutePointerLength = mRadius * 5 / 10;
        mHourPointerLength = mRadius * 3 / 10;
        // Each scale is drawn on both canvases from the same geometry fields. The Roman variants
        // share the number methods, which pick the numeral table by comparing mDrawType.
        switch (mDrawType)
        {
            case DEFAULT:
                drawDefaultClockScale(canvas);
                drawDefaultClockScale(mDialCanvas);
                break;
            case CIRCLE_NUMBER:
                drawCircleNumberClockScale(canvas);
                drawCircleNumberClockScale(mDialCanvas);
                break;
            case CIRCLE_ROMAN:
                drawCircleNumberClockScale(canvas);
                drawCircleNumberClockScale(mDialCanvas);
                break;
            case NUMBER:
                drawNumberClockScale(canvas);
                drawNumberClockScale(mDialCanvas);
                break;
            case ROMAN:
                drawNumberClockScale(canvas);
                drawNumberClockScale(mDialCanvas);
                break;
            case DEGREE_NUMBER:
                drawCircleDegreeNumberClockScale(canvas);
                drawCircleDegreeNumberClockScale(mDialCanvas);
                break;
            case DEGREE_ROMAN:
                drawCircleDegreeNumberClockScale(canvas);
                drawCircleDegreeNumberClockScale(mDialCanvas);
                break;
            default:
                drawDefaultClockScale(canvas);
                drawDefaultClockScale(mDialCanvas);
                break;
        }
        //中心点位置
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        // The centre dot goes only on the complete canvas. The FILL style set just above also
        // fills the hand triangles below.
        canvas.drawCircle(mCenterPointerX, mCenterPointerY, mDefaultRadius, mClassicClockPaint);
        // The saved count lets the restore at the end undo the translation to the centre.
        int saveCount = canvas.save();
        canvas.translate(mCenterPointerX,mCenterPointerY);
        // The dial canvas is also moved to the centre so the title can be drawn there with the
        // same coordinates.
        mDialCanvas.save();
        mDialCanvas.translate(mCenterPointerX,mCenterPointerY);
        //绘制时针
        int hoursavecount = canvas.save();
        // Each hand is a triangle with a base 2 x mDefaultRadius = 4 pixels wide at the centre and
        // its tip at the hand length above the centre.
        Path hourpath = new Path();
        hourpath.moveTo(-mDefaultRadius, 0);
        hourpath.lineTo(0, -mHourPointerLength);
        hourpath.lineTo(mDefaultRadius, 0);
        // Canvas rotation is clockwise and each hand path points up toward 12 o'clock. At 10:20:45
        // the hands turn 310°, 124.5° and 270°.
        canvas.rotate(mHour * 30 + mMinutes * 0.5f, 0, 0);//一小时30°
        canvas.drawPath(hourpath, mClassicClockPaint);//绘制路径
        // Restoring removes this hand's rotation so the next hand starts again from the unrotated
        // centre.
        canvas.restoreToCount(hoursavecount);
        //绘制分针
        int minsavecount = canvas.save();
        Path minutepath = new Path();
        minutepath.moveTo(-mDefaultRadius, 0);
        minutepath.lineTo(0, -mMinutePointerLength);
        minutepath.lineTo(mDefaultRadius, 0);
        // Six degrees per minute plus 0.1 degree per second, so 20 min 45 s gives 124.5 degrees.
        canvas.rotate(mMinutes * 6 + mSeconds * 0.1f, 0, 0);//一分钟6°
        canvas.drawPath(minutepath, mClassicClockPaint);//绘制路径
        canvas.restoreToCount(minsavecount);
        //绘制秒针
        int secsavecount = canvas.save();
        Path secondpath = new Path();
        secondpath.moveTo(-mDefaultRadius, 0);
        secondpath.lineTo(0, -mSecondPointerLength);
        secondpath.lineTo(mDefaultRadius, 0);
        // The second hand moves only in whole seconds.
        canvas.rotate(mSeconds * 6, 0, 0);//一秒钟6°
        canvas.drawPath(secondpath, mClassicClockPaint);//绘制路径
        canvas.restoreToCount(secsavecount);
        // cos 60 degrees is one half, so radius 100 gives 50. The title band sits that far above
        // the centre and the date band that far below.
        int imgTextHalfOffset = (int)(mRadius * Math.cos(Math.toRadians(60)));
        //处理标题显示风格
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mAmPmPaint.setTextAlign(Paint.Align.CENTER);
        // The AM/PM bounds space the title as well, even when only the title is shown.
        Rect rect = getTextSize(mAmPmPaint,mTxtAmPm);
        // With offset 50 and an AM/PM height of 12, the title baseline is -59 on the complete
        // canvas and -56 on the dial, and the AM/PM baseline is -44.
        if (mClock.showTitle && mClock.showAmPm)
        {
            canvas.drawText(mTxtTitle, 0, -(imgTextHalfOffset + rect.height()/2 + 3), mTitlePaint);
            //添加副本，生成静态图片
            mDialCanvas.drawText(mTxtTitle, 0, -(imgTextHalfOffset + rect.height()/2), mTitlePaint);
            canvas.drawText(mTxtAmPm, 0, -(imgTextHalfOffset - rect.height()/2), mAmPmPaint);
            // The model receives the AM/PM height when title and AM/PM are both shown, and 0 in
            // the two single cases.
            mClock.ampmPositionY = rect.height();
        }
        else if (mClock.showTitle && !mClock.showAmPm)
        {
            canvas.drawText(mTxtTitle, 0, -(imgTextHalfOffset - rect.height()/2), mTitlePaint);
            mDialCanvas.drawText(mTxtTitle, 0, -(imgTextHalfOffset - rect.height()/2), mTitlePaint);
            mClock.ampmPositionY = 0;
        }
        else if (!mClock.showTitle && mClock.showAmPm)
        {
            canvas.drawText(mTxtAmPm, 0, -(imgTextHalfOffset - rect.height()/2), mAmPmPaint);
            mClock.ampmPositionY = 0;
        }
        // Written on every analog draw, even when neither title nor AM/PM is shown.
        mClock.ampmPositionX = -rect.width()/4;
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        Rect rect1 = getTextSize(mDatePaint,mTxtDate);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect2 = getTextSize(mWeekPaint,mTxtWeek);
        // Date and week are drawn only on the complete canvas. With offset 50 and week height 14,
        // both shown put the date baseline at 50 and the week at 64; one alone sits half its
        // height lower.
        if (mClock.showDate && mClock.showWeek)
        {
            canvas.drawText(mTxtDate, 0, imgTextHalfOffset, mDatePaint);
            canvas.drawText(mTxtWeek, 0, imgTextHalfOffset + rect2.height(), mWeekPaint);
        }
        else if (mClock.showDate && !mClock.showWeek)
        {
            canvas.drawText(mTxtDate, 0, imgTextHalfOffset + rect1.height()/2, mDatePaint);
        }
        else if (!mClock.showDate && mClock.showWeek)
        {
            canvas.drawText(mTxtWeek, 0, imgTextHalfOffset + rect2.height()/2, mWeekPaint);
        }
        // Both restores return the canvases to their unshifted state for the next draw.
        canvas.restoreToCount(saveCount);
        mDialCanvas.restore();
    }


    /**
     * 绘制默认钟表刻度
     */
    private void drawDefaultClockScale(Canvas canvas)
    {
        // Draws 60 dots by turning the canvas 6 degrees around the centre before each one; the
        // restore discards the full turn.
        canvas.save();
        for (int i = 0; i < 60; i++) {
            // Every fifth dot marks an hour with radius 2; the others use 2 / 2 = 1. Each dot
            // centre lies mDefaultRadius inside the edge, so the hour dots touch the rim.
            if ((i % 5) == 0) {
                mClassicClockPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterPointerX, mCenterPointerY - (mRadius - mDefaultRadius), mDefaultRadius, mClassicClockPaint);
            } else {
                mClassicClockPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterPointerX, mCenterPointerY - (mRadius - mDefaultRadius), mDefaultRadius / 2, mClassicClockPaint);
            }
            canvas.rotate(mDefaultDegrees, mCenterPointerX, mCenterPointerY);
        }
        canvas.restore();
    }

    /**
     * 绘制圆形数字/罗马文钟表刻度
     */
    private void drawCircleNumberClockScale(Canvas canvas)
    {
        //绘制圆形
        mClassicClockPaint.setStyle(Paint.Style.STROKE);
        // The outline is drawn at the full radius before the numerals.
        canvas.drawCircle(mCenterPointerX,mCenterPointerY,mRadius,mClassicClockPaint);
        canvas.save();
        // Numeral positions below are computed around the origin, so the canvas is moved to the
        // dial centre first.
        canvas.translate(mCenterPointerX,mCenterPointerY);
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        for (int number = 1; number <= 12; number++)
        {
            String numText = "";
            if (mDrawType == DrawType.CIRCLE_NUMBER)
            {
                numText = numberText[number - 1];
            }
            else
            {
                numText = romanText[number - 1];
            }
            Rect textSize = getTextSize(mClassicClockPaint,numText);
            // The subtraction pulls the numeral in by the 1-pixel stroke and about half its
            // bounds' diagonal. In integer arithmetic ((w/2)*w)/2 matches (w/2)² for even widths:
            // a 20 x 14 "12" at radius 100 gives sqrt(100 + 49) ≈ 12.2, so 100 - 1 - 12.2
            // truncates to 86.
            int drawRadius = (int) (mRadius - mClockScaleWidth - Math.sqrt(textSize.width()/2 * textSize.width()/2 + textSize.height()/2 * textSize.height()/2));
            //按象限用极坐标计算文字位置
            if (1 <= number && number <= 3)
            {
                double tempDegree = number * 30;
                canvas.drawText(numText,(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.width()/2),-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
            else if (3 < number && number <= 6)
            {
                if (number == 6)
                {
                    // Numeral 6 is placed from its height alone: at radius 100 with height 14, 100
                    // - 7 - 2 = 91.
                    drawRadius = (int)(mRadius - textSize.height()/2 - (2*mUnitPixels));
                }
                double tempDegree = number * 30 - 90;
                canvas.drawText(numText,(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.width()/2),(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else if (6 < number && number <= 9)
            {
                double tempDegree = number * 30 - 180;
                canvas.drawText(numText,-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.width()/2),(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else
            {
                double tempDegree = number * 30 - 270;
                canvas.drawText(numText,-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.width()/2),-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制数字/罗马文钟表刻度
     */
    private void drawNumberClockScale(Canvas canvas)
    {
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(mCenterPointerX,mCenterPointerY);
        for (int number = 1; number <= 12; number++)
        {
            String numText = "";
            if (mDrawType == DrawType.NUMBER)
            {
                numText = numberText[number - 1];
            }
            else
            {
                numText = romanText[number - 1];
            }
            Rect textSize = getTextSize(mClassicClockPaint,numText);
            // No outline is drawn here, so no stroke width is subtracted and 6 gets no special
            // case. The "12" example gives 100 - 12.2, truncated to 87.
            int drawRadius = (int) (mRadius - Math.sqrt(textSize.width()/2 * textSize.width()/2 + textSize.height()/2 * textSize.height()/2));
            if (1 <= number && number <= 3)
            {
                double tempDegree = number * 30;
                canvas.drawText(numText,(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.width()/2),-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
            else if (3 < number && number <= 6)
            {
                double tempDegree = number * 30 - 90;
                canvas.drawText(numText,(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.width()/2),(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else if (6 < number && number <= 9)
            {
                double tempDegree = number * 30 - 180;
                canvas.drawText(numText,-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.width()/2),(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else
            {
                double tempDegree = number * 30 - 270;
                canvas.drawText(numText,-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.width()/2),-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制圆形度数数字/罗马文钟表刻度
     */
    private void drawCircleDegreeNumberClockScale(Canvas canvas)
    {
        mClassicClockPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCenterPointerX,mCenterPointerY,mRadius,mClassicClockPaint);
        canvas.save();
        canvas.translate(mCenterPointerX,mCenterPointerY);
        // Each tick starts at the bottom of the rim, (0, radius), and points inward; each 30
        // degree clockwise turn moves the next tick one hour round. Ticks i = 0, 3, 6 and 9 land
        // at 6, 9, 12 and 3 o'clock and get the long length.
        for (int i = 0; i < 12; i++)
        {
            if (i == 0 || i == 3 || i == 6 || i == 9)
            {
                canvas.drawLine(0,mRadius,0,mRadius - mLengthClockDegree,mClassicClockPaint);
            }
            else
                canvas.drawLine(0,mRadius,0,mRadius - mShortClockDegree,mClassicClockPaint);
            canvas.rotate(30,0,0);//一小时30°
        }
        canvas.restore();
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(mCenterPointerX,mCenterPointerY);
        for (int number = 1; number <= 12; number++)
        {
            String numText = "";
            if (mDrawType == DrawType.DEGREE_NUMBER)
            {
                numText = numberText[number - 1];
            }
            else
            {
                numText = romanText[number - 1];
            }
            Rect textSize = getTextSize(mClassicClockPaint,numText);
            // The short tick length is also subtracted so numerals clear the ticks. At radius 100,
            // a 10 x 14 "3" gives 100 - 1 - 8.6 - 5 = 85.4, truncated to 85.
            int drawRadius = (int) (mRadius - mClockScaleWidth - Math.sqrt(textSize.width()/2 * textSize.width()/2 + textSize.height()/2 * textSize.height()/2) - mShortClockDegree);
            if (1 <= number && number <= 3)
            {
                if (number == 3)
                {
                    // Quarter-hour numerals sit beside long ticks, so they move in by the extra 10
                    // - 5 = 5 pixels, from 85 to 80.
                    drawRadius = drawRadius - (mLengthClockDegree - mShortClockDegree);
                }
                double tempDegree = number * 30;
                canvas.drawText(numText,(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.width()/2),-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
            else if (3 < number && number <= 6)
            {
                if (number == 6)
                {
                    drawRadius = drawRadius - (mLengthClockDegree - mShortClockDegree);
                }
                double tempDegree = number * 30 - 90;
                canvas.drawText(numText,(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) - textSize.width()/2),(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else if (6 < number && number <= 9)
            {
                if (number == 9)
                {
                    drawRadius = drawRadius - (mLengthClockDegree - mShortClockDegree);
                }
                double tempDegree = number * 30 - 180;
                canvas.drawText(numText,-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) + textSize.width()/2),(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.height()/2), mClassicClockPaint);
            }
            else
            {
                if (number == 12)
                {
                    drawRadius = drawRadius - (mLengthClockDegree - mShortClockDegree);
                }
                double tempDegree = number * 30 - 270;
                canvas.drawText(numText,-(int)(drawRadius * Math.cos(Math.toRadians(tempDegree)) + textSize.width()/2),-(int)(drawRadius * Math.sin(Math.toRadians(tempDegree)) - textSize.height()/2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制数字钟表
     */
    private void drawDigitalClock(Canvas canvas,int canvasWidth,int canvasHeight)
    {
        mCenterPointerX = canvasWidth / 2;
        mCenterPointerY = canvasHeight / 2;
        // Widths and baseline heights are measured once here and stored in each helper, so the
        // layouts below do no measuring.
        mTimeWidth = (int)getTextWidth(mTimePaint,mTxtTime);
        mDateWidth = (int)getTextWidth(mDatePaint,mTxtDate);
        mWeekWidth = (int)getTextWidth(mWeekPaint,mTxtWeek);
        mTimeHeight = (int)getTextHeightByBaseLine(mTimePaint);
        mDateHeight = (int)getTextHeightByBaseLine(mDatePaint);
        mWeekHeight = (int)getTextHeightByBaseLine(mWeekPaint);
        // A fresh list on each draw; the order of adds is the drawing order.
        mTextDrawHelpers = new ArrayList<>();
        int allTextWidth = 0,allTextHeight = 0;
        // The date is added first in every layout.
        if (mClock.showDate)
        {
            allTextWidth = allTextWidth + mDateWidth;
            allTextHeight = allTextHeight + mDateHeight;
            TextDrawHelper dateDrawHelper = new TextDrawHelper(mTxtDate,mDateWidth,mDateHeight,mDatePaint,TextDrawType.Date);
            mTextDrawHelpers.add(dateDrawHelper);
        }
        // The double-line order is date, time, week; the date later moves to its own first line.
        if (mDrawType == DrawType.DOUBLE_LINE_NUMERIC_CLOCK)
        {
            if (mClock.showTime)
            {
                allTextWidth = allTextWidth + mTimeWidth;
                allTextHeight = allTextHeight + mTimeHeight;
                TextDrawHelper timeDrawHelper = new TextDrawHelper(mTxtTime,mTimeWidth,mTimeHeight,mTimePaint,TextDrawType.Time);
                mTextDrawHelpers.add(timeDrawHelper);
            }
            if (mClock.showWeek)
            {
                allTextWidth = allTextWidth + mWeekWidth;
                allTextHeight = allTextHeight + mWeekHeight;
                TextDrawHelper weekDrawHelper = new TextDrawHelper(mTxtWeek,mWeekWidth,mWeekHeight,mWeekPaint,TextDrawType.Week);
                mTextDrawHelpers.add(weekDrawHelper);
            }
        }
        else if (mDrawType == DrawType.SINGLE_LINE_NUMERIC_CLOCK)
        {
            // The single-line order is date, week, time, all on one row.
            if (mClock.showWeek)
            {
                allTextWidth = allTextWidth + mWeekWidth;
                allTextHeight = Math.max(allTextHeight,mWeekHeight);
                TextDrawHelper weekDrawHelper = new TextDrawHelper(mTxtWeek,mWeekWidth,mWeekHeight,mWeekPaint,TextDrawType.Week);
                mTextDrawHelpers.add(weekDrawHelper);
            }
            if (mClock.showTime)
            {
                allTextWidth = allTextWidth + mTimeWidth;
                allTextHeight = Math.max(allTextHeight,mTimeHeight);
                TextDrawHelper timeDrawHelper = new TextDrawHelper(mTxtTime,mTimeWidth,mTimeHeight,mTimePaint,TextDrawType.Time);
                mTextDrawHelpers.add(timeDrawHelper);
            }
        }
        else if (mDrawType == DrawType.MULTI_LINE_NUMERIC_CLOCK)
        {
            // The multi-line order is the same, with each item on its own line.
            if (mClock.showWeek)
            {
                allTextWidth = Math.max(allTextWidth,mWeekWidth);
                allTextHeight = allTextHeight + mWeekHeight;
                TextDrawHelper weekDrawHelper = new TextDrawHelper(mTxtWeek,mWeekWidth,mWeekHeight,mWeekPaint,TextDrawType.Week);
                mTextDrawHelpers.add(weekDrawHelper);
            }
            if (mClock.showTime)
            {
                allTextWidth = Math.max(allTextWidth,mTimeWidth);
                allTextHeight = allTextHeight + mTimeHeight;
                TextDrawHelper timeDrawHelper = new TextDrawHelper(mTxtTime,mTimeWidth,mTimeHeight,mTimePaint,TextDrawType.Time);
                mTextDrawHelpers.add(timeDrawHelper);
            }
        }
        // The swap puts the week before the date. Both must be shown so that indexes 0 and 1 hold
        // date and week; the double-line layout is left out because its date always gets the first
        // line.
        if (mClock.showDate && mClock.showWeek && mClock.changePosition)
        {
            if (mDrawType == DrawType.MULTI_LINE_NUMERIC_CLOCK || mDrawType == DrawType.SINGLE_LINE_NUMERIC_CLOCK)
                Collections.swap(mTextDrawHelpers,0,1);
        }
        switch (mDrawType)
        {
            case SINGLE_LINE_NUMERIC_CLOCK:
                drawSingleLineDigitalClock(canvas,canvasWidth,canvasHeight,allTextWidth);
                break;
            case MULTI_LINE_NUMERIC_CLOCK:
                drawMultiLineDigitalClock(canvas,canvasWidth,canvasHeight,allTextHeight);
                break;
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDoubleDigitalClock(canvas,canvasWidth,canvasHeight);
                break;
            default:
                drawSingleLineDigitalClock(canvas,canvasWidth,canvasHeight,allTextWidth);
                break;
        }

    }

    /**
     * 绘制单行数字钟表
     */
    private void drawSingleLineDigitalClock(Canvas canvas,int canvasWidth,int canvasHeight,int allTextWidth)
    {
        // Total width is the item widths plus one mClockSpace between neighbours: widths 120 and
        // 80 with space 10 give 210.
        canvas.save();
        canvas.translate(0,0);
        int drawTotalWidth = 0,maxTextHeight = 0;
        for (int i = 0; i < mTextDrawHelpers.size(); i++)
        {
            drawTotalWidth +=mTextDrawHelpers.get(i).getWidth();
            if (i != mTextDrawHelpers.size() - 1)
            {
                drawTotalWidth += mClockSpace;
            }
            maxTextHeight = Math.max(maxTextHeight,mTextDrawHelpers.get(i).getHeight());
        }
        // A 400-wide canvas shifts the row right by 95. A row wider than the canvas is not shifted
        // and starts at the left edge.
        if (canvasWidth > drawTotalWidth)
            canvas.translate((canvasWidth - drawTotalWidth)/2,0);
        if (canvasHeight > maxTextHeight)
            canvas.translate(0,(canvasHeight - maxTextHeight)/2);
        for (int i = 0; i < mTextDrawHelpers.size(); i++)
        {
            final TextDrawHelper textDrawHelper = mTextDrawHelpers.get(i);
            Paint paint = textDrawHelper.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            // The baseline is at the item's own height, so every item's font top lines up at the
            // row top.
            canvas.drawText(textDrawHelper.getText(), 0, textDrawHelper.getHeight(), paint);
            if (i != mTextDrawHelpers.size() - 1)
                canvas.translate(textDrawHelper.getWidth() + mClockSpace,0);
        }
        canvas.restore();
    }

    /**
     * 绘制多行数字钟表
     */
    private void drawMultiLineDigitalClock(Canvas canvas,int canvasWidth,int canvasHeight,int allTextHeight)
    {
        canvas.save();
        canvas.translate(0,0);
        int drawTotalHeight = 0;
        // Total height is the line heights plus one mClockSpace between neighbours; it centres the
        // block vertically when it fits.
        for (int i = 0; i < mTextDrawHelpers.size(); i++)
        {
            drawTotalHeight +=mTextDrawHelpers.get(i).getHeight();
            if (i != mTextDrawHelpers.size() - 1)
            {
                drawTotalHeight +=mClockSpace;
            }
        }
        if (canvasHeight > drawTotalHeight)
            canvas.translate(0,(canvasHeight - drawTotalHeight)/2);
        for (int i = 0; i < mTextDrawHelpers.size(); i++)
        {
            final TextDrawHelper textDrawHelper = mTextDrawHelpers.get(i);
            Paint paint = textDrawHelper.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            // The nested save centres each line horizontally by its own width without moving the
            // vertical position for the next line.
            final int checkPoint = canvas.save();
            if (canvasWidth > textDrawHelper.getWidth())
                canvas.translate((canvasWidth - textDrawHelper.getWidth()) / 2,0);
            canvas.drawText(textDrawHelper.getText(),0,textDrawHelper.getHeight(),paint);
            canvas.restoreToCount(checkPoint);
            // Moves down past this line and one gap.
            if (i != mTextDrawHelpers.size() - 1)
                canvas.translate(0,textDrawHelper.getHeight() + mClockSpace);
        }
        canvas.restore();
    }


    /**
     * 绘制双行数字钟表
     * 首行日期居中
     * 末行其余元素居中
     */
    private void drawDoubleDigitalClock(Canvas canvas,int canvasWidth,int canvasHeight)
    {
        // The line lists are shared fields, so they are cleared before refilling.
        mFirstLineDrawHelpers.clear();
        mSecondLineDrawHelpers.clear();
        for (int i = 0; i < mTextDrawHelpers.size(); i++)
        {
            TextDrawHelper textDrawHelper = mTextDrawHelpers.get(i);
            // The date goes on the first line and the remaining items on the second, in list order
            // (time, then week).
            if (textDrawHelper.getTextDrawType() == TextDrawType.Date)
                mFirstLineDrawHelpers.add(textDrawHelper);
            else
                mSecondLineDrawHelpers.add(textDrawHelper);
        }
        int drawTotalHeight = 0;
        for (int i =0; i < mFirstLineDrawHelpers.size(); i++)
        {
            drawTotalHeight +=mFirstLineDrawHelpers.get(i).getHeight();
        }
        int drawTotalWidth = 0;
        for (int i =0; i < mSecondLineDrawHelpers.size(); i++)
        {
            drawTotalWidth += mSecondLineDrawHelpers.get(i).getWidth();
            if (i != mSecondLineDrawHelpers.size() - 1)
            {
                drawTotalWidth = drawTotalWidth + mClockSpace;
            }
        }
        // The block height is the first-line height plus the height of the second row's first item
        // plus one gap. Date 30 and time 40 with space 10 give 80, which centres on a 200-high
        // canvas with a 60-pixel shift.
        if (mSecondLineDrawHelpers.size() > 0)
            drawTotalHeight+=mSecondLineDrawHelpers.get(0).getHeight() + mClockSpace;
        canvas.save();
        canvas.translate(0,0);
        if (canvasHeight > drawTotalHeight)
            canvas.translate(0,(canvasHeight - drawTotalHeight)/2);
        for (int i = 0; i < mFirstLineDrawHelpers.size(); i++)
        {
            final TextDrawHelper textDrawHelper = mFirstLineDrawHelpers.get(i);
            Paint paint = textDrawHelper.getPaint();
            final int checkPoint = canvas.save();
            if (canvasWidth > textDrawHelper.getWidth())
                canvas.translate((canvasWidth - textDrawHelper.getWidth()) / 2,0);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(textDrawHelper.getText(),0,textDrawHelper.getHeight(),paint);
            canvas.restoreToCount(checkPoint);
        }
        // Moves below the date line and one gap before drawing the second row.
        if (mFirstLineDrawHelpers.size() > 0)
            canvas.translate(0,mFirstLineDrawHelpers.get(0).getHeight() + mClockSpace);
        // The second row is centred as a whole using its summed widths and gaps.
        if (canvasWidth > drawTotalWidth)
            canvas.translate((canvasWidth - drawTotalWidth) / 2,0);
        for (int i = 0; i < mSecondLineDrawHelpers.size(); i++)
        {
            final TextDrawHelper textDrawHelper = mSecondLineDrawHelpers.get(i);
            Paint paint = textDrawHelper.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(textDrawHelper.getText(),0,textDrawHelper.getHeight(),paint);
            if (i != mSecondLineDrawHelpers.size() - 1)
                canvas.translate(textDrawHelper.getWidth() + mClockSpace,0);
        }
        canvas.restore();
    }

    /**
     * 处理指针钟表类型的绘制
     */
    private void handleClassicClockDraw()
    {
        // clockStyle codes 0 to 6 map to the seven analog types in declaration order; other codes
        // keep the current type.
        if (mClock.clockStyle == 0)
            mDrawType = DrawType.DEFAULT;
        else if (mClock.clockStyle == 1)
            mDrawType = DrawType.CIRCLE_NUMBER;
        else if (mClock.clockStyle == 2)
            mDrawType = DrawType.CIRCLE_ROMAN;
        else if (mClock.clockStyle == 3)
            mDrawType = DrawType.NUMBER;
        else if (mClock.clockStyle == 4)
            mDrawType = DrawType.ROMAN;
        else if (mClock.clockStyle == 5)
            mDrawType = DrawType.DEGREE_NUMBER;
        else if (mClock.clockStyle == 6)
            mDrawType = DrawType.DEGREE_ROMAN;
    }

    /**
     * 处理数字钟表类型的绘制
     */
    private void handleNumericClockDraw()
    {
        // lineCount 0 gives one row, 1 gives one item per line, 2 gives date above a row of the
        // rest; other values keep the current type.
        if (mClock.lineCount == 0)
            mDrawType = DrawType.SINGLE_LINE_NUMERIC_CLOCK;
        else if (mClock.lineCount == 1)
            mDrawType = DrawType.MULTI_LINE_NUMERIC_CLOCK;
        else if (mClock.lineCount == 2)
            mDrawType = DrawType.DOUBLE_LINE_NUMERIC_CLOCK;
    }

    /**
     * Takes the 1-based month, as produced in updateDateStyle; a value outside 1 to 12 yields an
     * empty string.
     */
    private String getEnglishMonth(int month)
    {
        String englishMonth = "";
        switch (month - 1)
        {
            case 0:
                //一月
                englishMonth = "January";
                break;
            case 1:
                //二月
                englishMonth = "February";
                break;
            case 2:
                //三月
                englishMonth = "March";
                break;
            case 3:
                //四月
                englishMonth = "April";
                break;
            case 4:
                //五月
                englishMonth = "May";
                break;
            case 5:
                //六月
                englishMonth = "June";
                break;
            case 6:
                //七月
                englishMonth = "July";
                break;
            case 7:
                //八月
                englishMonth = "August";
                break;
            case 8:
                //九月
                englishMonth = "September";
                break;
            case 9:
                //十月
                englishMonth = "October";
                break;
            case 10:
                //十一月
                englishMonth = "November";
                break;
            case 11:
                //十二月
                englishMonth = "December";
                break;
        }
        return englishMonth;
    }

    /**
     * Same 1-based lookup as getEnglishMonth but returns three-letter abbreviations.
     */
    private String getEnglishSimplifyMonth(int month)
    {
        String englishMonth = "";
        switch (month - 1)
        {
            case 0:
                //一月
                englishMonth = "Jan";
                break;
            case 1:
                //二月
                englishMonth = "Feb";
                break;
            case 2:
                //三月
                englishMonth = "Mar";
                break;
            case 3:
                //四月
                englishMonth = "Apr";
                break;
            case 4:
                //五月
                englishMonth = "May";
                break;
            case 5:
                //六月
                englishMonth = "Jun";
                break;
            case 6:
                //七月
                englishMonth = "Jul";
                break;
            case 7:
                //八月
                englishMonth = "Aug";
                break;
            case 8:
                //九月
                englishMonth = "Sep";
                break;
            case 9:
                //十月
                englishMonth = "Oct";
                break;
            case 10:
                //十一月
                englishMonth = "Nov";
                break;
            case 11:
                //十二月
                englishMonth = "Dec";
                break;
        }
        return englishMonth;
    }
    /**
     * 绘制clock类型种类
     */
    enum DrawType
    {
        /**
         * The first seven values draw an analog face through drawClockScale, and the last three
         * draw digital text through drawDigitalClock.
         */
        DEFAULT,//默认

        CIRCLE_NUMBER,//圆形数字
        CIRCLE_ROMAN,//圆形罗马文

        NUMBER,//数字
        ROMAN, //罗马文

        DEGREE_NUMBER, //度数数字
        DEGREE_ROMAN,  //度数罗马文

        SINGLE_LINE_NUMERIC_CLOCK,//单行数字
        MULTI_LINE_NUMERIC_CLOCK,//多行数字
        DOUBLE_LINE_NUMERIC_CLOCK //双行数字
    }

    enum TextDrawType
    {
        /**
         * Only Date is tested, to send the date to the first line of the double-line layout.
         */
        Week, Date, Time
    }

    /**
     * Pairs one text item with its measured width, its baseline height and its paint. The paint is
     * a shared reference whose alignment the layouts set just before drawing.
     */
    class TextDrawHelper
    {
        private String text = "";
        private int width,height;
        private Paint paint;
        private TextDrawType mTextDrawType;

        public TextDrawHelper(String text, int width, int height, Paint paint,TextDrawType type)
        {
            this.text = text;
            this.width = width;
            this.height = height;
            this.paint = paint;
            this.mTextDrawType = type;
        }
        public TextDrawType getTextDrawType()
        {
            return mTextDrawType;
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }

        public Paint getPaint()
        {
            return paint;
        }

        public String getText()
        {
            return text;
        }
    }
}
