/*
 * Renders a clock model as an Android view, either as an analog dial with scale marks, optional
 * numerals, centred text lines and three rotating hands, or as digital text (title, date, week,
 * time, lunar) laid out in one row or stacked. While the view is attached, a background ticker
 * wakes once a second, recomputes hand positions and text strings from the calendar, and posts an
 * invalidate so onDraw repaints. updateSize derives the dial radius from the view and a scale
 * factor from the area view, then rebuilds the text map, whose insertion order sets the digital
 * drawing order. setModel and setArea must be called before the view is sized or attached, because
 * those paths read both the model and the area.
 */
package com.galtedex.fullcolorprogram.view.widget.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.view.widget.AreaView;

import app.animtext.DateFormats;
import app.animtext.LunarText;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import app.util.LanguageUtil;

public class ClockRenderer extends View {

	private Paint textPaint = new Paint();
	private Paint scalePaint = new Paint();
	private Calendar calendar;
	private Clock clock;
	/**
	 * Hand rectangles are in dial-centred coordinates and extend up from the centre (negative y),
	 * so rotating clockwise by the hand's angle points them at the right time.
	 */
	private Rect hourHand, minuteHand, secondHand;
	/**
	 * hour is fractional in 0..12 and minute is fractional in 0..60, so both hands sweep smoothly;
	 * second is whole.
	 */
	private float hour, minute, second;
	private float radius;
	/**
	 * These are volatile because the UI thread writes them and the ticker thread reads them.
	 */
	private volatile boolean attached;
	private volatile Thread ticker;
	private boolean disableAnimation;
	/**
	 * Iteration order of this map is the drawing order in both digital layouts.
	 */
	private LinkedHashMap<String, String> texts = new LinkedHashMap<String, String>();
	private AreaView areaView;
	/**
	 * Ratio of the area's current width to its original width; it scales font size, spacing and
	 * the size thresholds in onDraw.
	 */
	private float scale = 1;
	private String[] dateWeekOrder = { "date", "week" };
	private String[] weekDateOrder = { "week", "date" };
	private Rect textBounds = new Rect();
	private boolean traditionalChinese;
	/**
	 * Oval bounds for dot-style marks, drawn in a rotated frame so they sit on the positive x-axis
	 * at the rim; the hour bounds are twice the minute bounds.
	 */
	private RectF minuteScaleBounds = new RectF();
	private RectF hourScaleBounds = new RectF();
	/**
	 * Counts the ticks that re-run updateSize; it is never reset, so only the first three ticks
	 * after construction re-measure.
	 */
	private int tickCount = 0;

	public ClockRenderer(Context context) {
		this(context, null);
	}

	public ClockRenderer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockRenderer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setAntiAlias(false);
		scalePaint.setAntiAlias(false);
		calendar = Calendar.getInstance();
		traditionalChinese = "tw".equals(LanguageUtil.getLanguage(context));
	}

	/**
	 * Background thread ticking once a second while attached. postInvalidate is used because this
	 * is not the UI thread, and the loop ends on the first wake after detach or once a newer ticker
	 * replaces it.
	 */
	private void startTicker() {
		ticker = new Thread(new Runnable() {//线程启动
					@Override
					public void run() {
						while (attached && ticker == Thread.currentThread()) {
							SystemClock.sleep(1000);
							// On ticks 0, 1 and 2, updateSize(0, 0) falls back to
							// getWidth/getHeight, picking up the laid-out size if it arrived after
							// attach.
							if (tickCount <= 2) {
								updateSize(0, 0);
								tickCount ++;
							}
							// When animation is disabled the loop keeps sleeping but neither
							// refreshes the time nor requests a redraw.
							if (!disableAnimation) {
								refreshTime();
								postInvalidate();//更新UI
							}
						}
					}
				});
		ticker.start();

	}

	/**
	 * Id 0 selects the device zone. Otherwise an offset such as "+08:00" becomes "GMT+08:00", and
	 * anything not matching two-digit hours and minutes, such as "+5:30", falls back to UTC.
	 */
	public void updateTimeZone() {
		TimeZone zone = null;
		if (clock.getTimeZoneId() == 0) {
			zone = TimeZone.getDefault();
		} else {
			String timeZone = clock.gettimeZone();
			if (timeZone != null && timeZone.matches("[+-]\\d{2}[:]\\d{2}")) {
				zone = TimeZone.getTimeZone("GMT" + clock.gettimeZone());
			} else {
				zone = TimeZone.getTimeZone("UTC");
			}
		}
		calendar.setTimeZone(zone);
	}

	/**
	 * Must run after radius and scale are set, because it reads both. For a radius of 185 the
	 * scale stroke width becomes 5. The keys are re-inserted with empty values in the order chosen
	 * by isWeekFront, then refreshTime fills them.
	 */
	protected void rebuildTexts() {
		textPaint.setTextSize(clock.getFontSize() * scale);
		scalePaint.setStrokeWidth(radius * 1.0f / 37.0f);
		texts = new LinkedHashMap<String, String>();
		if (clock.isWeekFront()) {
			texts.put("title", clock.getFixedText());
			texts.put("week", "");
			texts.put("date", "");
			texts.put("time", "");
			texts.put("lunar", "");
		} else {
			texts.put("title", clock.getFixedText());
			texts.put("date", "");
			texts.put("week", "");
			texts.put("time", "");
			texts.put("lunar", "");
		}
		refreshTime();
	}

	/**
	 * The time line is visible only in digital mode; any other key is treated as hidden.
	 */
	protected boolean isItemVisible(String string) {
		switch (string) {
		case "title":
			return clock.isFixedTextVisible();
		case "week":
			return clock.isWeekVisible();
		case "date":
			return clock.isDateVisible();
		case "time":
			return clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK
					&& clock.isTimeVisible();
		case "lunar":
			return clock.isLunarVisible();
		}
		return false;
	}

	/**
	 * The model's time adjustment is in seconds, so it is converted to milliseconds. Calendar.HOUR
	 * gives 0..11 for the 12-hour dial. For 3:30:45, minute becomes 30.75 and hour 3.5125, which
	 * puts the hour hand at 105.375 degrees.
	 */
	protected void refreshTime() {
		calendar.setTimeInMillis(System.currentTimeMillis()
				+ clock.getTimeAdjust() * 1000);
		float hour = calendar.get(Calendar.HOUR);
		float minute = calendar.get(Calendar.MINUTE);
		float second = calendar.get(Calendar.SECOND);
		minute = minute + second / 60.0f;
		hour = hour + minute / 60.0f;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		needsRedraw = true;
		updateTexts(calendar);
	}

	/**
	 * A zero width or height means the current view size is used. The radius is half the smaller
	 * side, and the hands reach 5/8, 6/8 and 7/8 of it. For 400x300, radius is 150, the hour hand
	 * spans y -93..0 and each hand is 10 px wide.
	 */
	public void updateSize(int width, int height) {
		if (width == 0 || height == 0) {
			width = getWidth();
			height = getHeight();
		}
		radius = Math.min(width, height) / 2.0f;
		hourHand = new Rect(-(int) (radius / 30), -(int) (5 * radius / 8),
				(int) (radius / 30), 0);
		minuteHand = new Rect(-(int) (radius / 30), -(int) (6 * radius / 8),
				(int) (radius / 30), 0);
		secondHand = new Rect(-(int) (radius / 30), -(int) (7 * radius / 8),
				(int) (radius / 30), 0);
		// Stroke and scale-mark sizes are written as fractions of a 540 px reference radius; at
		// radius 540 a minute dot is a 20x20 box touching the rim.
		textPaint.setStrokeWidth(6.0f * radius / 540);
		float originalSize = Math.min(areaView.getOriginalWidth(), areaView.getOriginalHeight());
		scale = areaView.getWidth() / (float) areaView.getOriginalWidth();
		rebuildTexts();
		minuteScaleBounds.left = radius - 20 * radius / 540f;
		minuteScaleBounds.top = - 10 * radius / 540f;
		minuteScaleBounds.right = radius;
		minuteScaleBounds.bottom = 10 * radius / 540f;
		hourScaleBounds.left = radius - 2 * 20 * radius / 540f;
		hourScaleBounds.top = - 2 * 10 * radius / 540f;
		hourScaleBounds.right = radius;
		hourScaleBounds.bottom = 2 * 10 * radius / 540f;
	}

	/**
	 * Always returns true so it can sit inside the && visibility checks of the digital draw loops;
	 * an unknown key leaves the current colour.
	 */
	protected boolean applyItemColor(String key) {
		switch (key) {
		case "title":
			textPaint.setColor(clock.getFixedTextColor());
			break;
		case "week":
			textPaint.setColor(clock.getWeekColor());
			break;
		case "date":
			textPaint.setColor(clock.getDateColor());
			break;
		case "time":
			textPaint.setColor(clock.getTimeColor());
			break;
		case "lunar":
			textPaint.setColor(clock.getLunarColor());
			break;
		}
		return true;
	}

	/**
	 * Runs only while needsRedraw is set. Format indexes from the model must fall inside the
	 * DateFormats tables.
	 */
	protected void updateTexts(Calendar calendar) {
		if (needsRedraw) {
			if (clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK) {
				String timeFormat = traditionalChinese ? DateFormats.twTimeFormats[clock
						.getTimeFormat()] : DateFormats.timeFormats[clock.getTimeFormat()];
				// In 12-hour mode HH becomes hh, and AM or PM is chosen from HOUR_OF_DAY because
				// the formatted hour no longer shows which half of the day it is.
				if (!clock.isTime24()) { //时钟12小时制--添加AM或者PM显示
					timeFormat = timeFormat.replace("HH", "hh");
					if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
						texts.put(
								"time",
								DateFormat.format(timeFormat, calendar)
										.toString() + " PM");
					} else {
						texts.put(
								"time",
								DateFormat.format(timeFormat, calendar)
										.toString() + " AM");
					}
				} else { //24小时制时间显示
					String tm = DateFormat.format(timeFormat, calendar).toString();
					if (tm.startsWith("HH")) {
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						tm = tm.replace("HH", String.valueOf(hour)); 
						texts.put("time", tm); 
					} else {
						texts.put("time", DateFormat.format(timeFormat, calendar).toString()); 
					}
				}
			} 
			String dateFormat = DateFormat.format(
					DateFormats.dateFormats[clock.getDateFormat()], calendar)
					.toString();
			// XXX is a placeholder in some date formats; it is replaced from monthNames using the
			// zero-based Calendar.MONTH.
			if (dateFormat.contains("XXX")) {
				String month = DateFormats.monthNames[calendar.get(Calendar.MONTH)];
				dateFormat = dateFormat.replace("XXX", month);
			}
			texts.put("date", dateFormat);
			texts.put("week",
					DateFormats.formatWeek(DateFormats.weekFormats[clock.getWeekFormat()], calendar));
			texts.put("lunar", LunarText.format(calendar, traditionalChinese));
			texts.put("title", clock.getFixedText());
		}
	}

	/**
	 * attached is set before the ticker starts so its loop condition holds. Each attach starts a
	 * fresh thread, and any older one exits because it is no longer the current ticker.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			attached = true;
		}
		startTicker();
	}

	/**
	 * Clearing the flag lets the ticker exit after its current one-second sleep.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (attached) {
			attached = false;
		}
	}

	private boolean needsRedraw = true;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing is clipped to the view, then nudged one pixel right and one up.
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(1, -1);
		if (needsRedraw) {
			textPaint.setTextSize(clock.getFontSize() * scale);//乘以缩放比例
		}
		if (clock.getClockType() == Clock.ClockType.ANALOG_CLOCK) {
			int width = getWidth();
			int height = getHeight();
			float z = clock.getSpace() * scale;
			if (needsRedraw) {
				int hourScaleColor = clock.getHourScaleColor();
				int minuteScaleColor = clock.getMinuteScaleColor();
				textPaint.setColor(Color.WHITE);
				canvas.save();
				canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
				// The -90 rotation moves the positive x-axis, where each mark is drawn, to 12
				// o'clock; each pass then turns 6 degrees, giving 60 marks.
				canvas.rotate(-90, 0.0f, 0.0f);
				scalePaint.setColor(hourScaleColor);
				textPaint.setColor(minuteScaleColor);
				for (int degrees = 0; degrees < 360; degrees += 6) {
					if (degrees % 6 == 0) {
						// Every fifth mark (multiples of 30 degrees) is an hour mark. With
						// numerals shown it is a dot, drawn only above radius 40*scale; otherwise
						// it is a line, twice as long when the radius is at most 100*scale.
						if (degrees % 30 == 0) {
							if (clock.isShowNumber()) {
								if (radius > 40 * scale) {
									canvas.drawOval(hourScaleBounds, scalePaint);
								}
							} else {
								if (radius <= 100 * scale){
									canvas.drawLine(radius - 4 * radius * 20 / 540f,  0 , radius, 0, scalePaint);	
								} else {
									canvas.drawLine(radius -  2 * radius * 20 / 540f,  0 , radius, 0, scalePaint);
								}
							}
						} else {
							// Drawing writes back to the model: minute scale type 3 is normalised
							// to 0 (dots), type 2 draws ticks, and a dial too small for marks sets
							// the type to 3.
							if (radius > 40 * scale) {
								if (clock.getMinuteScaleType() == 0 ||clock.getMinuteScaleType() == 3  ) {
									canvas.drawOval(minuteScaleBounds, textPaint);
									clock.setMinuteScaleType(0);
								} else {
									if (clock.getMinuteScaleType() == 2) {
										canvas.drawLine(radius - 20 * radius / 540f,  0 , radius, 0, textPaint);
									}
								}
							} else {
								clock.setMinuteScaleType(3);
							}
						}
					}
					canvas.rotate(6, 0.0f, 0.0f);
				}
				canvas.restore();
				canvas.save();
				canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
				if (clock.isFixedTextVisible()) {
					String title = texts.get("title");
					if (title == null) {
						title = "";
					}
					float textWidth = textPaint.measureText(title);
					applyItemColor("title");
					canvas.drawText(title, -textWidth / 2, radius * -2f / 5f,
							textPaint);
				}
				if (clock.isAmpmVisible()) { //显示上下午
					textPaint.setColor(clock.getAmpmColor());
					if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
						canvas.drawText(
								"PM",
								-textPaint.measureText("PM") / 2,
								radius * -1f / 5f, textPaint);
					} else {
						canvas.drawText(
								"AM",
								-textPaint.measureText("AM") / 2,
								radius * -1f / 5f, textPaint);
					}
				}
				float fe = radius / 300f * 0F;
				// Ascent is negative and descent positive, so de is minus the line height. With
				// ascent -30 and descent 8, subtracting de moves the baseline down 38 px.
				float de = textPaint.getFontMetrics().ascent
						- textPaint.getFontMetrics().descent;
				// Text lines start 4/13 of the radius below the centre. Lunar text is lifted by
				// the spacing z, while each date or week line adds z minus 3.5*scale.
				float firstBaseLine = radius * 2f / 13f * 2f;
				String string;
				if (isItemVisible("lunar")) {
					applyItemColor("lunar");
					string = texts.get("lunar");
					if (!TextUtils.isEmpty(string)) {
						canvas.drawText(string,
								-textPaint.measureText(string) / 2, 
								firstBaseLine-z,
								textPaint);
						firstBaseLine = firstBaseLine - de + fe;
					}
				}
				String[] dateWeekOrder = this.dateWeekOrder;
				if (clock.isWeekFront()) {
					dateWeekOrder = this.weekDateOrder;
				}
				for (String key : dateWeekOrder) {
					if (isItemVisible(key)) {
						applyItemColor(key);
						string = texts.get(key);
						if (!TextUtils.isEmpty(string)) { 
							canvas.drawText(string,
									-textPaint.measureText(string) / 2,
									firstBaseLine, textPaint);
							firstBaseLine = firstBaseLine - de + fe
									+ z 
									- 1.0f
									* 35
									* scale
									/ 10; 
						}
					}
				}
				textPaint.setColor(clock.getHourScaleColor());
				// The numerals start at "3" because angle 0 is the positive x-axis, and canvas y
				// grows downward, so i*30 runs clockwise. Font top minus bottom is negative, so
				// the max picks the text width, which is used to centre each numeral on its point
				// at 4/5 of the radius.
				if (clock.isShowNumber()) {
					if (radius > 40 * scale) { 
						String[] number = new String[] { "3",  "4", "5", "6",
								"7", "8", "9","10", "11", "12", "1",  "2" };
								for (int i = 0; i < 12; i++) {
									float textWidth = textPaint.measureText(number[i]);
									float textHeight = textPaint.getFontMetrics().top
											- textPaint.getFontMetrics().bottom;
									textHeight = Math.max(textWidth, textHeight);
									canvas.drawText(number[i], (float) (radius * 4f / 5f
											* Math.cos(Math.toRadians(i * 30)) - textHeight / 2), 
											(float) (radius * 4f / 5f
													* Math.sin(Math.toRadians(i * 30)) + textHeight / 2), textPaint);
								}
								clock.setHourScaleType(3);
					} else {
						// A dial too small for numerals turns them off in the model and resets the
						// hour scale type.
						clock.setShowNumber(false);
						clock.setHourScaleType(0);
					}
				}
				canvas.restore();
			}
			// The hands are redrawn every frame from the fields that refreshTime set; the centre
			// cap takes the second-hand colour.
			textPaint.setColor(clock.getHourHandColor());
			canvas.save();
			canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
			canvas.rotate(hour / 12.0f * 360, 0.0f, 0.0f);
			canvas.drawRect(hourHand, textPaint);
			canvas.restore();
			textPaint.setColor(clock.getMinuteHandColor());
			canvas.save();
			canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
			canvas.rotate(minute / 60.0f * 360, 0.0f, 0.0f);
			canvas.drawRect(minuteHand, textPaint);
			canvas.restore();
			textPaint.setColor(clock.getSecondHandColor());
			canvas.save();
			canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
			canvas.rotate(second / 60.0f * 360, 0.0f, 0.0f);
			canvas.drawRect(secondHand, textPaint);
			canvas.restore();
			canvas.drawCircle(width * 1.0f / 2.0f, height * 1.0f / 2.0f,
					radius / 25.0f, textPaint);
		} else {
			if (clock.isShowSingleLine()) {
				float spacing = clock.getSpace() * scale;
				int width = getWidth();
				canvas.translate(width * 1.0f / 2.0f, getHeight() * 1.0f / 2.0f);
				Set<Entry<String, String>> entrySet = texts.entrySet();
				float totalTextwidth = 0;
				float totalWidth = 0;
				// Integer division makes the gap step in units of 8; a width of 640 gives 16 px.
				int totalSpacing1 = width / 300 * 8;
				for (Entry<String, String> entry : entrySet) {
					String value = entry.getValue();
					String key = entry.getKey();
					if (!TextUtils.isEmpty(value) && isItemVisible(key)) {
						totalTextwidth = textPaint.measureText(value);
						totalWidth += 
								1.0f * spacing + totalTextwidth
								+ totalSpacing1;
					}
				}
				// The trailing gap after the last item is removed so the row centres on x = 0.
				totalWidth -= totalSpacing1;
				float totalTextHeight = 0;
				float totalHeight = 0;
				float originX = -1.0f * totalWidth / 2 + totalTextHeight / 2;
				for (Entry<String, String> entry : entrySet) {
					String value = entry.getValue();
					String key = entry.getKey();
					if (!TextUtils.isEmpty(value) && isItemVisible(key)
							&& applyItemColor(key)) {
						textPaint.getTextBounds(value, 0, value.length(),
								textBounds);
						totalTextwidth = textPaint.measureText(value);
						// Half the glyph box height minus its bottom centres the glyphs
						// vertically: with bounds top -20 and bottom 5, the baseline is 7.5,
						// spanning -12.5..12.5.
						totalTextHeight = 1.0f * (textBounds.bottom - textBounds.top)
								/ 2 - textBounds.bottom;
						totalHeight = spacing;
						canvas.drawText(value, originX, totalTextHeight, textPaint);
						originX = originX + totalTextwidth + totalHeight
								+ totalSpacing1;
					}
				}
			} else {
				// Each stacked line takes its text size plus 90% of the model's spacing; the first
				// pass sums these heights so the block centres on y = 0.
				float spacing = clock.getSpace() * scale * 90f / 100;
				int width = getWidth();
				int height = getHeight();
				Rect rect = new Rect();
				canvas.translate(width * 1.0f / 2.0f, height * 1.0f / 2.0f);
				Set<Entry<String, String>> entrySet = texts.entrySet();
				float totalSpacing = 0;
				float totalTextwidth = 0;
				float totalSpacing1 = height / 300 * 0;
				for (Entry<String, String> entry : entrySet) {
					String value = entry.getValue();
					String key = entry.getKey();
					if (!TextUtils.isEmpty(value) && isItemVisible(key) && applyItemColor(key)) {
						textPaint.getFontMetrics();
						rect = new Rect();
						textPaint.getTextBounds(value, 0, value.length(), rect);
						totalSpacing = textPaint.getTextSize();
						totalTextwidth += totalSpacing + 
								totalSpacing1 + spacing;
					}
				}
				totalTextwidth -= totalSpacing1;
				float originY = -1.0f * totalTextwidth / 2;
				boolean first = true;
				for (Entry<String, String> entry : entrySet) {
					String value = entry.getValue();
					String key = entry.getKey();
					if (!TextUtils.isEmpty(value) && isItemVisible(key)
							&& applyItemColor(key)) {
						float textWidth = -textPaint.measureText(value) / 2;
						textPaint.getFontMetrics();
						rect = new Rect();
						textPaint.getTextBounds(value, 0, value.length(), rect);
						totalSpacing = textPaint.getTextSize();
						totalSpacing = totalSpacing + spacing;
						// Only the first baseline is moved down by half a slot plus the
						// glyph-centring offset; later lines step by a whole slot.
						if (first) {
							first = false;
							originY = originY + totalSpacing / 2
									+ 1.0f * (rect.bottom - rect.top)
									/ 2 - rect.bottom;
						}
						canvas.drawText(value, textWidth, originY, textPaint);
						originY = originY + totalSpacing + totalSpacing1;
					}
				}
			}
		}
	}

	/**
	 * Recomputes radius, hands and texts for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSize(w, h);
	}

	public void setArea(AreaView area) {
		this.areaView = area;
	}

	public void setDisableAnimation(boolean disableAnimation) {
		this.disableAnimation = disableAnimation;
	}

	/**
	 * The time zone is applied at once so the next refresh reads the model's zone.
	 */
	public void setModel(Clock item) {
		this.clock = item;
		updateTimeZone();
	}

	/**
	 * Copies the current values into a map ordered week-before-date when true and date-before-week
	 * otherwise; the next rebuildTexts reorders by isWeekFront again.
	 */
	public void setPreShow(boolean preShow) {
		if (preShow) {
			LinkedHashMap<String, String> texts = this.texts;
			this.texts = new LinkedHashMap<String, String>();
			this.texts.put("title", texts.get("title"));
			this.texts.put("week", texts.get("week"));
			this.texts.put("date", texts.get("date"));
			this.texts.put("time", texts.get("time"));
			this.texts.put("lunar", texts.get("lunar"));
		} else {
			LinkedHashMap<String, String> texts = this.texts;
			this.texts = new LinkedHashMap<String, String>();
			this.texts.put("title", texts.get("title"));
			this.texts.put("date", texts.get("date"));
			this.texts.put("week", texts.get("week"));
			this.texts.put("time", texts.get("time"));
			this.texts.put("lunar", texts.get("lunar"));
		}
	}

}
