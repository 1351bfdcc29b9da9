/*
 * A custom Android View that animates text, rendered into bitmaps by an AnimationTextProvider, and
 * redraws itself on every onDraw. configure reads the AnimationText settings, tells the provider
 * how to render the text, and resets all animation state. onDraw measures the elapsed milliseconds
 * and passes them to drawFrame. Effect types below 4 scroll a continuous strip of provider frames,
 * fetched through a lock-guarded SparseArray cache. Every other type moves the bitmaps of the
 * current index through a per-effect step/progress state machine, then holds them still for
 * holdTime before loading the next index. With colorful style on, the text is drawn into a layer
 * and multiplied by a moving hue gradient.
 */
package com.galtedex.fullcolorprogram.view.widget.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.galtedex.fullcolorprogram.model.AnimationText;

import app.animtext.AnimationTextProvider;
import app.card.FontManager;

import java.util.ArrayList;
import java.util.List;

public class AnimationTextRenderer extends View {
	/**
	 * initResources runs here so that provider, bitmapCache, the color tables and points exist
	 * before configure or onDraw touch them.
	 */
	public AnimationTextRenderer(Context context) {
		super(context);
		initResources();
	}

	/**
	 * Source of both the strip frames used by the scrolling effects and the per-index bitmap
	 * arrays used by every other effect.
	 */
	private AnimationTextProvider provider;
	/**
	 * Guards bitmapCache and currentIndex while fetchBitmap and advanceIndex read and update them.
	 */
	private final Object lock = new Object();
	/**
	 * Holds the first image of each strip frame, keyed by frame index. A null entry counts as a
	 * miss, so fetchBitmap asks the provider again.
	 */
	private SparseArray<Bitmap> bitmapCache;
	/**
	 * Thirty fixed colors spaced evenly in hue. gradientColors is refilled every colorful frame as
	 * a rotated copy of this table.
	 */
	private int[] hueColors;
	private int[] gradientColors;
	/**
	 * Number of frames reported by the provider's invalidateAll. Valid frame indices run from 0 to
	 * frameCount - 1.
	 */
	private int frameCount;
	/**
	 * For the scrolling effects, the frame where strip drawing starts. For the other effects, the
	 * index whose bitmaps are loaded.
	 */
	private int currentIndex;
	/**
	 * 1 while the finished arrangement is held still, 0 while an effect is animating.
	 */
	private int pauseState;
	private Bitmap[] bitmaps;
	/**
	 * Accumulated distance or angle units for the current phase. Most effects reset it to 0
	 * whenever step changes.
	 */
	private float progress;
	/**
	 * Phase counter of the current non-scrolling effect. It is reset to 0 when the next index is
	 * loaded.
	 */
	private int step;
	/**
	 * Milliseconds spent in the current hold, compared against holdTime.
	 */
	private int holdElapsed;
	private long lastFrameTime;
	/**
	 * Position of the gradient cycle, kept in [0, 1).
	 */
	private float gradientPhase;

	private int effectType;
	/**
	 * One-based speed setting: the ordinal of the effect speed plus one, turned into a
	 * per-millisecond rate by computeSpeedStep.
	 */
	private int speedLevel;
	private boolean colorfulStyle;
	private int colorfulType;
	/**
	 * Letter spacing already multiplied by scale, in canvas pixels.
	 */
	private int letterSpacing;
	/**
	 * Hold duration in milliseconds, converted from the data's value in configure.
	 */
	private int holdTime;

	/**
	 * Random per-bitmap offsets for the scatter effect, index-aligned with bitmaps.
	 */
	private List<Point> points;
	/**
	 * Mean bitmap height of the current index. drawBounce and drawTumble use it to size their
	 * motion.
	 */
	private float averageHeight;

	/**
	 * Display scale from configure. Many effects multiply their speed by it so motion keeps pace
	 * with the scaled bitmaps.
	 */
	private float scale = 1.0f;

	/**
	 * Shared by saveLayer in onDraw and by drawGradientBackground, which sets its shader and
	 * xfermode each colorful frame.
	 */
	private final Paint paint = new Paint();
	/**
	 * srcRect and destRect are reused by drawColumn and drawRow, so no rectangles are allocated
	 * per strip frame.
	 */
	private final Rect srcRect = new Rect();
	private final RectF destRect = new RectF();

	/**
	 * MULTIPLY keeps the layer's alpha and multiplies its colors. White text therefore takes the
	 * gradient's color, and transparent pixels stay transparent.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

	/**
	 * Effect 1. Draws strip frames right to left, each right edge at remaining, with frame indices
	 * decreasing. The strip moves right as progress grows.
	 */
	private void scrollLeft(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		int frames = frameCount;
		int width = canvas.getWidth();
		int frame = currentIndex;

		// Starting at progress + width puts the right edge of frame currentIndex past the canvas
		// by progress pixels.
		float remaining = progress + width;
		while (remaining > 0) {
			int nextFrame = wrapIndex(frame - 1);
			Bitmap bitmap = fetchBitmap(frame, nextFrame);
			// An out-of-range frame, as when frameCount is 0, counts as a full-width gap that ends
			// the loop. A null or recycled bitmap yields 0 and stops the loop below.
			float advance = frame < 0 || frame >= frames ? width : drawColumn(canvas, bitmap, remaining, false);

			if (advance <= 0)
				break;

			remaining -= advance;

			// A right edge still beyond width after subtracting means this frame has fully left
			// the canvas. Example: with width 100 and progress 60, a 50-wide frame leaves
			// remaining at 110. Progress drops to 10 and currentIndex moves to the previous frame.
			if (remaining > width) {
				progress -= advance;
				advanceIndex(frame, nextFrame);
			}

			frame = nextFrame;
		}
	}

	/**
	 * Effect 5. Placed bitmaps stay right-aligned from the canvas's right edge, last bitmap first.
	 * The next one slides right from the left until its right edge touches them, so bitmaps must
	 * hold more than step entries.
	 */
	private boolean shiftBitmapsLeft(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		float x = canvas.getWidth();
		boolean running = false;

		// Draws the step bitmaps already placed, moving x left by each width plus spacing.
		// Example: width 200 with one placed bitmap 40 wide and spacing 4 leaves x at 156.
		for (int i = 0; i < step; i++) {
			Bitmap bitmap = bitmaps[bitmaps.length - 1 - i];
			drawBitmapAt(canvas, bitmap, x - bitmap.getWidth(), Float.MAX_VALUE);
			x = x - bitmap.getWidth() - letterSpacing;
		}

		Bitmap bitmap = bitmaps[bitmaps.length - 1 - step];
		// The moving bitmap's right edge follows progress but never passes x, so reaching x is an
		// exact equality that ends this placement.
		float y = progress > x ? x : progress;
		drawBitmapAt(canvas, bitmap, y - bitmap.getWidth(), Float.MAX_VALUE);

		if (y == x) {
			running = (++step < bitmaps.length);
			progress = 0;
		} else {
			running = true;
		}

		return running;
	}

	/**
	 * Effect 2. Draws strip frames top to bottom, each scaled to the canvas width, starting at
	 * -progress with indices increasing. The strip moves up as progress grows.
	 */
	private void scrollUp(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		int frames = frameCount;
		int height = canvas.getHeight();
		int frame = currentIndex;

		float remaining = -progress;
		while (remaining < height) {
			int nextFrame = wrapIndex(frame + 1);
			Bitmap bitmap = fetchBitmap(frame, nextFrame);
			float advance = frame < 0 || frame >= frames ? height : drawRow(canvas, bitmap, remaining, true);

			if (advance <= 0)
				break;

			remaining += advance;

			// A bottom edge still above 0 means the frame has scrolled off the top. Its height
			// comes out of progress, and currentIndex moves to the next frame.
			if (remaining < 0) {
				progress -= advance;
				advanceIndex(frame, nextFrame);
			}

			frame = nextFrame;
		}
	}

	/**
	 * Effect 27. Each bitmap's bottom edge sits on a line that rises from the canvas bottom at x =
	 * 0 to the top at x = width. The whole line moves up by eight times progress and wraps once by
	 * adding the height.
	 */
	private boolean drawVerticalWave(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;
		float dy = progress * 8f;
		float x = 0;
		for (Bitmap bitmap : bitmaps) {
			float y = canvas.getHeight() - x / canvas.getWidth() * canvas.getHeight() - dy;
			if (y < 0) {
				y += canvas.getHeight();
			}
			canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), null);
			x += bitmap.getWidth() + letterSpacing;
		}

		// A pass ends when the shift exceeds the height. Example: with height 100, that happens
		// once progress passes 12.5. Eight passes finish the effect.
		if (dy > canvas.getHeight()) {
			progress = 0;
			step++;
		}
		return step < 8;
	}

	/**
	 * Effect 6. Placed bitmaps are drawn left to right, vertically centered. The current bitmap's
	 * top starts at the canvas bottom and rises until it reaches the centered position, then the
	 * next bitmap starts.
	 */
	private boolean drawDropIn(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		float x = 0;
		for (int i = 0; i < step; i++) {
			Bitmap bitmap = bitmaps[i];
			drawBitmapAt(canvas, bitmap, x, Float.MAX_VALUE);
			x = x + bitmap.getWidth() + letterSpacing;
		}

		Bitmap bitmap = bitmaps[step];
		float y = canvas.getHeight() - progress;
		float target = (canvas.getHeight() - bitmap.getHeight()) / 2;
		// Clamping to target makes the equality test below exact once the bitmap arrives.
		if (y < target)
			y = target;
		drawBitmapAt(canvas, bitmap, x, y);

		if (y == target) {
			step++;
			progress = 0;
			return (step < bitmaps.length);
		}

		return true;
	}

	/**
	 * Effect 12. Bitmaps are laid out in a row and jittered by random offsets, which are re-rolled
	 * whenever progress passes 10. Twenty re-rolls finish the effect.
	 */
	private boolean drawRandomScatter(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		boolean running = false;
		final int size = 10;
		// The size check forces a first roll when points holds fewer offsets than there are
		// bitmaps, as after loading a longer index.
		if (progress > size || points.size() < bitmaps.length) {
			progress = 0;
			step++;

			points.clear();
			for (Bitmap b : bitmaps) {
				// Offsets fall within plus or minus 20 percent of the bitmap width. Example: a
				// 50-pixel-wide bitmap moves by at most about 10 pixels on each axis.
				float gap = b.getWidth() * 0.4f;
				int x = (int) (Math.random() * gap - gap / 2);
				int y = (int) (Math.random() * gap - gap / 2);
				points.add(new Point(x, y));
			}
		}

		float dx = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b != null) {
				Point p = points.get(i);
				float y = (canvas.getHeight() - b.getHeight()) / 2;
				canvas.drawBitmap(b, dx + p.x, y + p.y, null);
				dx = dx + b.getWidth() + letterSpacing;
			}
		}

		if (step < 20) {
			running = true;
		}
		return running;
	}

	/**
	 * Effect 31. degrees runs from 0 to -360 as progress goes from 0 to 720, and each bitmap spins
	 * about its center. The extra gap, space = degrees + 360, shrinks from 360 to 0, so the row
	 * closes up as the spin ends.
	 */
	private boolean drawRotateWheel(Canvas canvas, long delta) {
		float degrees = -(progress += computeSpeedStep(delta)) / 2;
		float space = degrees + 360;

		// Starts the row left by half the total extra gap. Example: at progress 360, degrees is
		// -180 and space is 180, so four bitmaps start at x = -360.
		float x = -bitmaps.length * space / 2;

		for (Bitmap b : bitmaps) {
			canvas.save();
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.rotate(degrees, x + b.getWidth() / 2, y + b.getHeight() / 2);
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = x + b.getWidth() + letterSpacing + space;
		}
		return degrees > -360;
	}

	/**
	 * Effect 16. The row enters from the right edge at half speed while every bitmap turns two
	 * full turns counterclockwise about its center. The effect ends when the first bitmap reaches
	 * x = 0.
	 */
	private boolean drawRotateSweep(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale * 0.5f;
		float degrees = -(progress / canvas.getWidth()) * 720;
		float x = canvas.getWidth() - progress;

		for (Bitmap b : bitmaps) {
			canvas.save();
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.rotate(degrees, x + b.getWidth() / 2, y + b.getHeight() / 2);
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = (x + b.getWidth() + letterSpacing);
		}
		return progress < canvas.getWidth();
	}

	/**
	 * Effect 17. Each bitmap turns one full turn about the middle of its bottom edge, one degree
	 * per progress unit.
	 */
	private boolean drawSpinTurn(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta);
		float degrees = progress;
		float x = 0;

		for (Bitmap b : bitmaps) {
			canvas.save();
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.rotate(degrees, x + b.getWidth() / 2, y + b.getHeight());
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = (x + b.getWidth() + letterSpacing);
		}
		return (degrees < 360);
	}

	/**
	 * Effect 15. Like drawSpinTurn, but each bitmap turns about its own center.
	 */
	private boolean drawSpinLoop(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta);
		float degrees = progress;
		float x = 0;

		for (Bitmap b : bitmaps) {
			canvas.save();
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.rotate(degrees, x + b.getWidth() / 2, y + b.getHeight() / 2);
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = (x + b.getWidth() + letterSpacing);
		}
		return (degrees < 360);
	}

	/**
	 * Effect 28. All bitmaps grow from 0.1 to full size as progress goes from 0 to 90, each scaled
	 * about its bottom-left corner. This runs twice.
	 */
	private boolean drawZoomPulse(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);
		// This local shadows the field scale, so the speed here is not multiplied by the display
		// scale.
		float scale = progress / 100 + 0.1f;

		float x = 0;
		for (Bitmap b : bitmaps) {
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.save();
			canvas.scale(scale, scale, x, y + b.getHeight());
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = x + b.getWidth() + letterSpacing;
		}

		if (scale > 1) {
			progress = 0;
			step++;
		}

		return step < 2;
	}

	/**
	 * Effect 18. Step 0 draws each bitmap mirrored below its centered bottom line and squashes it
	 * to 1 pixel. Step 1 grows each bitmap upward from that line back to full height. In both
	 * branches, running flags that every bitmap has finished its phase.
	 */
	private boolean drawFlipReveal(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale * 0.15f;

		boolean running = false;

		if (step == 0) {
			// Translating by the height and then scaling y by -1 turns canvas coordinate y into
			// screen coordinate height - y. The rectangle's bottom at (H - h) / 2 therefore lands
			// on screen at (H + h) / 2.
			canvas.translate(0, canvas.getHeight());
			canvas.scale(1, -1);

			running = true;
			RectF rf = new RectF();
			float x = 0;
			for (Bitmap b : bitmaps) {
				float height = b.getHeight() - progress;
				float y = (canvas.getHeight() - b.getHeight()) / 2;
				if (height < 1) {
					height = 1;
				} else {
					running = false;
				}
				rf.set(x, y - height, x + b.getWidth(), y);
				canvas.drawBitmap(b, null, rf, null);
				x = x + b.getWidth() + letterSpacing;
			}
		} else if (step == 1) {
			RectF rf = new RectF();
			running = true;
			float x = 0;
			for (Bitmap b : bitmaps) {
				float height = progress;
				float y = (canvas.getHeight() + b.getHeight()) / 2;
				if (height > b.getHeight()) {
					height = b.getHeight();
				} else {
					running = false;
				}
				rf.set(x, y - height, x + b.getWidth(), y);
				canvas.drawBitmap(b, null, rf, null);
				x = x + b.getWidth() + letterSpacing;
			}
		} else {
			running = true;
		}

		if (running) {
			step++;
			progress = 0;
		}
		return step < 2;
	}

	/**
	 * Effect 10. progress is used as degrees of horizontal skew, converted to radians. The phases
	 * go from 0 to 45, 45 to -45, -45 to 45, 45 to -45, and -45 to 0 degrees, each of the
	 * 90-degree sweeps taking 90 progress units.
	 */
	private boolean drawSkewSwing(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta);
		float skewX = (float) (progress / 180 * Math.PI);

		boolean running = false;
		if (step == 0) {
			if (skewX >= (Math.PI / 4)) {
				running = true;
			}
		} else if (step == 1) {
			skewX = (float) (Math.PI / 4) - skewX;
			if (skewX <= -(Math.PI / 4)) {
				running = true;
			}
		} else if (step == 2) {
			skewX = skewX - (float) (Math.PI / 4);
			if (skewX >= (Math.PI / 4)) {
				running = true;
			}
		} else if (step == 3) {
			skewX = (float) (Math.PI / 4) - skewX;
			if (skewX <= -(Math.PI / 4)) {
				running = true;
			}
		} else if (step == 4) {
			skewX = skewX - (float) (Math.PI / 4);
			if (skewX >= 0) {
				running = true;
			}
		} else {
			skewX = 0;
		}

		canvas.save();
		float f = (float) Math.tan(skewX);
		canvas.skew(f, 0f);
		// skew(f, 0) shifts each point right by f * y. Shifting back by f times half the height
		// keeps the vertical middle of the canvas in place, so the text leans about its center
		// line.
		canvas.translate(-f * canvas.getHeight() * 0.5f, 0);
		float x = 0;
		for (Bitmap b : bitmaps) {
			drawBitmapAt(canvas, b, x, Float.MAX_VALUE);
			x = x + b.getWidth() + letterSpacing;
		}
		canvas.restore();

		if (running) {
			step++;
			progress = 0;
		}
		return step < 5;
	}

	/**
	 * Effect 9. Five phases move the bitmaps vertically with a stagger of i * space: down from
	 * center to bottom, up to top, down, up, then down to center. Each phase ends when the last
	 * bitmap reaches its limit.
	 */
	private boolean drawVerticalMove(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale * 2.0f;

		// The stagger defaults to a tenth of the canvas height, but the first non-null bitmap
		// replaces it with a quarter of its own height.
		float space = canvas.getHeight() / 10;
		for (Bitmap b : bitmaps) {
			if (b != null) {
				space = b.getHeight() / 4;
				break;
			}
		}

		boolean running = false;
		float x = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b != null) {
				float y = 0;
				if (step == 0) {
					y = (canvas.getHeight() - b.getHeight()) / 2;
					float _y = y + progress - i * space;
					// Lagging bitmaps wait at the center until their staggered position passes it.
					if (_y >= y) {
						y = _y;
					}

					if (y + b.getHeight() > canvas.getHeight()) {
						y = canvas.getHeight() - b.getHeight();
						// Only the last bitmap decides completion, because it lags the most and
						// its assignment comes last in the loop.
						running = i == bitmaps.length - 1;
					}
				} else if (step == 1) {
					y = canvas.getHeight() - progress - b.getHeight() + i * space;
					if (y < 0) {
						y = 0;
						running = i == bitmaps.length - 1;
					}
					if (y + b.getHeight() > canvas.getHeight()) {
						y = canvas.getHeight() - b.getHeight();
					}
				} else if (step == 2) {
					y = progress - i * space;
					if (y < 0) {
						y = 0;
					}
					if (y + b.getHeight() > canvas.getHeight()) {
						y = canvas.getHeight() - b.getHeight();
						running = i == bitmaps.length - 1;
					}
				} else if (step == 3) {
					y = canvas.getHeight() - progress - b.getHeight() + i * space;
					if (y < 0) {
						y = 0;
						running = i == bitmaps.length - 1;
					}
					if (y + b.getHeight() > canvas.getHeight()) {
						y = canvas.getHeight() - b.getHeight();
					}
				} else if (step == 4) {
					y = progress - i * space;
					if (y < 0) {
						y = 0;
					}
					// The final phase stops each bitmap at the bottom line of a vertically
					// centered bitmap, so the row ends centered.
					int h = (canvas.getHeight() + b.getHeight()) / 2;
					if (y + b.getHeight() > h) {
						y = h - b.getHeight();
						running = i == bitmaps.length - 1;
					}
				}
				drawBitmapAt(canvas, b, x, y);

				x = x + b.getWidth() + letterSpacing;
			}
		}

		if (running) {
			step++;
			progress = 0;
		}
		return step < 5;
	}

	/**
	 * Draws the finished arrangement, vertically centered and left-aligned. Effect 5 is
	 * right-aligned instead, matching where shiftBitmapsLeft leaves its bitmaps. It returns false
	 * once holdElapsed reaches holdTime, so a hold time of 0 lasts one frame.
	 */
	private boolean drawHoldStatic(Canvas canvas, long delta) {
		boolean running = false;
		float x = 0;
		if (bitmaps != null) {
			if (effectType != 5) {
				for (Bitmap bitmap : bitmaps) {
					drawBitmapAt(canvas, bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2);
					x = x + bitmap.getWidth() + letterSpacing;
				}
			} else {
				x = canvas.getWidth();
				for (int i = bitmaps.length - 1; i >= 0; i--) {
					Bitmap bitmap = bitmaps[i];
					float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
					drawBitmapAt(canvas, bitmap, x - bitmap.getWidth(), y);
					x = x - bitmap.getWidth() - letterSpacing;
				}
			}
		}
		holdElapsed += delta;
		if (holdElapsed < holdTime)
			running = true;
		return running;
	}

	/**
	 * Effect 29. Even steps shrink the row from 1 to 0.2 and odd steps grow it back, each over 24
	 * progress units (0.8 * 30). Steps 0 and 3 draw the bitmaps in order, steps 1 and 2 in
	 * reverse, and four steps finish the effect.
	 */
	private boolean drawScaleInOut(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float comp = progress / 30;
		boolean running = true;

		float scale = 0;
		if (step % 2 == 0) {
			scale = 1 - comp;
			if (scale < 0.2) {
				running = false;
			}
		} else {
			scale = 0.2f + comp;
			if (scale > 1) {
				running = false;
			}
		}
		int w = 0;
		int h = 0;
		for (Bitmap bitmap : bitmaps) {
			w += bitmap.getWidth() + letterSpacing;
			if (bitmap.getHeight() > h) {
				h = bitmap.getHeight();
			}
		}
		canvas.save();
		// The pivot is half the total row width, spacing included, at the bottom line of the
		// tallest bitmap when vertically centered.
		canvas.scale(scale, scale, w / 2, (canvas.getHeight() + h) / 2);
		float x = 0;

		if (step == 0 || step == 3) {
			for (Bitmap bitmap : bitmaps) {
				canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
				x = x + (bitmap.getWidth() + letterSpacing);
			}
		} else {
			for (int i = bitmaps.length - 1; i >= 0; i--) {
				Bitmap bitmap = bitmaps[i];
				canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
				x = x + (bitmap.getWidth() + letterSpacing);
			}
		}

		canvas.restore();

		if ((!running)) {
			progress = 0;
			step++;
		}

		return step < 4;
	}

	/**
	 * Effect 32. Steps alternate between growing from 0.1 to 1 and shrinking back, each over 90
	 * progress units. Five steps finish the effect, so it ends after a grow, at full size.
	 */
	private boolean drawScalePulse(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float comp = progress / 100;
		boolean running = true;

		float scale = 0;
		if (step % 2 == 0) {
			scale = 0.1f + comp;
			if (scale > 1) {
				running = false;
			}
		} else {
			scale = 1 - comp;
			if (scale < 0.1) {
				running = false;
			}
		}
		int w = 0;
		int h = 0;
		for (Bitmap bitmap : bitmaps) {
			w += bitmap.getWidth() + letterSpacing;
			if (bitmap.getHeight() > h) {
				h = bitmap.getHeight();
			}
		}
		canvas.save();
		canvas.scale(scale, scale, w / 2, (canvas.getHeight() + h) / 2);
		float x = 0;

		for (Bitmap bitmap : bitmaps) {
			canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
			x = x + (bitmap.getWidth() + letterSpacing);
		}

		canvas.restore();

		if ((!running)) {
			progress = 0;
			step++;
		}

		return step < 5;
	}

	/**
	 * Returns the cached first image of strip frame index. On a miss it asks the provider for that
	 * frame and preloads nextFrame, the neighbor in the scroll direction. Out-of-range indices and
	 * null or empty provider results return null and cache nothing, so a later call retries.
	 */
	private Bitmap fetchBitmap(int index, int nextFrame) {
		synchronized (lock) {
			if (index >= frameCount || index < 0)
				return null;

			Bitmap bitmap = bitmapCache.get(index);
			if (bitmap == null) {
				Bitmap[] array = provider.getImages(index);
				provider.preload(nextFrame);
				if (array != null && array.length > 0) {
					bitmap = array[0];
					bitmapCache.put(index, bitmap);
				}
			}
			return bitmap;
		}
	}

	/**
	 * Turns elapsed milliseconds into progress units. Levels 1 to 4 give ratios 1/5, 1/4, 1/3 and
	 * 1/2, and level 5 and above give 1, 2, 3 and so on. Example: level 3 with a 33 ms frame gives
	 * 1/3 * 0.5 * 1.98, about 0.33.
	 */
	private float computeSpeedStep(long delta) {
		float ratio = 0;

		if (speedLevel >= 5) {
			ratio = speedLevel - 4;
		} else {
			ratio = (1f / (6 - speedLevel));
		}

		// Normalizes to a 60 fps frame, so the same speed covers the same distance per second at
		// any frame rate.
		float normalized = delta / 16.666666666666668f;

		return ratio * 0.5f * normalized;
	}

	private void initResources() {
		provider = new AnimationTextProvider();

		bitmapCache = new SparseArray<Bitmap>();

		float hsv[] = new float[3];

		hueColors = new int[30];
		for (int i = 0; i < hueColors.length; i++) {
			// Hue steps by 12 degrees across the 30 entries, with saturation 0.8 and full value.
			hsv[0] = i * (360f / hueColors.length);
			hsv[1] = 0.8f;
			hsv[2] = 1f;
			hueColors[i] = Color.HSVToColor(hsv);
		}

		gradientColors = new int[hueColors.length];
		points = new ArrayList<Point>();
	}

	/**
	 * Loads the bitmap array for index straight from the provider, bypassing the strip cache, and
	 * recomputes averageHeight. A null result leaves bitmaps null and averageHeight unchanged.
	 */
	private void loadBitmaps(int index) {
		bitmaps = provider.getImages(index);

		if (bitmaps != null) {
			float totalHeight = 0;
			for (Bitmap bitmap : bitmaps)
				totalHeight += bitmap.getHeight();
			averageHeight = totalHeight / bitmaps.length;
		}
	}

	/**
	 * Moves the strip's start frame after a frame scrolls off. The departed frame's cache entry is
	 * dropped only when there are more than three frames, so short strips keep every frame cached
	 * while wrapping.
	 */
	private void advanceIndex(int index, int nextIndex) {
		synchronized (lock) {
			currentIndex = nextIndex;
			if (frameCount > 3) {
				bitmapCache.put(index, null);
			}
		}
	}

	/**
	 * Wraps indices only one step out of range: frameCount becomes 0 and -1 becomes the last
	 * frame, which is all the scrolling loops need.
	 */
	private int wrapIndex(int frame) {
		final int frames = frameCount;
		if (frame >= frames) {
			frame = 0;
		}
		if (frame < 0) {
			frame = frames - 1;
		}
		return frame;
	}

	/**
	 * Types 0 to 3 scroll continuously without ever pausing. Every other type animates until its
	 * method returns false, then switches to the hold. After the hold it loads the next index with
	 * step and progress reset. A type with no case below leaves running true and draws nothing.
	 */
	private void drawFrame(Canvas canvas, long delta) {
		if (this.effectType < 4) {
			drawScrolling(canvas, delta);
		} else {
			if (this.pauseState == 1) {
				if (!drawHoldStatic(canvas, delta)) {
					pauseState = 0;
					// Increments and wraps, so the last index returns to 0.
					currentIndex = wrapIndex(++currentIndex);
					progress = 0;
					step = 0;
					loadBitmaps(currentIndex);
				}
			} else {
				// Loads lazily after configure and retries every frame while the provider returns
				// null.
				if (bitmaps == null) {
					loadBitmaps(currentIndex);
					if (bitmaps == null)
						return;
				}

				boolean running = true;
				switch (this.effectType) {
				case 4:
					running = drawSlideIn(canvas, delta);
					break;

				case 5:
					running = shiftBitmapsLeft(canvas, delta);
					break;

				case 33:
					running = drawRotateCascade(canvas, delta);
					break;

				case 31:
					running = drawRotateWheel(canvas, delta);
					break;

				case 6:
					running = drawDropIn(canvas, delta);
					break;

				case 7:
					running = drawSlideInFromBottom(canvas, delta);
					break;

				case 27:
					running = drawVerticalWave(canvas, delta);
					break;

				case 32:
					running = drawScalePulse(canvas, delta);
					break;

				case 8:
					running = drawStepRight(canvas, delta);
					break;

				case 9:
					running = drawVerticalMove(canvas, delta);
					break;

				case 10:
					running = drawSkewSwing(canvas, delta);
					break;

				case 11:
					running = drawZoomStep(canvas, delta);
					break;

				case 14:
					running = drawSequentialZoom(canvas, delta);
					break;

				case 13:
					running = drawSequentialZoomIn(canvas, delta);
					break;

				case 15:
					running = drawSpinLoop(canvas, delta);
					break;

				case 17:
					running = drawSpinTurn(canvas, delta);
					break;

				case 16:
					running = drawRotateSweep(canvas, delta);
					break;

				case 18:
					running = drawFlipReveal(canvas, delta);
					break;

				case 30:
					running = drawLinearScrollA(canvas, delta);
					break;

				case 24:
					running = drawLinearScrollB(canvas, delta);
					break;

				case 23:
					running = drawLinearScrollC(canvas, delta);
					break;

				case 19:
					running = drawBounce(canvas, delta);
					break;

				case 26:
					running = drawSlideOff(canvas, delta);
					break;

				case 20:
					running = drawRiseIn(canvas, delta);
					break;

				case 21:
					running = drawTumble(canvas, delta);
					break;

				case 25:
					running = drawStretch(canvas, delta);
					break;

				case 12:
					running = drawRandomScatter(canvas, delta);
					break;

				case 22:
					running = drawZoomInCentered(canvas, delta);
					break;

				case 29:
					running = drawScaleInOut(canvas, delta);
					break;

				case 28:
					running = drawZoomPulse(canvas, delta);
					break;
				}
				if (!running) {
					pauseState = 1;
					holdElapsed = 0;
					// Preloads the next index during the hold, so loadBitmaps has it ready when
					// the hold ends.
					provider.preload(wrapIndex(currentIndex + 1));
				}
			}
		}
	}

	/**
	 * Effect 8. Reveals the bitmaps one at a time, left to right, once progress passes each one's
	 * right edge. The effect ends when progress reaches the canvas width.
	 */
	private boolean drawStepRight(Canvas canvas, long delta) {
		boolean running = true;
		progress += computeSpeedStep(delta) * scale * 2f;
		float x = 0;
		for (Bitmap bitmap : bitmaps) {
			if (bitmap.getWidth() + x < progress) {
				drawBitmapAt(canvas, bitmap, x, Float.MAX_VALUE);
				x = x + bitmap.getWidth() + letterSpacing;
			} else {
				break;
			}
		}
		if (progress >= canvas.getWidth())
			running = false;
		return running;
	}

	/**
	 * Paints a rotating hue gradient over the text layer. gradientPhase completes a cycle every
	 * 1600 ms. Example: at phase 0.5 the start offset is 15, so gradientColors begins at hue 180.
	 */
	private void drawGradientBackground(Canvas canvas, long deltaTime) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		gradientPhase += deltaTime / 1600.0f;
		if (gradientPhase >= 1.0f) {
			gradientPhase = 0;
		}

		int start = (int) (gradientPhase * gradientColors.length);

		for (int i = 0; i < gradientColors.length; i++) {
			gradientColors[i] = hueColors[(start + i) % hueColors.length];
		}

		final float radius = 360.0f;

		// Type 0 is a horizontal linear gradient repeating every 360 pixels. Type 1 is radial from
		// the center with radius 360. Type 2 sweeps around the bottom center. Any other value
		// keeps the paint's previous shader.
		if (colorfulType == 0) {
			Shader shader = new LinearGradient(0, 0, radius, 0, gradientColors, null, Shader.TileMode.REPEAT);
			paint.setShader(shader);
		} else if (colorfulType == 1) {
			Shader shader = new RadialGradient(width / 2, height / 2, radius, gradientColors, null, Shader.TileMode.REPEAT);
			paint.setShader(shader);
		} else if (colorfulType == 2) {
			Shader shader = new SweepGradient(width / 2, height, gradientColors, null);
			paint.setShader(shader);
		}

		paint.setXfermode(xfermode);

		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRect(rect, paint);

		// onDraw also passes this paint to saveLayer, and its xfermode applies when the layer is
		// restored. Clearing it keeps the layer from being multiplied onto the view.
		paint.setXfermode(null);
	}

	/**
	 * Routes types 0 to 3 to the four strip scrollers. Each one reads and updates currentIndex and
	 * progress directly.
	 */
	private void drawScrolling(Canvas canvas, long delta) {
		switch (this.effectType) {
		case 0:
			drawHorizontalCycle(canvas, delta);
			break;

		case 1:
			scrollLeft(canvas, delta);
			break;

		case 2:
			scrollUp(canvas, delta);
			break;

		case 3:
			drawVerticalCycle(canvas, delta);
			break;
		}
	}

	/**
	 * Draws the row still and vertically centered until progress reaches the canvas width.
	 * Example: width 320 at level 5 and 60 fps adds 0.5 per frame, so this takes 640 frames, about
	 * 10.7 seconds.
	 */
	private boolean drawCenteredLine(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		boolean running = false;

		float x = 0;

		for (Bitmap bitmap : bitmaps) {
			drawBitmapAt(canvas, bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2);
			x = x + bitmap.getWidth() + letterSpacing;
		}

		if (progress < canvas.getWidth()) {
			running = true;
		}

		return running;
	}

	/**
	 * Effect 19. Each bitmap is stretched vertically above its centered bottom line. Its drawn
	 * height follows a triangle wave of period 2h that starts at full height, with each bitmap
	 * lagging 20 percent of averageHeight behind the previous one.
	 */
	private boolean drawBounce(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale * 0.5f;

		RectF rectF = new RectF();
		boolean running = false;
		float interval = averageHeight * 0.2f;

		float x = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap bitmap = bitmaps[i];
			float y = (canvas.getHeight() + bitmap.getHeight()) / 2;
			float delta1 = progress + bitmap.getHeight() - i * interval;
			if (delta1 < bitmap.getHeight()) {
				delta1 = bitmap.getHeight();
			}

			// Example with h = 40: progress 0 gives delta1 40 and height 40, progress 40 gives 80
			// (num 1, mirrored), and progress 80 gives 40 again.
			int num = (int) (delta1 / (bitmap.getHeight() * 2));

			float y1 = delta1 - bitmap.getHeight() * 2 * (num);
			if (num % 2 != 0) {
				y1 = bitmap.getHeight() * 2 - y1;
			}
			rectF.set(x, y - y1, x + bitmap.getWidth(), y);

			canvas.drawBitmap(bitmap, null, rectF, null);
			x = x + bitmap.getWidth() + letterSpacing;
		}
		// The effect ends once progress reaches six times averageHeight.
		if (progress < averageHeight * 6)
			running = true;

		return running;
	}

	/**
	 * Effect 11. Each bitmap scales between 1 and 1.5 over 100 progress units, anchored at its
	 * bottom-left corner on the centered bottom line. x still advances by the unscaled width, so
	 * enlarged bitmaps overlap. Four phases finish the effect.
	 */
	private boolean drawZoomStep(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float comp = progress / 200;
		float scale = 1;
		boolean running = false;

		// Even steps grow the letters, odd steps shrink them back.
		if (step == 0 || step == 2) {
			scale = 1 + comp;
			if (scale >= 1.5f) {
				running = true;
			}
		} else if (step == 1 || step == 3) {
			scale = 1.5f - comp;
			if (scale < 1) {
				running = true;
			}
		}

		RectF rf = new RectF();
		float x = 0;
		for (Bitmap b : bitmaps) {
			if (b != null) {
				float y = (canvas.getHeight() + b.getHeight()) / 2;
				rf.set(x, y - b.getHeight() * scale, x + b.getWidth() * scale, y);
				canvas.drawBitmap(b, null, rf, null);
				x += b.getWidth() + letterSpacing;
			}
		}

		if (running) {
			step++;
			progress = 0;
		}
		return step < 4;
	}

	/**
	 * Effect 20. Each bitmap's bottom edge moves down from the top edge, lagging 2 * scale units
	 * per index, and stops at the centered bottom line. Here running means every bitmap has
	 * settled, so the method returns its negation.
	 */
	private boolean drawRiseIn(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta) * scale;
		float interval = 2.0f * scale;

		float x = 0;
		boolean running = true;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap bitmap = bitmaps[i];
			if (bitmap != null) {
				float y = progress - i * interval;
				float rest = (canvas.getHeight() + bitmap.getHeight()) / 2;
				if (y > rest) {
					y = rest;
				} else {
					running = false;
				}
				drawBitmapAt(canvas, bitmap, x, y - bitmap.getHeight());
				x = x + bitmap.getWidth() + letterSpacing;
			}
		}

		return !running;
	}

	/**
	 * Effect 21. Each bitmap's bottom edge falls to maxY, bounces up to minY, then falls back and
	 * rests at maxY. It is tilted -45 degrees during the first fall and the rise. The effect ends
	 * when every bitmap reaches the resting phase 3.
	 */
	private boolean drawTumble(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta) * scale;
		float interval = 2.0f * scale;

		boolean running = true;
		float skew = -45;

		float x = 0;
		float maxY = (canvas.getHeight() + averageHeight) / 2;
		// Example: height 100 and averageHeight 40 give maxY 70 and minY 35. A bitmap settles once
		// its raw y passes 70 + 35 + 35 = 140.
		float minY = maxY / 2;
		if (averageHeight < minY) {
			minY = averageHeight;
		}
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap bitmap = bitmaps[i];
			float y = progress - i * interval;

			// This local step tracks the bounce phase of one bitmap and shadows the field.
			int step = 0;

			if (y > maxY) {
				y = maxY - (y - maxY);
				step = 1;
				if (y < minY) {
					step = 2;
					y = minY - y + minY;
					if (y > maxY) {
						y = maxY;
						step = 3;
					}
				}
			}

			if (step != 3) {
				running = false;
			}

			canvas.save();
			switch (step) {
			case 1:
				canvas.rotate(skew, x + bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
				break;

			case 0:
				canvas.rotate(skew, x + bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
				break;
			}
			canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), null);
			canvas.restore();
			x = x + bitmap.getWidth() + letterSpacing;
		}

		return !running;
	}

	/**
	 * Effect 25. Each bitmap's width stretches from 0 to full as progress goes from 0 to 50, with
	 * height unchanged. Positions use unscaled widths.
	 */
	private boolean drawStretch(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta);

		float scale = progress / 50;
		RectF rf = new RectF();
		float x = 0;
		boolean running = false;
		for (Bitmap b : bitmaps) {
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			rf.set(x, y, x + b.getWidth() * scale, y + b.getHeight());
			canvas.drawBitmap(b, null, rf, null);
			x = x + b.getWidth() + letterSpacing;
		}
		if (scale < 1)
			running = true;
		return running;
	}

	/**
	 * drawLinearScrollA, drawLinearScrollB and drawLinearScrollC, for effects 30, 24 and 23, all
	 * delegate to drawCenteredLine.
	 */
	private boolean drawLinearScrollA(Canvas canvas, long delta) {
		return drawCenteredLine(canvas, delta);
	}

	private boolean drawLinearScrollB(Canvas canvas, long delta) {
		return drawCenteredLine(canvas, delta);
	}

	private boolean drawLinearScrollC(Canvas canvas, long delta) {
		return drawCenteredLine(canvas, delta);
	}

	/**
	 * Effect 14. Bitmaps appear one at a time. The newest starts at twice its size and shrinks to
	 * normal over 100 progress units, earlier ones stay at normal size, and later ones are not
	 * drawn yet.
	 */
	private boolean drawSequentialZoom(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float length = 100;
		float comp = progress / length;

		RectF rf = new RectF();

		float x = 0;
		boolean running = false;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b != null) {
				if (i <= step) {
					float scale = 1;
					if (i == step) {
						scale = 2 - comp;
						if (scale <= 1) {
							scale = 1;
							running = true;
						}
					}

					float y = (canvas.getHeight() + b.getHeight()) / 2;
					rf.set(x, y - b.getHeight() * scale, x + b.getWidth() * scale, y);
					canvas.drawBitmap(b, null, rf, null);
					x = x + b.getWidth() + letterSpacing;
				} else {
					break;
				}
			}
		}

		if (running) {
			step++;
			progress = 0;
		}

		running = step < bitmaps.length;
		return running;
	}

	/**
	 * Effect 26. Translates the whole row by dx = width - progress horizontally and by -(dx /
	 * width) * height / 2 vertically. At half speed the row slides diagonally from a full width
	 * right and half a height up into its resting place.
	 */
	private boolean drawSlideOff(Canvas canvas, long delta) {
		progress = progress + computeSpeedStep(delta) * scale * 0.5f;
		float dx = canvas.getWidth() - progress;
		canvas.translate(dx, -(dx / canvas.getWidth()) * (canvas.getHeight() / 2));

		float x = 0;
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, x, (canvas.getHeight() - b.getHeight()) / 2, null);
			x = x + b.getWidth() + letterSpacing;
		}

		if (progress < canvas.getWidth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Effect 13. Like drawSequentialZoom, but the newest bitmap grows from 0.2 to full size over
	 * 80 progress units.
	 */
	private boolean drawSequentialZoomIn(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float length = 100;
		float comp = progress / length;

		RectF rf = new RectF();

		float x = 0;
		boolean running = false;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b != null) {
				if (i <= step) {
					float scale = 1;
					if (i == step) {
						scale = 0.2f + comp;
						if (scale >= 1) {
							scale = 1;
							running = true;
						}
					}

					float y = (canvas.getHeight() + b.getHeight()) / 2;
					rf.set(x, y - b.getHeight() * scale, x + b.getWidth() * scale, y);
					canvas.drawBitmap(b, null, rf, null);
					x = x + b.getWidth() + letterSpacing;
				} else {
					break;
				}
			}
		}

		if (running) {
			step++;
			progress = 0;
		}

		running = step < bitmaps.length;
		return running;
	}

	/**
	 * Float.MAX_VALUE on either axis centers the bitmap on that axis with integer division. Null
	 * or recycled bitmaps are skipped.
	 */
	private void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
		if (bitmap == null || bitmap.isRecycled())
			return;

		if (x == Float.MAX_VALUE) {
			x = (canvas.getWidth() - bitmap.getWidth()) / 2;
		}
		if (y == Float.MAX_VALUE) {
			y = (canvas.getHeight() - bitmap.getHeight()) / 2;
		}
		canvas.drawBitmap(bitmap, x, y, null);
	}

	/**
	 * Scales the bitmap uniformly to the canvas height and returns the scaled width. direction
	 * true puts the left edge at target, false the right edge. Example: height 64 and a 32x100
	 * bitmap give ratio 2 and advance 200. A return of 0 tells the caller to stop.
	 */
	private float drawColumn(Canvas canvas, Bitmap bitmap, float target, boolean direction) {
		float advance = 0;

		if (bitmap != null && !bitmap.isRecycled()) {
			float ratio = canvas.getHeight() / (float) bitmap.getHeight();
			advance = bitmap.getWidth() * ratio;
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

			if (direction) {
				destRect.set(target, 0, target + advance, canvas.getHeight());
			} else {
				destRect.set(target - advance, 0, target, canvas.getHeight());
			}

			canvas.drawBitmap(bitmap, srcRect, destRect, null);
		}

		return advance;
	}

	/**
	 * Vertical counterpart of drawColumn: scales to the canvas width and returns the scaled
	 * height. direction true puts the top at top, false the bottom.
	 */
	private float drawRow(Canvas canvas, Bitmap bitmap, float top, boolean direction) {
		float advance = 0;

		if (bitmap != null && !bitmap.isRecycled()) {
			float ratio = canvas.getWidth() / (float) bitmap.getWidth();
			advance = bitmap.getHeight() * ratio;
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

			if (direction) {
				destRect.set(0, top, canvas.getWidth(), top + advance);
			} else {
				destRect.set(0, top - advance, canvas.getWidth(), top);
			}

			canvas.drawBitmap(bitmap, srcRect, destRect, null);
		}

		return advance;
	}

	/**
	 * Effect 33. Rotates each bitmap about the middle of its bottom edge through 0 to 45, 45 to
	 * -45, -45 to 45, 45 to -45, and -45 to 0 degrees. degrees is half of progress, so each
	 * 90-degree sweep takes 180 progress units.
	 */
	private boolean drawRotateCascade(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta);

		float degrees = progress / 2;
		boolean running = false;

		if (step == 0) {
			if (degrees > 45) {
				running = true;
			}
		} else if (step == 1) {
			degrees = 45 - degrees;
			if (degrees < -45) {
				running = true;
			}
		} else if (step == 2) {
			degrees = degrees - 45;
			if (degrees > 45) {
				running = true;
			}
		} else if (step == 3) {
			degrees = 45 - degrees;
			if (degrees < -45) {
				running = true;
			}
		} else if (step == 4) {
			degrees = degrees - 45;
			if (degrees > 0) {
				running = true;
			}
		} else {
			degrees = 0;
		}

		float x = 0;
		for (Bitmap b : bitmaps) {
			canvas.save();
			float y = (canvas.getHeight() - b.getHeight()) / 2;
			canvas.rotate(degrees, x + b.getWidth() / 2, y + b.getHeight());
			canvas.drawBitmap(b, x, y, null);
			canvas.restore();
			x = x + b.getWidth() + letterSpacing;
		}

		if (running) {
			progress = 0;
			step++;
		}
		return step < 5;
	}

	/**
	 * Effect 3. Draws frames bottom to top, each bottom edge at remaining, with indices
	 * decreasing, so the strip moves down. A frame whose top is still below the canvas bottom has
	 * left, and currentIndex moves to the previous frame.
	 */
	private void drawVerticalCycle(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		int frames = frameCount;
		int height = canvas.getHeight();
		int frame = currentIndex;

		float remaining = progress + height;
		while (remaining > 0) {
			int nextFrame = wrapIndex(frame - 1);
			Bitmap bitmap = fetchBitmap(frame, nextFrame);
			float advance = frame < 0 || frame >= frames ? height : drawRow(canvas, bitmap, remaining, false);

			if (advance <= 0)
				break;

			remaining -= advance;

			if (remaining > height) {
				progress -= advance;
				advanceIndex(frame, nextFrame);
			}

			frame = nextFrame;
		}
	}

	/**
	 * Effect 7. Like drawDropIn, but the current bitmap enters with its bottom edge at the top of
	 * the canvas and moves down to the centered position.
	 */
	private boolean drawSlideInFromBottom(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		float x = 0;
		for (int i = 0; i < step; i++) {
			Bitmap bitmap = bitmaps[i];
			drawBitmapAt(canvas, bitmap, x, Float.MAX_VALUE);
			x = x + bitmap.getWidth() + letterSpacing;
		}

		Bitmap bitmap = bitmaps[step];
		float y = progress - bitmap.getHeight();
		float target = (canvas.getHeight() - bitmap.getHeight()) / 2;
		if (y > target)
			y = target;
		drawBitmapAt(canvas, bitmap, x, y);

		if (y == target) {
			step++;
			progress = 0;
			return (step < bitmaps.length);
		}

		return true;
	}

	/**
	 * Effect 22. The row's scale grows from 0.1 to 1 as progress goes from 0 to 0.9 of the width,
	 * pivoting on the middle of the right edge. The upward shift of (height / 2) * (1 - scale)
	 * shrinks to 0 at full size.
	 */
	private boolean drawZoomInCentered(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		// This local shadows the field scale, which is still read on the line above.
		float scale = progress / canvas.getWidth();
		scale += 0.1f;

		float dy = -(canvas.getHeight() / 2f) * (1 - scale);

		canvas.translate(0, dy);
		canvas.scale(scale, scale, canvas.getWidth(), canvas.getHeight() / 2);

		float x = 0;
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, x, (canvas.getHeight() - b.getHeight()) / 2, null);
			x = x + b.getWidth() + letterSpacing;
		}

		if (scale < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Effect 0. Draws frames left to right from -progress with indices increasing, so the strip
	 * moves left. A frame whose right edge falls below 0 has left, and currentIndex moves to the
	 * next frame.
	 */
	private void drawHorizontalCycle(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		final int frames = frameCount;
		final int width = canvas.getWidth();
		int frame = currentIndex;

		for (float position = -progress; position < width;) {
			final int nextFrame = wrapIndex(frame + 1);
			final Bitmap bitmap = fetchBitmap(frame, nextFrame);
			final float advance = frame < 0 || frame >= frames ? width : drawColumn(canvas, bitmap, position, true);

			if (advance <= 0)
				break;

			position += advance;

			if (position < 0) {
				progress -= advance;
				advanceIndex(frame, nextFrame);
			}

			frame = nextFrame;
		}
	}

	/**
	 * Effect 4. Placed bitmaps are drawn left to right, vertically centered. The current one's
	 * left edge starts at the canvas width and moves left until it meets x.
	 */
	private boolean drawSlideIn(Canvas canvas, long delta) {
		progress += computeSpeedStep(delta) * scale;

		float x = 0;
		for (int i = 0; i < step; i++) {
			Bitmap bitmap = bitmaps[i];
			drawBitmapAt(canvas, bitmap, x, Float.MAX_VALUE);
			x = x + bitmap.getWidth() + letterSpacing;
		}

		Bitmap bitmap = bitmaps[step];
		float y = canvas.getWidth() - progress;
		if (y < x)
			y = x;
		drawBitmapAt(canvas, bitmap, y, Float.MAX_VALUE);

		if (y == x) {
			step++;
			progress = 0;
			return (step < bitmaps.length);
		}

		return true;
	}

	/**
	 * Applies a new AnimationText and canvas size and restarts the animation from index 0.
	 */
	public void configure(AnimationText data, int width, int height, float scale) {
		Log.d("AnimationTextRenderer", "refresh: width: " + width + ", height: " + height + ", scale: " + scale);

		this.scale = scale;
		effectType = data.getEffectType();

		// The first speed constant maps to level 1, so it falls in the fractional range of
		// computeSpeedStep.
		speedLevel = data.getEffectSpeed().ordinal() + 1;
		colorfulStyle = data.isColorfulStyle();
		colorfulType = data.getColorfulType();
		letterSpacing = (int) (data.getLetterSpacing() * scale);
		// Holds are counted in milliseconds, so the data's hold time is multiplied by 1000.
		holdTime = data.getHoldTime() * 1000;

		Typeface tf = FontManager.getInstance(getContext()).getTypeface(data.getFontName());

		if (tf == null)
			tf = Typeface.DEFAULT;

		// Horizontal scrolls 0 and 1 share mode 0, vertical scrolls 2 and 3 share mode 1, effect 5
		// has mode 3, and every other effect uses mode 2.
		int mode = 0;
		switch (effectType) {
		case 0:
		case 1:
			mode = 0;
			break;
		case 2:
		case 3:
			mode = 1;
			break;

		case 5:
			mode = 3;
			break;

		default:
			mode = 2;
			break;
		}

		// Colorful style renders white text, so the MULTIPLY gradient shows its own colors
		// unchanged. The provider gets the unscaled spacing together with scale. invalidateAll's
		// return becomes frameCount.
		frameCount = provider.setMode(mode).setText(data.getContent()).setTypeface(tf).setTextSize(data.getFontSize())
				.setColor(data.isColorfulStyle() ? Color.WHITE : data.getTextColor()).setFakeBold(data.isBold()).setItalic(data.isItalic())
				.setUnderline(data.isUnderline()).setSpacing(data.getLetterSpacing()).setStroke(data.isHollow()).setSize(width, height)
				.setScale(scale).invalidateAll();

		// Preload the first frame before rendering
		provider.preload(0);

		// Resets every counter and empties the cache, so no state from the previous text or effect
		// survives. bitmaps set to null makes drawFrame reload lazily.
		currentIndex = 0;
		pauseState = 0;
		step = 0;
		progress = 0;
		holdElapsed = 0;
		gradientPhase = 0;
		bitmapCache.clear();
		bitmaps = null;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// delta is the time since the previous draw. Values over three seconds or negative become
		// 0, which covers the first draw, where lastFrameTime is still 0, so the animation never
		// jumps ahead.
		long time = SystemClock.elapsedRealtime();
		long delta = time - lastFrameTime;
		if (delta > 3000 || delta < 0) {
			delta = 0;
		}

		lastFrameTime = time;
		int saveCount;

		if (colorfulStyle) {
			// The offscreen layer keeps the gradient's multiply confined to this frame's text,
			// leaving what lies beneath the view alone.
			saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
		} else {
			saveCount = canvas.getSaveCount();
		}
		drawFrame(canvas, delta);

		if (colorfulStyle) {
			drawGradientBackground(canvas, delta);
		}
		// Restores to the count taken before drawing, which composites the colorful layer onto the
		// view.
		canvas.restoreToCount(saveCount);
		// Requesting another draw on every frame keeps the animation running continuously.
		invalidate();

	}

}
