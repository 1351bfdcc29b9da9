/*
 * Renders a countdown, a count-up or a fixed duration as text into an offscreen bitmap, with an
 * optional title under it. setModel comes first. setSize then allocates the bitmap and builds the
 * initial text. updateTime recomputes the text and its widths on each tick, draw paints them, and
 * getBitmap returns the result. calculateTime splits the millisecond distance into day, hour,
 * minute, second and hundredths strings, and buildTimeText joins the enabled fields with unit
 * words or separators.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.Time;
import app.util.DateTimeUtils;

public class TimePainter {
	private Paint paint;
	/**
	 * calculateTime overwrites these for timeStyle 0 and 1; any other style keeps the last values.
	 */
	private String dayUnit = "天", hourUnit = "时", minuteUnit = "分", secondUnit = "秒";
	private float titleWidth;
	private float valueWidth;
	private Time model;
	private String timeText;
	private int viewWidth;
	private int viewHeight;
	private String dayText;
	private String hourText;
	private String minuteText;
	private String secondText;
	private String millisText;

	private void drawText(Canvas canvas, String text, int color, float x, float y) {
		paint.setColor(color);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.ascent;
		canvas.drawText(text, x, y - top, paint);
	}

	/**
	 * Value and title are aligned independently against the full width, so a wider title and a
	 * narrower value get different x positions. Only the title is clamped at 0 when it is wider
	 * than the view, and only its origin is stored on the model.
	 */
	private void layoutTimeLine(float valueY, float titleY) {
		float valueX = 0;
		float titleX = 0;
		if (model.alignType == 1) {
			valueX = viewWidth - valueWidth;
			titleX = viewWidth - titleWidth;
		} else if (model.alignType == 2) {
			valueX = (float) ((viewWidth - valueWidth) / 2.0);
			titleX = (float) ((viewWidth - titleWidth) / 2.0);
		}
		if (titleX < 0) {
			titleX = 0;
		}
		model.titlePositionX = (int) titleX;
		model.titlePositionY = (int) titleY;
		drawText(canvas, timeText, model.timeColor, valueX, valueY);
		if (titleWidth != 0) {
			drawText(canvas, model.timeTitle, model.timeTitleColor, titleX, titleY);
		}
	}

	/**
	 * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private String getDateText(long s) {
		String text = String.valueOf(s);
		if (text.length() == 1) {
			text = "0" + text;
		}
		return text;
	}

	/**
	 * Must run after calculateTime, because it measures the timeText that buildTimeText produced.
	 */
	private void measureTexts() {
		if (model.typeface != null) {
			paint.setTypeface(model.typeface);
		}
		paint.setTextSize(model.fontSize);
		if (!TextUtils.isEmpty(model.timeTitle)) {
			titleWidth = paint.measureText(model.timeTitle);
		} else {
			titleWidth = 0;
		}
		if (!TextUtils.isEmpty(timeText)) {
			valueWidth = paint.measureText(timeText);
		} else {
			valueWidth = 0;
		}
	}

	/**
	 * Stamps are seconds and are scaled to milliseconds. The current time gets the DateTimeUtils
	 * timezone offset added before comparing. Types other than 0 and 1 show the fixed effective
	 * duration, and a negative distance is clamped to 0, so a finished countdown shows zeros.
	 */
	private void calculateTime() {
		long startToDateTime = (model.dateStamp + model.timeStamp) * 1000L;
		long nowToDateTime = System.currentTimeMillis() + DateTimeUtils.getTimezoneOffsetSeconds() * 1000L;
		long distance;
		// type 0 counts down to the target, type 1 counts up from it
		if (model.type == 0) {
			distance = startToDateTime - nowToDateTime;
		} else if (model.type == 1) {
			distance = nowToDateTime - startToDateTime;
		} else {
			distance = (model.effectiveTimeStamp + model.effectiveDateStamp) * 1000L;
		}
		if (distance < 0) {
			distance = 0;
		}
		long seconds = distance / 1000;
		long millis = distance - seconds * 1000;

		long day = seconds / (60 * 60 * 24);
		// Without accumulation each unit wraps, so 90061 s reads as 1 day 1 h 1 min 1 s. With
		// accumulation, hidden larger units fold into the next shown one: with day hidden and
		// hour, minute and second shown, 90061 s reads as 25 h 1 min 1 s.
		if (!model.timeAccumulation) {
			seconds %= 60 * 60 * 24;
		}
		long hour = seconds / (60 * 60);
		if (!model.timeAccumulation) {
			seconds %= 60 * 60;
		} else if (model.showDay) {
			hour = hour - day * 24;
		}
		long minute = seconds / 60;
		if (!model.timeAccumulation) {
			seconds %= 60;
		} else {
			// accumulated mode: remove what the larger shown units already cover
			if (model.showHour) {
				if (model.showDay) {
					minute -= day * 24 * 60;
				}
				minute = minute - hour * 60;
			} else if (model.showDay) {
				minute = minute - day * 24 * 60;
			}
		}
		if (model.timeAccumulation) {
			if (model.showMinute) {
				if (model.showHour) {
					if (model.showDay) {
						seconds -= day * 24 * 60 * 60;
					}
					seconds -= hour * 60 * 60;
				} else {
					if (model.showDay) {
						seconds -= day * 24 * 60 * 60;
					}
				}
				seconds -= minute * 60;
			} else {
				if (model.showHour) {
					if (model.showDay) {
						seconds -= day * 24 * 60 * 60;
					}
					seconds -= hour * 60 * 60;
				} else {
					if (model.showDay) {
						seconds -= day * 24 * 60 * 60;
					}
				}
			}
		}
		// Turns the leftover milliseconds into two hundredths digits after taking 10 off: 999
		// becomes 98, and anything up to 10 becomes 0.
		millis -= 10;
		if (millis <= 0) {
			millis = 0;
		}
		millis = millis / 10;
		dayText = String.valueOf(day);
		hourText = String.valueOf(hour);
		minuteText = getDateText(minute);
		secondText = getDateText(seconds);
		millisText = getDateText(millis);
		// timeStyle 0 selects the 天/时/分/秒 units and 1 selects English words.
		if (model.timeStyle == 0) {
			dayUnit = "天";
			hourUnit = "时";
			minuteUnit = "分";
			secondUnit = "秒";
		} else if (model.timeStyle == 1) {
			dayUnit = "Day";
			hourUnit = "Hour";
			minuteUnit = "Minute";
			secondUnit = "Second";
		}
		buildTimeText();
	}

	/**
	 * Day and hour are not zero-padded. Digit style with every field and ms shown gives
	 * "1:2:03:04.56". Style 0 without ms gives "1天2时03分04秒". In digit style, a trailing space ends
	 * the text when seconds are hidden.
	 */
	private void buildTimeText() {
		StringBuilder sb = new StringBuilder();
		// timeStyle 2 shows digits with separators instead of unit words
		boolean isDigit = model.timeStyle == 2;
		if (model.showDay) {
			sb.append(dayText);
			if (isDigit) {
				if (model.showHour || model.showMinute || model.showSecond) {
					sb.append(":");
				} else {
					sb.append(" ");
				}
			} else {
				sb.append(dayUnit);
			}
		}
		if (model.showHour) {
			sb.append(hourText);
			if (isDigit) {
				if (model.showMinute || model.showSecond) {
					sb.append(":");
				} else {
					sb.append(" ");
				}
			} else {
				sb.append(hourUnit);
			}
		}
		if (model.showMinute) {
			sb.append(minuteText);
			if (isDigit) {
				if (model.showSecond) {
					sb.append(":");
				} else {
					sb.append(" ");
				}
			} else {
				sb.append(minuteUnit);
			}
		}
		if (model.showSecond) {
			sb.append(secondText);
			if (model.showMs) {
				if (isDigit) {
					sb.append(".");
				} else {
					sb.append(secondUnit);
				}
				sb.append(millisText);
			} else {
				if (!isDigit) {
					sb.append(secondUnit);
				}
			}
		}
		timeText = sb.toString();
	}

	private Canvas canvas;

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Outside digit style the value sits at the top and the title fontSize + 2 below it. Digit
	 * style centres the block instead: viewHeight 60 and fontSize 20 with a title give a total
	 * height of 42, the value at 9 and the title at 31.
	 */
	public void draw() {
		if (model == null || bitmap == null || canvas == null) {
			return;
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		float fontSize = model.fontSize;
		float valueY = 0;
		float titleY = fontSize;
		if (model.timeStyle == 2) {
			float totalHeight = titleWidth > 0 ? fontSize + 2 + fontSize : fontSize;
			valueY = (float) ((viewHeight - totalHeight) / 2.0);
			titleY += valueY;
		}
		layoutTimeLine(valueY, titleY + 2);
	}

	/**
	 * Only refreshes the text and widths; draw must follow for the bitmap to change.
	 */
	public void updateTime() {
		calculateTime();
		measureTexts();
	}

	/**
	 * Also computes and measures the time, so the first draw after sizing has text to show.
	 */
	public void setSize(int width, int height) {
		if (model == null || width <= 0 || height <= 0) {
			return;
		}
		viewWidth = width;
		viewHeight = height;
		if (bitmap == null || bitmap.getWidth() != viewWidth || bitmap.getHeight() != viewHeight) {
			bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		calculateTime();
		measureTexts();
	}

	public void setModel(Time model) {
		this.model = model;
	}

	public TimePainter() {
		paint = new Paint();
	}
}
