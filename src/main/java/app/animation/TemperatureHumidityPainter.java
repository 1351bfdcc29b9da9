/*
 * Renders a temperature reading, a humidity reading, or both, as text into an offscreen ARGB
 * bitmap that callers fetch through getBitmap. Calls must come in order: setModel, then setSize,
 * which allocates the bitmap and canvas, applies the model's typeface and font size to the shared
 * paint, builds the value strings and caches every measured width, then draw. draw clears the
 * bitmap and picks a single-section, one-row or two-row layout. Each layout turns the cached
 * widths into x positions, writes the title origins back into the model's position fields and
 * paints through drawText.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;

public class TemperatureHumidityPainter {
	/**
	 * One Paint serves all text: setSize fixes its typeface and size, and drawText changes only
	 * its colour.
	 */
	private Paint paint;
	private TemperatureHumidity model;
	private int viewWidth;
	private int viewHeight;
	/**
	 * The four widths and the two has-title flags are filled in by setSize; a title width is 0
	 * when its title is empty, so the value then starts at the section's origin.
	 */
	private float temperatureTitleWidth;
	private float humidityTitleWidth;
	private float temperatureValueWidth;
	private float humidityValueWidth;
	private boolean hasTemperatureTitle;
	private boolean hasHumidityTitle;
	/**
	 * Created in setSize and replaced only when the requested size differs, so draw reuses the
	 * same pixels between frames.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	private String temperatureText;
	private String humidityText;

	// alignType 1 aligns right, 2 centres; anything else stays left
	private void layoutSection(float y, boolean isTemperature) {
		// Alignment is applied only when title plus value fit in viewWidth; otherwise x stays 0
		// and the text may run past the right edge. Example: viewWidth 100, title 30, value 40
		// gives x 30 and value at 60 when right-aligned, x 15 and value at 45 when centred.
		if (isTemperature) {
			float x = 0;
			float titleEndX = temperatureTitleWidth;
			float valueEndX = titleEndX + temperatureValueWidth;
			if (valueEndX <= viewWidth) {
				if (model.alignType == 1) {
					x = (viewWidth - titleEndX - temperatureValueWidth);
					titleEndX = x + temperatureTitleWidth;
				} else if (model.alignType == 2) {
					x = (float) ((viewWidth - titleEndX - temperatureValueWidth) / 2.0);
					titleEndX = x + temperatureTitleWidth;
				}
			}
			// The stored origin is the truncated x and y of the title, which is also where the
			// value starts when there is no title.
			model.tempPositionX = (int) x;
			model.tempPositionY = (int) y;
			if (hasTemperatureTitle) {
				drawText(canvas, model.temperatureTitle, model.temperatureTitleColor, x, y);
			}
			drawText(canvas, temperatureText, model.temperatureValueColor, titleEndX, y);
		} else {
			float x = 0;
			float titleEndX = humidityTitleWidth;
			float valueEndX = titleEndX + humidityValueWidth;
			if (valueEndX <= viewWidth) {
				if (model.alignType == 1) {
					x = (viewWidth - titleEndX - humidityValueWidth);
					titleEndX = x + humidityTitleWidth;
				} else if (model.alignType == 2) {
					x = (float) ((viewWidth - titleEndX - humidityValueWidth) / 2.0);
					titleEndX = x + humidityTitleWidth;
				}
			}
			model.humiPositionX = (int) x;
			model.humiPositionY = (int) y;
			if (hasHumidityTitle) {
				drawText(canvas, model.humidityTitle, model.humidityTitleColor, x, y);
			}
			drawText(canvas, humidityText, model.humidityValueColor, titleEndX, y);
		}
	}

	/**
	 * Stacks the two sections as rows of fontSize height with a 2 px gap and centres the block
	 * vertically; viewHeight 50 and fontSize 20 give rows at y 4 and 26. changePosition puts
	 * humidity on the top row.
	 */
	private void layoutTwoLines() {
		float fontSize = model.fontSize;
		float lineSpacing = 2;
		float firstY = (float) ((viewHeight - lineSpacing - 2 * fontSize) / 2.0);
		float secondY = firstY + lineSpacing + fontSize;
		if (model.changePosition) {
			layoutSection(firstY, false);
			layoutSection(secondY, true);
		} else {
			layoutSection(firstY, true);
			layoutSection(secondY, false);
		}
	}

	/**
	 * Places both sections on one row with a 2 px gap between them, left-aligned by default, with
	 * the order swapped when changePosition is set.
	 */
	private void layoutOneLine() {
		int viewHeight = this.viewHeight;
		float y = (float) ((viewHeight - model.fontSize) / 2.0);
		float tempPositionX = 0;
		float tempValueX = temperatureTitleWidth;
		float humiPositionX = temperatureTitleWidth + temperatureValueWidth + 2;
		float humiValueX = temperatureTitleWidth + temperatureValueWidth + 2 + humidityTitleWidth;
		if (model.changePosition) {
			// humidity comes first, temperature follows it
			humiPositionX = 0;
			humiValueX = humidityTitleWidth;
			tempPositionX = humidityTitleWidth + humidityValueWidth + 2;
			tempValueX = humidityValueWidth + humidityTitleWidth + 2 + temperatureTitleWidth;
		}
		int container = viewWidth;
		float fullWidth = temperatureTitleWidth + temperatureValueWidth + humidityTitleWidth + humidityValueWidth + 2;
		// When the whole row is wider than the view, the left-aligned positions above are kept.
		// Example: view 200, widths 30, 40, 20, 30 give a full width of 122 and freeWidth 78.
		// Right alignment then starts the temperature title at 78, its value at 108, the humidity
		// title at 150 and its value at 170, ending exactly at 200. Centring starts at 39.
		if (fullWidth <= container) {
			float freeWidth = container - temperatureTitleWidth - temperatureValueWidth - humidityTitleWidth - humidityValueWidth - 2;
			if (model.alignType == 1) {
				if (model.changePosition) {
					humiPositionX = freeWidth;
					humiValueX = humidityTitleWidth + humiPositionX;
					tempPositionX = humidityValueWidth + humiValueX + 2;
					tempValueX = temperatureTitleWidth + tempPositionX;
				} else {
					tempPositionX = freeWidth;
					tempValueX = temperatureTitleWidth + tempPositionX;
					humiPositionX = temperatureValueWidth + tempValueX + 2;
					humiValueX = humidityTitleWidth + humiPositionX;
				}
			} else if (model.alignType == 2) {
				if (model.changePosition) {
					humiPositionX = (float) (freeWidth / 2.0);
					humiValueX = humidityTitleWidth + humiPositionX;
					tempPositionX = humidityValueWidth + humiValueX + 2;
					tempValueX = temperatureTitleWidth + tempPositionX;
				} else {
					tempPositionX = (float) (freeWidth / 2.0);
					tempValueX = temperatureTitleWidth + tempPositionX;
					humiPositionX = temperatureValueWidth + tempValueX + 2;
					humiValueX = humidityTitleWidth + humiPositionX;
				}
			}
		}
		model.tempPositionX = (int) tempPositionX;
		model.tempPositionY = (int) y;
		model.humiPositionX = (int) humiPositionX;
		model.humiPositionY = (int) y;
		if (hasTemperatureTitle) {
			drawText(canvas, model.temperatureTitle, model.temperatureTitleColor, tempPositionX, y);
		}
		drawText(canvas, temperatureText, model.temperatureValueColor, tempValueX, y);
		if (hasHumidityTitle) {
			drawText(canvas, model.humidityTitle, model.humidityTitleColor, humiPositionX, y);
		}
		drawText(canvas, humidityText, model.humidityValueColor, humiValueX, y);
	}

	private void drawText(Canvas canvas, String text, int color, float x, float y) {
		paint.setColor(color);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.ascent;
		// The y passed in is the top of the text line. Ascent is negative, so with ascent -10 and
		// descent 3 the text is drawn at y + 10.
		canvas.drawText(text, x, y - top, paint);
	}

	/**
	 * Draws one section, vertically centred: viewHeight 40 and fontSize 20 give y 10. type 0 draws
	 * temperature and every other type drawn here draws humidity.
	 */
	private void layoutCentered() {
		float y = (float) ((viewHeight - model.fontSize) / 2.0);
		layoutSection(y, model.type == 0);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Does nothing until a model is set and setSize has succeeded. Positions are zeroed first so
	 * that the section layoutCentered does not draw reads 0.
	 */
	public void draw() {
		if (model == null || bitmap == null || canvas == null) {
			return;
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		model.tempPositionX = 0;
		model.tempPositionY = 0;
		model.humiPositionX = 0;
		model.humiPositionY = 0;

		// type 2 shows temperature and humidity together
		if (model.type == 2) {
			// lineCount 0 selects a single row; any other value stacks two rows.
			if (model.lineCount == 0) {
				layoutOneLine();
			} else {
				layoutTwoLines();
			}
		} else {
			layoutCentered();
		}
	}

	/**
	 * Ignored without a model or for a non-positive size. The strings and widths are cached here,
	 * so a change to the model's text, font or values needs another setSize before draw reflects
	 * it.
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
		if (model.typeface != null) {
			paint.setTypeface(model.typeface);
		}
		paint.setTextSize(model.fontSize);
		// Only the strings for the current type are rebuilt; the other section's string and widths
		// keep whatever an earlier call left.
		if (model.type == 0 || model.type == 2) {
			int defaultTemperature = model.defaultTemperature;
			String unit = "℃";
			// temperatureUnit 1 converts to Fahrenheit and truncates toward zero: 25 becomes 77,
			// and 21 becomes 69 because 69.8 is cut.
			if (model.temperatureUnit == 1) {
				defaultTemperature = (int) (defaultTemperature * 1.8f + 32);
				unit = "℉";
			}
			temperatureText = defaultTemperature + model.temperatureCorrection + unit;
			temperatureValueWidth = paint.measureText(temperatureText);
			hasTemperatureTitle = false;
			temperatureTitleWidth = 0f;
			if (!TextUtils.isEmpty(model.temperatureTitle)) {
				hasTemperatureTitle = true;
				temperatureTitleWidth = paint.measureText(model.temperatureTitle);
			}
		}
		if (model.type == 1 || model.type == 2) {
			humidityText = model.defaultHumidity + model.humidityCorrection + "%";
			humidityValueWidth = paint.measureText(humidityText);
			hasHumidityTitle = false;
			humidityTitleWidth = 0f;
			if (!TextUtils.isEmpty(model.humidityTitle)) {
				hasHumidityTitle = true;
				humidityTitleWidth = paint.measureText(model.humidityTitle);
			}
		}
	}

	public void setModel(TemperatureHumidity model) {
		this.model = model;
	}

	public TemperatureHumidityPainter() {
		paint = new Paint();
	}
}
