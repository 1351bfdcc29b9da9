/*
 * Draws a border image around a node view and its children, tiling a scaled bitmap along the four
 * edges and animating it with a rotate, static or twinkle effect. The border's image and raw width
 * come from a loader, chosen by colour scheme and a numeric index. The image is scaled into a
 * repeating shader whenever the size or border settings change, and the speed setting becomes a
 * per-frame shift or a blink delay. A thread started on attach posts redraws at a rate that
 * depends on the effect. Each dispatchDraw moves the offset forward and paints the edges under the
 * children.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.BorderNode;

import app.border.BorderEffect;
import app.border.ColorScheme;

import app.animtext.BorderLoader;

import java.util.List;
import java.util.Map;

/**
 * 边框基础类
 */
public abstract class BorderLayout<T extends BorderNode> extends NodeView<T> {
	/**
	 * Raw, unscaled stroke width, taken from the loaded entry's "height" value; it stays 0 until a
	 * border loads.
	 */
	private int borderWidth = 0;
	/**
	 * For ROTATE this is the shader's x shift, growing by rotateStep on every frame. For TWINKLE
	 * it flips between 0 and 1. Layout and effect changes reset it to 0.
	 */
	int offset = 0;
	/**
	 * Pixels the ROTATE pattern moves on each redraw, already multiplied by getScale().
	 */
	private int rotateStep;
	/**
	 * Milliseconds the loop sleeps between TWINKLE toggles; it stays 500 until a TWINKLE speed is
	 * applied.
	 */
	private int twinkleDelay = 500;
	private Matrix shaderMatrix = new Matrix();
	private Paint borderPaint = new Paint();
	private BitmapShader borderShader;
	private Bitmap borderImage;
	private BorderLoader resources;
	/**
	 * Volatile so the animation loop sees detach or replacement and stops.
	 */
	private volatile Thread animationThread;
	/**
	 * When true, the loop keeps running but posts no redraws.
	 */
	private boolean paused;
	protected abstract float getScale();
	public BorderLayout(Context context) {
		super(context);
		initBorder(context, null);
	}

	public BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBorder(context, attrs);
	}

	public BorderLayout(Context context, T model) {
		super(context, model);
		initBorder(context, null);
	}

	/**
	 * Worked example at speed 10 and scale 1: the frame period is 1*2.5*33 = 82.5 ms, and
	 * 6400/82.5/25 ≈ 3.10, which rounds to a rotateStep of 3. TWINKLE at speed 10 gives a
	 * twinkleDelay of 82 ms, and at speed 1 it gives 825 ms.
	 */
	private void updateAnimationParams() {
		// 帧间隔由速度换算：(11 - 速度) * 2.5 * 33 毫秒
		if (model.getBorderEffect() == BorderEffect.ROTATE) {
			int speed = 11 - model.getBorderSpeed();
			double v = 6400.0 / (speed * 2.5 * 33.0) / 25.0;
			double scale = getScale();
			rotateStep = (int) (v * scale + .5);
		} else if (model.getBorderEffect() == BorderEffect.TWINKLE) {
			twinkleDelay = (int) ((11 - model.getBorderSpeed()) * 2.5 * 33.0);
		}

	}

	/**
	 * Shrinks the image to a sixth of its size times the scale. For example, a 120x60 image at
	 * scale 1.5 becomes 30x15. The result becomes a repeating shader, and the stroke is set to
	 * borderWidth*scale. If either scaled side rounds to 0 or below, the method returns without
	 * refreshing the animation parameters.
	 */
	private void updateBorderShader() {
		Bitmap shaderBitmap;
		float scaleRate = getScale();

		if (model.isBorderEnable() && borderImage != null) {
			int bitmapWidth = 0;
			int bitmapHeight = 0;
			try {
				bitmapWidth = borderImage.getWidth();
				bitmapWidth = (int) (bitmapWidth * scaleRate / 6.0f + .5);
			} catch (Exception e) {
				e.printStackTrace();
				updateAnimationParams();
				return;
			}
			try {
				bitmapHeight = borderImage.getHeight();
				bitmapHeight = (int) (bitmapHeight * scaleRate / 6.0f + .5);
			} catch (Exception e) {
				e.printStackTrace();
				updateAnimationParams();
				return;
			}

			if (bitmapWidth <= 0 || bitmapHeight <= 0)
				return;
			try {
				shaderBitmap = Bitmap.createScaledBitmap(borderImage, bitmapWidth, bitmapHeight, true);
				// createScaledBitmap can hand back the source bitmap when the size is unchanged.
				// In that case a copy is made so the shader holds its own bitmap rather than the
				// loaded one.
				if (borderImage == shaderBitmap)
					shaderBitmap = borderImage.copy(borderImage.getConfig(), false);

				borderShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				borderPaint.setShader(borderShader);
				borderPaint.setStrokeWidth(borderWidth * scaleRate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updateAnimationParams();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Each edge line is drawn half a stroke inward, so the whole stroke falls inside the view.
		final float strokeWidth = borderPaint.getStrokeWidth();

		if (model.isBorderEnable() && borderShader != null) {
			switch (model.getBorderEffect()) {
				case ROTATE:
					offset += rotateStep;
					// Wraps the shift once it reaches width*1000, so the int never grows without
					// limit.
					if (offset >= getWidth() * 1000) offset = 0;
					break;
				case STATIC:
					break;
				case TWINKLE:
					offset = Math.abs(offset - 1);
					break;
			}

			canvas.save();
			// Moves the origin to the centre. After each 90° turn, the same top-edge line then
			// falls on the next side. Odd passes swap width and height, because that side spans
			// the other dimension.
			canvas.translate(getWidth() / 2f, getHeight() / 2f);

			// 依次绘制四条边，每条边绘制后旋转90度
			for (int i = 0; i < 4; i++) {
				switch (model.getBorderEffect()) {
					case ROTATE:
						if (i == 0 || i == 2) {
							// Moving the shader by -height/2 lines up the tile's origin with the
							// top edge in the centred frame, and offset slides the pattern along
							// it.
							shaderMatrix.setTranslate(offset, -getHeight() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getWidth() / 2f, (-getHeight() + strokeWidth) / 2, getWidth() / 2f, (-getHeight() + strokeWidth) / 2, borderPaint);
						} else {
							shaderMatrix.setTranslate(offset, -getWidth() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getHeight() / 2f, (-getWidth() + strokeWidth) / 2, getHeight() / 2f, (-getWidth() + strokeWidth) / 2, borderPaint);
						}
						break;
					case STATIC:
						if (i == 0 || i == 2) {
							shaderMatrix.setTranslate(0, -getHeight() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getWidth() / 2f, (-getHeight() + strokeWidth) / 2, getWidth() / 2f, (-getHeight() + strokeWidth) / 2, borderPaint);
						} else {
							shaderMatrix.setTranslate(0, -getWidth() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getHeight() / 2f, (-getWidth() + strokeWidth) / 2, getHeight() / 2f, (-getWidth() + strokeWidth) / 2, borderPaint);
						}
						break;
					case TWINKLE:
						// Edges are painted only when offset is 1, so the border shows on every
						// other redraw.
						if (offset == 1) {
							if (i == 0 || i == 2) {
								shaderMatrix.setTranslate(0, -getHeight() / 2f);
								borderShader.setLocalMatrix(shaderMatrix);
								canvas.drawLine(-getWidth() / 2f, (-getHeight() + strokeWidth) / 2, getWidth() / 2f, (-getHeight() + strokeWidth) / 2, borderPaint);
							} else {
								shaderMatrix.setTranslate(0, -getWidth() / 2f);
								borderShader.setLocalMatrix(shaderMatrix);
								canvas.drawLine(-getHeight() / 2f, (-getWidth() + strokeWidth) / 2, getHeight() / 2f, (-getWidth() + strokeWidth) / 2, borderPaint);
							}
						}
						break;
				}

				canvas.rotate(90);
			}
			canvas.restore();
		}
		// The border is painted before the children, so children draw over it.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		offset = 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the shader and rotateStep with the current scale.
		updateBorderShader();
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Each attach starts a new loop thread, which ends once detach clears it or a newer loop replaces it.
		animationThread = new Thread(animationTask);
		animationThread.start();
	}
	public BorderEffect getBorderEffect() {
		return model.getBorderEffect();
	}

	public Bitmap getBorderImage() {
		return borderImage;
	}

	/**
	 * 获取边框线的宽度，经过缩放。
	 *
	 * @return 边框线的宽度
	 */
	public int getBorderSize() {
		if (model.isBorderEnable()) {
			// Rounds the scaled width; for example, 5 * 1.5 = 7.5 becomes 8.
			return (int) (borderWidth * getScale() + .5);
		} else {
			return 0;
		}
	}

	public int getBorderSpeed() {
		return model.getBorderSpeed();
	}

	public ColorScheme getBorderType() {
		return model.getBorderType();
	}

	public String getBorderValue() {
		return model.getBorderValue();
	}

	/**
	 * 获取边框线的原始宽度，未经缩放。
	 *
	 * @return 边框线的原始宽度
	 */
	public int getOriginalBorderSize() {
		if (model.isBorderEnable()) {
			return borderWidth;
		} else {
			return 0;
		}
	}

	/**
	 * The loader must be fetched before loadBorderImage reads its lists, and the shader can only
	 * be built after an image is loaded. setWillNotDraw(false) lets the group's own draw pass run.
	 */
	protected void initBorder(Context context, AttributeSet attrs) {
		resources = BorderLoader.getInstance(context);
		loadBorderImage(model.getBorderType(), model.getBorderValue());
		updateBorderShader();
		this.setWillNotDraw(false);
	}

	public boolean isBorderEnabled() {
		return model.isBorderEnable();
	}

	/**
	 * query is a decimal index into the list for the given scheme. A null or empty query, a scheme
	 * with no list, or an index past the end leaves the current image unchanged. A non-numeric
	 * query throws NumberFormatException. On success, the entry's width is also written back to
	 * the model.
	 */
	protected void loadBorderImage(ColorScheme colorType, String query) {

		List<Map<String, Object>> borderList = null;
		if (query == null || query.equals("")) return;

		int index = Integer.parseInt(query);
		switch (colorType) {
			case PURITY:
				borderList = resources.pBorders;
				break;
			case MOTLEY:
				borderList = resources.mBorders;
				break;
			case TRICOLOR:
				borderList = resources.tBorders;
				break;
		}
		if (borderList == null || borderList.size() < index + 1) return;

		Map<String, Object> map = borderList.get(index);
		borderImage = (Bitmap) map.get("value");
		borderWidth = (Integer) map.get("height");
		model.setBorderSize(borderWidth);

	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Clears the field before interrupting, so the woken loop fails its thread check and ends.
		Thread t = animationThread;
		animationThread = null;
		if (t != null) t.interrupt();
	}
	// 依据边框效果定时刷新界面，直到离开窗口
	private Runnable animationTask = new Runnable() {
		@Override
		public void run() {
			while (Thread.currentThread() == animationThread) {
				try {
					if(!model.isBorderEnable())
					{
						// While the border is disabled, the loop only polls every 500 ms.
						Thread.sleep(500);
						continue;
					}
					// 40 ms gives 25 redraws a second, which matches the /25 used when rotateStep
					// is derived.
					if (model.getBorderEffect() == BorderEffect.ROTATE)
						Thread.sleep(40L);
					else if (model.getBorderEffect() == BorderEffect.TWINKLE)
						Thread.sleep(twinkleDelay);
					else
						Thread.sleep(500);
					// postInvalidate is used because this runs off the UI thread.
					if (!paused)
						postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag; the while condition then decides whether the
					// loop ends.
					Thread.currentThread().interrupt();
				}
			}
		}
	};

	public void setBorderEffect(BorderEffect effect) {
		model.setBorderEffect(effect);
		// Restarts ROTATE from its origin and TWINKLE from the hidden phase.
		offset = 0;
		updateAnimationParams();
		invalidate();
	}

	public void setBorderEnable(boolean visible) {
		model.setBorderEnable(visible);
		// Only enabling rebuilds the shader; the next redraw comes from the loop.
		if (visible) updateBorderShader();
		offset = 0;
	}

	public void setBorderSpeed(int speed) {
		model.setBorderSpeed(speed);
		updateAnimationParams();
	}

	public void setBorderType(ColorScheme type) {
		// No reload happens here; the next setBorderValue reads this type.
		model.setBorderType(type);
	}

	public void setBorderValue(String border) {
		model.setBorderValue(border);
		// The image is reloaded first so the shader is rebuilt from the new bitmap and width.
		loadBorderImage(model.getBorderType(), model.getBorderValue());
		updateBorderShader();
		invalidate();
	}
}
