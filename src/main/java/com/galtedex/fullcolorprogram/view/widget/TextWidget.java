/*
 * Renders a Text model inside an area in one of two ways. In the paged path, RichTextRenderer
 * counts pages and draws them into pageBitmap. HScale then enlarges each page into scaledBitmap,
 * the inherited bitmap field is pointed at it, and onEffectShown steps frameIndex through the
 * pages. In the scroll path, used for single-line text or the MOVE_UP_CONTINUOUSLY in-effect, the
 * inner SingLineTextView builds a DynamicLayout on a background task, and two chained animators
 * slide it across pageBitmap on every frame. Both paths share pageBitmap, scaledBitmap, spannable,
 * typeface and the dazzle layer; each setter writes the model first, then either reruns the layout
 * task and animations or redraws the pages.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.DynamicLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.view.widget.renderer.NeonBackgroundRenderer;
import com.fenvinor.applibs.entity.ScreenSize;

import app.animtext.DateFormats;
import app.animtext.RichTextRenderer;
import app.border.Alignment;
import app.border.ContinuousScrollEffect;
import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;
import app.card.FontManager;
import app.dazzle.DazzleEffect;
import app.util.SpannableEffects;

public class TextWidget extends EffectView<Text> 
{
	/**
	 * Scroll-path view: each animator tick sets progress, onDraw turns progress into an offset,
	 * draws the layout into pageBitmap through bitmapCanvas, enlarges it and stretches the result
	 * over the whole view.
	 */
	public class SingLineTextView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener
	{
		// 用于绘制Layout的Canvas
		Canvas bitmapCanvas = new Canvas();
		
		// 用户动画的Layout
		DynamicLayout layout;
		
		// 绘图区域
		Rect drawRect = new Rect();
		
		// 当前进度（0-1）
		private float progress = 0;
		
		/**
		 * Latest background layout run, kept so a newer request can cancel one that is still
		 * running.
		 */
		private LayoutTask layoutTask;
		
		// 能否绘制
		private boolean canDraw = true;
		
		/**
		 * Cleared synchronously when a layout task is executed and set again in onPostExecute, so
		 * onDraw and startAnimations wait for the new layout.
		 */
		private boolean layoutReady = false;
		
		/**
		 * Both animate from 1 to 0, linearly, with the same duration; each one's end starts the
		 * other, so the scroll repeats without a gap.
		 */
		ValueAnimator forwardAnimator, backwardAnimator;
		
		/**
		 * True from a cancel until the next start; onAnimationEnd checks it so that cancelled runs
		 * do not chain into the other animator.
		 */
		private boolean animationIdle = true;
		
		/**
		 * Set by stopAnimations and cleared by startAnimations; while it is set, onDraw draws
		 * nothing.
		 */
		private boolean paused = false;

		// 冒头冒尾的偏移，即进度偏差
		// 即当冒头进入视场时，从最左侧（或者最上侧）开始绘制，而不是从bitmap之外的地方开始绘制
		float headTailOffset = 0;
		
		// 经过校正的，当前实际的偏移
		float offset = 0;

		/**
		 * 私有的，用于发布文本的任务
		 */
		private class LayoutTask extends AsyncTask<Object, Void, DynamicLayout> 
		{
			/**
			 * Parameters arrive by position from startLayoutTask: text, typeface, page width and
			 * height, whether lines are limited, the line count, a boolean at index 6 and the
			 * head-tail flag at index 7. Single-line text goes through createFittedLayout and
			 * other text through createLayout. The result is also stored in the outer layout
			 * field.
			 */
			@Override
			protected DynamicLayout doInBackground(Object... params)
			{
				Spannable text = (Spannable) params[0];
				Typeface typeface = (Typeface) params[1];
				int width = (Integer)params[2];
				int height = (Integer)params[3];
				boolean limitLines = (Boolean)params[4];
				int lineCount = (Integer)params[5];
				boolean headTail = (Boolean)params[7];
				
				if (model.isSingleLine()) {
					layout = layoutBuilder.createFittedLayout(text, typeface, width, height, limitLines, lineCount, true, headTail);
				}
				else {
					layout = layoutBuilder.createLayout(text, typeface, width, height, limitLines, lineCount, true);
				}
				return layout;
			}
			
			/**
			 * Runs on the main thread. Animations start only if the bitmaps exist and the view has
			 * both a parent and a grandparent, because startAnimations casts the grandparent to
			 * AreaView.
			 */
			@Override
			protected void onPostExecute(DynamicLayout result)
			{
				super.onPostExecute(result);
				layoutReady = true;
				if (pageBitmap == null || getParent() == null || getParent().getParent() == null)
					return;
				startAnimations();
			}
			
			@Override
			protected void onPreExecute()
			{
				layoutReady = false;
				super.onPreExecute();
			}
		}

		/**
		 * Both animators use this view as update and lifecycle listener; onAnimationEnd tells them
		 * apart only by identity to pick the next one.
		 */
		public SingLineTextView(Context context)
		{
			super(context);
			forwardAnimator = ValueAnimator.ofFloat(1, 0);
			forwardAnimator.addUpdateListener(this);
			forwardAnimator.addListener(this);
			forwardAnimator.setInterpolator(new LinearInterpolator());
			
			backwardAnimator = ValueAnimator.ofFloat(1, 0);
			backwardAnimator.addUpdateListener(this);
			backwardAnimator.setInterpolator(new LinearInterpolator());
			backwardAnimator.addListener(this);
		}

		/**
		 * Draws the current frame into pageBitmap and returns scaledBitmap filled with its
		 * enlargement, or null. The width of scaledBitmap must match what prepareBitmaps gives it:
		 * page width times scale, capped at six times. For a 64-pixel page, scale 3 needs 192 and
		 * scale 8 needs 384. Any other width means the buffer was sized for a different page or
		 * scale, so the frame is skipped.
		 */
		@SuppressLint("DrawAllocation")
		private Bitmap renderFrame(int scale)
		{
			bitmapCanvas.save();
			bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			
			// 如果是单行，且方向为从右往左，则修改绘制位置
			if (model.isSingleLine() && model.getTextEffectType() == ContinuousScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL) {
				// Turns the animator's 1-to-0 value into 0-to-1, so the text enters from the left
				// and leaves to the right.
				progress = 1 - progress;
			}
			
			int w = pageBitmap.getWidth(), h = pageBitmap.getHeight();
			if (model.isSingleLine()) {
				drawHorizontal(w, h);
			}
			else {
				drawVertical(w, h);
			}
			
			bitmapCanvas.restore();
			
			// 根据scale绘图，且这里不能覆盖原始的bitmap
			
			drawRect.set(0, 0, pageBitmap.getWidth() * scale, pageBitmap.getHeight() * scale);
			try {
				if (scale <= 6 && pageBitmap.getWidth() * scale != scaledBitmap.getWidth())
					return null;

				if (scale > 6 && (pageBitmap.getWidth() * 6) != scaledBitmap.getWidth())
					return null;
				return HScale.scaleBitmapInto(pageBitmap, scale, drawRect, 0, scaledBitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}			
		}

		/**
		 * Maps progress to a vertical translation: at 1 the layout's top sits at the page's bottom
		 * edge, and at 0 its bottom sits at the top edge. For a 100-pixel layout on a 32-pixel
		 * page, progress 1, 0.5 and 0 give offsets 32, -34 and -100 before headTailOffset is
		 * subtracted. With head-tail on, extra copies are stacked one layout height apart to fill
		 * empty space above or below.
		 */
		private void drawVertical(int width, int height)
		{
			// 减去多余出来的部分，使得开始和结束均在视场外
			offset = progress * (layout.getHeight() + height) - layout.getHeight();
			
			// 校正偏差
			offset -= headTailOffset;
			
			// 绘制主体部分
			bitmapCanvas.save();
			bitmapCanvas.translate(0, offset);
			layout.draw(bitmapCanvas);
			bitmapCanvas.restore();
			
			// 冒头掉尾的实现方法：绘制额外的Page
			if (model.isHeadTail() == true) {
				// 底部的绘制
				float bottom = layout.getHeight() + offset;
				float gap = height - bottom;
				if (bottom < height) {
					// Enough copies to cover the gap below, plus one. At offset -90 with a 100
					// layout on a 32 page, bottom is 10 and gap is 22, so ceil(0.22)+1 = 2 copies
					// are drawn at 10 and 110.
					int count = (int) Math.ceil(gap / layout.getHeight()) + 1;
					for (int i = 1; i <= count; i++) {
						bitmapCanvas.save();
						bitmapCanvas.translate(0, offset + layout.getHeight() * i);
						layout.draw(bitmapCanvas);
						bitmapCanvas.restore();
					}
				}
				
				// 顶部绘制
				if (offset > 0) {
					// Copies stacked upward while the main layout has not reached the top edge
					// yet; offset 20 with a 100 layout gives round(0.2)+1 = 1 copy at -80.
					int count = Math.round(offset / layout.getHeight()) + 1;
					for (int i = 1; i <= count; i++) {
						bitmapCanvas.save();
						bitmapCanvas.translate(0, offset - layout.getHeight() * i);
						layout.draw(bitmapCanvas);
						bitmapCanvas.restore();
					}
				}
			}
		}

		/**
		 * Horizontal counterpart: at progress 1 the layout sits just right of the page and at 0
		 * just left of it. A 200-wide layout on a 64-wide page gives offset 64 at progress 1 and
		 * -200 at 0. The vertical position follows the model's vertical alignment plus the centre
		 * correction.
		 */
		private void drawHorizontal(int width, int height)
		{
			offset = progress * (layout.getWidth() + width) - layout.getWidth();

			int offsetY;
			int maxHeight = Math.max(layout.getHeight(), height);

			// maxHeight equals height only when the layout fits, and then alignment places it
			// inside the page. Otherwise alignment shifts the taller layout up by part or all of
			// the overflow: a 40-high layout on a 32-high page moves up 4 when centred and 8 when
			// bottom-aligned.
			if (maxHeight <= height) {
				// 计算偏差
				if (model.getVerticalAlignStyle() == Alignment.ALIGN_CENTER)
					offsetY = (maxHeight - layout.getHeight()) / 2;
				else if (model.getVerticalAlignStyle() == Alignment.ALIGN_BOTTOM)
					offsetY = maxHeight - layout.getHeight();
				else
					offsetY = 0;
			}
			else {
				if (model.getVerticalAlignStyle() == Alignment.ALIGN_CENTER)
					offsetY = - (maxHeight - height) / 2;
				else if (model.getVerticalAlignStyle() == Alignment.ALIGN_BOTTOM)
					offsetY = - (maxHeight - height);
				else
					offsetY = 0;
			}
			offsetY += getCenterCorrection();

			// 校正
			if (model.getTextEffectType() == ContinuousScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL) {
				// Left-moving text shifts back by the carried-over remainder and every other type
				// shifts forward, matching the two remainder formulas in onAnimationEnd.
				offset -= headTailOffset;
			}
			else {
				offset += headTailOffset;
			}

			bitmapCanvas.save();
			bitmapCanvas.translate(offset, offsetY);
			layout.draw(bitmapCanvas);
			bitmapCanvas.restore();

			// 冒头掉尾之类的效果
			if (model.isHeadTail() == true) {
				// 右边的绘制
				float right = layout.getWidth() + offset;
				float gap = width - right;
				if (right < width) {
					// Same tiling as drawVertical along the width: copies to the right until the
					// gap is covered, plus one.
					int count = (int) Math.ceil(gap / layout.getWidth()) + 1;
					for (int i = 1; i <= count; i++) {
						bitmapCanvas.save();
						bitmapCanvas.translate(offset + layout.getWidth() * i, offsetY);
						layout.draw(bitmapCanvas);
						bitmapCanvas.restore();
					}
				}

				// 左边的绘制
				if (offset > 0) {
					int count = Math.round(offset / layout.getWidth()) + 1;
					for (int i = 1; i <= count; i++) {
						bitmapCanvas.save();
						bitmapCanvas.translate(offset - layout.getWidth() * i, offsetY);
						layout.draw(bitmapCanvas);
						bitmapCanvas.restore();
					}
				}
			}
		}
		
		/**
		 * Rebuilds the scrolling layout on a background task. Missing bitmaps are created first,
		 * because the page size becomes the layout's width and height. Null or empty text is
		 * normalised to an empty SpannableString and no task is started, so onDraw keeps returning
		 * early. A task that is still running is cancelled before the new one starts, and a line
		 * count of -1 means no line limit.
		 */
		public void startLayoutTask() 
		{
			// 发布单个文本的任务
			if (pageBitmap == null || scaledBitmap == null) {
				prepareBitmaps();
			}
			
			if (spannable == null || spannable.toString().equals("")) {
				spannable = new SpannableString("");
				return;
			}
			
			if (layoutTask != null && layoutTask.getStatus() == AsyncTask.Status.RUNNING) {
				layoutTask.cancel(true);
			}
			
			layoutTask = new LayoutTask();
			layoutTask.execute(spannable, typeface, 
					pageBitmap.getWidth(), pageBitmap.getHeight(), 
					model.getLineCount() == -1 ? false : true, model.getLineCount(), Boolean.TRUE, model.isHeadTail());
		}
		
		/**
		 * Restarts the scroll from the beginning: it clears paused, the pause latch and the
		 * head-tail carry, then cancels running animators, which marks them idle so their end
		 * callbacks do not chain. If this is called right after startLayoutTask, layoutReady is
		 * already false, so it returns at the check below and the real start comes from
		 * LayoutTask.onPostExecute.
		 */
		public void startAnimations() 
		{
			// 重新开始动画
			paused = false;
			started = false;
			headTailOffset = 0;
			
			if (forwardAnimator != null && forwardAnimator.isRunning()) {
				forwardAnimator.cancel();
			}
			
			if (backwardAnimator != null && backwardAnimator.isRunning()) {
				backwardAnimator.cancel();
			}
			
			AreaView dad = (AreaView) getParent().getParent();
			Area areaModel = dad.getModel();
			
			if (areaModel == null || layout == null || !layoutReady) {
				return;
			}
			
			float v;
			if (model.isSingleLine()) {
				// Duration grows with the distance travelled: page plus layout extent, times the
				// speed ratio, times 33 ms. A 64-wide page and a 200-wide layout at ratio 1 give
				// 264 × 33 = 8712 ms per run.
				v = (pageBitmap.getWidth() + layout.getWidth()) * model.getEffectSpeed().getRatio();
			}
			else {
				v = (pageBitmap.getHeight() + layout.getHeight()) * model.getEffectSpeed().getRatio();
			}
			
			long duration = (long) (double) v * 33L;
			forwardAnimator.setDuration(duration);
			backwardAnimator.setDuration(duration);
			
			// 先播放正向动画
			forwardAnimator.start();
		}

		/**
		 * Blocks onDraw and cancels both animators. Only startAnimations clears paused, and it
		 * restarts the scroll from progress 1.
		 */
		public void stopAnimations() 
		{
			paused = true;
			if (forwardAnimator != null) {
				forwardAnimator.cancel();
			}			
			if (backwardAnimator != null) {
				backwardAnimator.cancel();
			}
		}
		
		/**
		 * Cancelling here also passes through onAnimationCancel, so no further run is chained once
		 * the view leaves the window.
		 */
		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
			if (forwardAnimator != null) {
				forwardAnimator.cancel();
			}
			if (backwardAnimator != null) {
				backwardAnimator.cancel();
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation)
		{
			// 取消后onAnimationEnd仍会被回调，借此跳过续播
			animationIdle = true;
		}

		/**
		 * Chains the next run, then computes the head-tail carry. The other animator is started
		 * first because its first frame is drawn in a later onDraw, after headTailOffset has been
		 * set below.
		 */
		@Override
		public void onAnimationEnd(Animator animation)
		{
			if (animationIdle)
				return;
			
			if (animation == forwardAnimator) {
				backwardAnimator.start();
			}
			
			if (animation == backwardAnimator) {
				forwardAnimator.start();
			}
			
			// 如果为冒头掉尾，则需要计算偏差
			if (model.isHeadTail())
			{
				int groupCount = 0;
				if (model.isSingleLine()) {
					if (model.getTextEffectType() == ContinuousScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL) {
						// For left-moving text the carry is (page width minus last offset) modulo
						// the layout width, so the next run starts where the trailing copy stood.
						// With a 64-wide page, a 200-wide layout and a last offset of -200,
						// floor(264/200)=1 and the carry is 64. The next run then starts at 64−64
						// = 0, where that copy was.
						groupCount = (int)Math.floor((pageBitmap.getWidth() - offset) * 1.0 / layout.getWidth());
						headTailOffset =  pageBitmap.getWidth() - offset - groupCount * layout.getWidth();
					}
					else {
						// Other single-line types carry the floor remainder of the last offset
						// itself, which drawHorizontal adds back.
						groupCount = (int)Math.floor((offset) * 1.0 / layout.getWidth());
						headTailOffset = offset - groupCount * layout.getWidth();
					}
				}
				else {
					// Vertical scrolling uses the same remainder as left-moving text, measured
					// against the page height.
					groupCount = (int)Math.floor((pageBitmap.getHeight() - offset) * 1.0 / layout.getHeight());
					headTailOffset = pageBitmap.getHeight() - offset - groupCount * layout.getHeight();
				}
			}
			else {
				// Without head-tail, every run starts from the plain entry position.
				headTailOffset = 0;
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animator animation)
		{
			animationIdle = false;
		}
		
		/**
		 * Stores the animated value and schedules a redraw; renderFrame reads it in the next
		 * onDraw.
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			progress = (Float)(animation.getAnimatedValue());
			invalidate();
		}

		/**
		 * Draws only when the content area has a positive size, the text is not empty, a layout is
		 * ready and the view is not paused. The program scale, raised to at least 1, sets the
		 * enlargement, and the frame is drawn between the dazzle layer's beginLayer and draw.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			if (!canDraw || "".equals(spannable.toString()) || !layoutReady || paused)
				return;

			AreaView dad = (AreaView) SingLineTextView.this.getParent().getParent();
			Area areaModel = dad.getModel();
			Program pm = (Program)areaModel.getParent();
			
			int scale = (int) pm.getScale();
			if (scale < 1)
				scale = 1;
			
			dazzlingRenderer.beginLayer(canvas);
			Bitmap sb = renderFrame(scale);
			if (sb != null) 
			{
				drawRect.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(sb, null, drawRect, paint);
			}
			dazzlingRenderer.draw(canvas);
		}

		/**
		 * A size change makes the layout stale, so animations stop and the layout task reruns,
		 * which restarts them when it completes. canDraw is the area size minus the border on each
		 * side: a 64×32 area with a 2-pixel border leaves 60×28.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			
			stopAnimations();

			startLayoutTask();
			
			AreaView dad = (AreaView) SingLineTextView.this.getParent().getParent();
			Area areaModel = dad.getModel();
			Program pm = (Program)areaModel.getParent();
			pm.getScale();
			int borderWidth = (areaModel.isBorderEnable() ? areaModel.getBorderSize() : 0);
			int contentWidth = areaModel.getWidth() - 2 * borderWidth;
			int contentHeight = areaModel.getHeight() - 2 * borderWidth;
			canDraw = contentWidth > 0 && contentHeight > 0;
		}
		
		/**
		 * bitmapCanvas draws into the bitmap given here; prepareBitmaps passes pageBitmap.
		 */
		public void setCanvasBmp(Bitmap bitmap)
		{
			bitmapCanvas.setBitmap(bitmap);
		}
		
	    public void setLimitScale(float newScale) {};
	}
	
	// 缓存，当前的TextWidget所处于的帧下标（因为TextWidget自己维护动画帧）
	private int frameIndex = 0;

	/**
	 * 文本框架的渲染器
	 */
	RichTextRenderer layoutBuilder;
	
	// 专属的绘图画布，有别于绘制背景的画布
	Bitmap pageBitmap;
	/**
	 * Enlarged copy of pageBitmap at the program scale, capped at six times; on the paged path it
	 * becomes the inherited bitmap that is shown.
	 */
	Bitmap scaledBitmap;
	
	// 多行文本的总帧数
	private int frameCount = 0;
	
	// 当前字体
	Typeface typeface;
	
	// 单行视图是否已被暂停
	private boolean started; 
	
	private SingLineTextView singLineView;
	
	FontManager fontManager;
	
	private NeonBackgroundRenderer neonRenderer;
	
	private DazzleEffect dazzlingRenderer;
	
	/**
	 * Text being shown; it may be recoloured for dazzling, and startLayoutTask may replace it with
	 * an empty SpannableString.
	 */
	private Spannable spannable;

	public TextWidget(Context context)
	{
		super(context);
	}

	public TextWidget(Context context, Text text)
	{
		super(context, text);
	}

	public TextWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected boolean canStartNext()
	{
		return true;
	}
	
	/**
	 * Replaces both bitmaps to match the current area size and program scale. It returns false,
	 * leaving both null, when the area minus borders has no positive width or height. This view's
	 * parent must be an AreaView whose model's parent is a Program.
	 */
	private boolean prepareBitmaps()
	{
		// 先释放现有Bitmap
		recycleBitmaps();

		AreaView dad = (AreaView) this.getParent();
		Area areaModel = dad.getModel();
		Program pm = (Program)areaModel.getParent();
		int scale = (int) pm.getScale();
		
		if (scale < 1)
			scale = 1;

		int borderWidth = (areaModel.isBorderEnable() ? areaModel.getBorderSize() : 0);
		int contentWidth = areaModel.getWidth() - 2 * borderWidth;
		int contentHeight = areaModel.getHeight() - 2 * borderWidth;

		Rect rect = new Rect(0, 0, 0, 0);

		if (contentWidth > 0 && contentHeight > 0) {
			float fittedScale = DateFormats.fitScale(contentWidth, contentHeight, scale);

			// The page size is the content size times fittedScale, rounded to the nearest pixel.
			rect.right = (int) (contentWidth * fittedScale + 0.5f);
			rect.bottom = (int) (contentHeight * fittedScale + 0.5f);

			// If fittedScale makes the bitmap larger in area than the content, it falls back to the
			// content size. For 100x20 content and fittedScale 1.2: 120x24 = 2880 > 2000, so 100x20 is
			// used.
			if (rect.width() * rect.height() > contentWidth * contentHeight) {
				rect.right = contentWidth;
				rect.bottom = contentHeight;
			}

			pageBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
			
			Rect scaleRect = new Rect(0, 0, pageBitmap.getWidth() * scale, pageBitmap.getHeight() * scale);
			
			// Above scale 6 the scaled buffer is capped at six times the page: a 64×32 page at
			// scale 8 gets 384×192 rather than 512×256. The width check in renderFrame uses the
			// same cap.
			if (scale > 6) {
				int safeWidth = scaleRect.right / scale;
				int safeHeight = scaleRect.bottom / scale;
				scaleRect.right = safeWidth * 6;
				scaleRect.bottom = safeHeight * 6;
			}

			scaledBitmap = Bitmap.createBitmap(scaleRect.width(), scaleRect.height(), Bitmap.Config.ARGB_4444);

			singLineView.setCanvasBmp(pageBitmap);

			singLineView.setLimitScale(1f * (areaModel.getWidth() - 2 * borderWidth) / rect.width());
			
			return true;
		}
		
		return false;
	}

	/**
	 * 绘制指定帧
	 */
	private void drawFrame(int newFrame)
	{
		// Needs both bitmaps to exist. It clears them, draws page newFrame into pageBitmap for the
		// content size, alignment and line limit, then enlarges it into scaledBitmap; scaling
		// errors are printed and leave scaledBitmap cleared.
		AreaView dad = (AreaView) this.getParent();
		Area areaModel = dad.getModel();
		Program pm = (Program)areaModel.getParent();
		
		int scale = (int) pm.getScale();
		if (scale < 1)
			scale = 1;

		// 清理Bitmap
		pageBitmap.eraseColor(Color.TRANSPARENT);
		scaledBitmap.eraseColor(Color.TRANSPARENT);

		// 文本
		ScreenSize contentSize = getContentSize();
		
		layoutBuilder.setOffsetY(getCenterCorrection());
		
		layoutBuilder.drawPage(newFrame, 
				spannable, 
				typeface, 
				contentSize.getWidth(), contentSize.getHeight(), 
				model.getVerticalAlignStyle().getValue(), 
				model.getLineCount() != -1, model.getLineCount(), 
				true, pageBitmap);

		Rect rect = new Rect(0, 0, pageBitmap.getWidth() * scale, pageBitmap.getHeight() * scale);
		try
		{
			HScale.scaleBitmapInto(pageBitmap, scale, rect, 0, scaledBitmap);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The scroll path covers single-line text and the MOVE_UP_CONTINUOUSLY in-effect; the latter
	 * scrolls multi-line text through drawVertical.
	 */
	private boolean usesSingleLineView() 
	{
		return model.isSingleLine() || 
				model.getInEffectType() == ExtendedTransitionEffect.MOVE_UP_CONTINUOUSLY;
	}
	
	/**
	 * Clears the inherited bitmap first, since it may point at scaledBitmap, which is recycled
	 * below.
	 */
	private void recycleBitmaps()
	{
		// 释放位图
		bitmap = null;
		if (pageBitmap != null && !pageBitmap.isRecycled()) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
	}
	
	/**
	 * Area size minus the border on each side; the page layout on the paged path is computed for
	 * this size.
	 */
	private ScreenSize getContentSize() 
	{
		AreaView dad = (AreaView) this.getParent();
		Area areaModel = dad.getModel();
		int borderWidth = (areaModel.isBorderEnable() ? areaModel.getBorderSize() : 0);
		int contentWidth = areaModel.getWidth() - 2 * borderWidth;
		int contentHeight = areaModel.getHeight() - 2 * borderWidth;
		return new ScreenSize(contentWidth, contentHeight);
	}
	
	/**
	 * Shows either the scroll view or the base area, not both. Showing the scroll view stops the
	 * base effect, and hiding it cancels the scroll animations.
	 */
	private void setEffectViewShow(boolean show) 
	{
		if (show == true) {
			singLineView.setVisibility(VISIBLE);
			setAreaVisible(false);
			stop();
		}
		else {
			singLineView.setVisibility(GONE);
			setAreaVisible(true);
			
			singLineView.stopAnimations();
		}
	}

	/**
	 * On the paged path, each step of the base effect moves to the next page and wraps around:
	 * with 3 pages, frameIndex runs 0, 1, 2, 0. With frameCount 0 the modulo throws, the empty
	 * catch absorbs it and bitmap stays null.
	 */
	@Override
	public void onEffectShown()
	{
		super.onEffectShown();
		if (usesSingleLineView()) {
			return;
		}
		
		if (!isRunning())
			return;
		
		try 
		{
			if (pageBitmap != null) 
			{
				bitmap = null;
				frameIndex = (frameIndex + 1) % frameCount;
				this.drawFrame(frameIndex);
				if (scaledBitmap != null) {
					bitmap = scaledBitmap;
				}
			}
		} catch(Exception e)
		{
			
		}
	}

	/**
	 * Opens the dazzle layer before the base class draws; afterDraw closes it.
	 */
	@Override
	protected void beforeDraw(Canvas canvas)
	{
		dazzlingRenderer.beginLayer(canvas);
	}

	/**
	 * 刷新屏幕
	 */
	public void refreshLayout()
	{
		// Does nothing until prepareBitmaps has created both bitmaps.
		if (pageBitmap == null || scaledBitmap == null)
			return;
		
		pageBitmap.eraseColor(Color.TRANSPARENT);
		scaledBitmap.eraseColor(Color.TRANSPARENT);

		ScreenSize contentSize = getContentSize();

		layoutBuilder.setOffsetY(getCenterCorrection());
		
		// Recounts pages for the current text, font, content size, alignment and line limit, then
		// shows page 0.
		frameCount = layoutBuilder.countPages(spannable, 
				typeface, 
				contentSize.getWidth(), contentSize.getHeight(),
				model.getVerticalAlignStyle().getValue(), 
				model.getLineCount() != -1,
				model.getLineCount(), true);
		
		// 绘制第一个
		frameIndex = 0;
		drawFrame(0);
		
		bitmap = scaledBitmap;
	}

	@Override
	protected void init(Context context, AttributeSet attrs)
	{
		// The neon background is added as the first child, so the scroll view added later is drawn
		// above it.
		addView(neonRenderer = new NeonBackgroundRenderer(context), -1, -1);
		
		dazzlingRenderer = new DazzleEffect();
		
		// 调用父类的初始化
		super.init(context, attrs);
		
		layoutBuilder = new RichTextRenderer();
		layoutBuilder.setBackgroundColor(Color.TRANSPARENT);
		layoutBuilder.setOffsetY(getCenterCorrection());

		// 引用字体
		fontManager = FontManager.getInstance(getContext());
		typeface = fontManager.getTypeface(getFontFamily());

		spannable = model.getSpannable();
		// With dazzling on, the text is passed to SpannableEffects.applyColor with white; onUpdate
		// repeats this after reloading the spannable.
		if (model.isEnableDazzling() && spannable != null) {
			SpannableEffects.applyColor(spannable, Color.WHITE);
		}

		// Added after super.init; its initial visibility below follows the same rule as
		// usesSingleLineView.
		addView(singLineView = new SingLineTextView(context), new FrameLayout.LayoutParams(-1, -1));
		
		if (model.isSingleLine()) {
			setEffectViewShow(true);
		}
		else {
			setEffectViewShow(model.getInEffectType() == ExtendedTransitionEffect.MOVE_UP_CONTINUOUSLY);
		}
	}

	@Override
	public void pauseContent()
	{
		if (usesSingleLineView()) {
			// started is set here and cleared when the animations restart, so repeated pause calls
			// on the scroll path do nothing until then.
			if (singLineView != null && !started) 
			{
				// TODO 能否真正暂停
				started = true;
				singLineView.stopAnimations();
			}
		}
		else {
			super.pauseContent();
		}
	}

	/**
	 * Vertical correction from the model, added to the text's y position on both paths.
	 */
	public int getCenterCorrection()
	{
		return model.getCenterCorrection();
	}

	public String getFontFamily()
	{
		return model.getFontFamily();
	}

	public int getLineCount()
	{
		return model.getLineCount();
	}

	public Spannable getSpannable()
	{
		return model.getSpannable();
	}

	public int getTextBackgroundColor()
	{
		return model.getBackgroundColor();
	}

	public ContinuousScrollEffect getTextEffectType()
	{
		return model.getTextEffectType();
	}

	public Alignment getVerticalAlignStyle()
	{
		return model.getVerticalAlignStyle();
	}

	/**
	 * Reloads text and font from the model, goes back to the first page, rebuilds whichever path
	 * applies, then refreshes the neon and dazzle renderers with the new size and scale.
	 */
	@Override
	public void onUpdate(int contentW, int contentH, float scale)
	{
		spannable = model.getSpannable();
		if (model.isEnableDazzling() && spannable != null) {
			SpannableEffects.applyColor(spannable, Color.WHITE);
		}
		
		typeface = fontManager.getTypeface(model.getFontFamily());
		
		frameIndex = 0;
		
		if (usesSingleLineView()) {
			setEffectViewShow(true);
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else {
			setEffectViewShow(false);
			refreshLayout();
			restart();
		}
		
		neonRenderer.updateFromText(model, contentW, contentH, scale);
		dazzlingRenderer.configure(getContext(), model.isEnableDazzling(), model.getDazzling());
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		AreaView dad = (AreaView) this.getParent();
		// Without an AreaView parent, the neon renderer is set up for a 100×100 area at scale 1.
		int contentWidth = 100, contentHeight = 100;
		float scale = 1;
		
		if (dad != null) {
			Area areaModel = dad.getModel();
			int borderWidth = (areaModel.isBorderEnable() ? areaModel.getBorderSize() : 0);
			contentWidth = areaModel.getWidth() - 2 * borderWidth;
			contentHeight = areaModel.getHeight() - 2 * borderWidth;
			scale = dad.getScale();
		}

		neonRenderer.updateFromText(model, contentWidth, contentHeight, scale);
		dazzlingRenderer.configure(getContext(), model.isEnableDazzling(), model.getDazzling());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The bitmaps are recreated later by onSizeChanged or startLayoutTask.
		recycleBitmaps();
		neonRenderer.release();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (prepareBitmaps() == false)
			return;
		
		if (spannable == null)
			return;
		
		// The scroll path is rebuilt by SingLineTextView's own onSizeChanged, so only paged text
		// is redrawn here.
		if (!usesSingleLineView()) {
			refreshLayout();
		}
	}

	public void setCenterCorrection(int offsetY)
	{
		model.setCenterCorrection(offsetY);
		
		// For multi-line text with the MOVE_UP_CONTINUOUSLY in-effect neither branch runs, and
		// only the model changes.
		if (model.isSingleLine()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else if (!usesSingleLineView()) {
			refreshLayout();
		}
	}

	@Override
	public void setEffectEnable(boolean value)
	{
		model.setEffectEnable(value);
		
		// Read before the effect types are reset below, so a widget that was scrolling switches to
		// the paged view and redraws, while a paged one restarts its base effect. Enabling does
		// nothing beyond storing the value.
		boolean usesOwnEffect = usesSingleLineView();
		
		if (value == false) {
			model.setInEffectType(ExtendedTransitionEffect.DISPLAY);
			model.setOutEffectType(TransitionEffect.CLEAN_NOW);
			if (usesOwnEffect) {
				setEffectViewShow(false);
				refreshLayout();
			}
			else {
				restart();
			}
		}
	}

	@Override
	public void setEffectSpeed(PlaySpeed effectSpeed)
	{
		// Scroll duration depends on the speed ratio, so the animations restart with the new value
		// while the existing layout is kept.
		if (usesSingleLineView()) {
			model.setEffectSpeed(effectSpeed);
			singLineView.startAnimations();
		}
		else {
			super.setEffectSpeed(effectSpeed);
		}
	}

	public void setFontFamily(String fontFamily)
	{
		model.setFontFamily(fontFamily);
		typeface = fontManager.getTypeface(fontFamily);
		if (usesSingleLineView()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else {
			refreshLayout();
		}
	}

	@Override
	public void setInEffectType(ExtendedTransitionEffect inEffect)
	{
		model.setInEffectType(inEffect);
		
		if (usesSingleLineView()) {
			setEffectViewShow(true);
			singLineView.startLayoutTask();
			singLineView.startAnimations();
			return;
		}
		else {
			setEffectViewShow(false);
			restart();
		}
	}

	/**
	 * 设置逐行播放时是否需要冒头掉尾效果
	 */
	public void setIsHeadTail(boolean value)
	{
		// Head-tail affects only the scroll path; paged text stays as drawn.
		model.setHeadTail(value);
		
		if (usesSingleLineView()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
	}

	public void setLineCount(int lineCount)
	{
		model.setLineCount(lineCount);
		
		if (usesSingleLineView()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else {
			refreshLayout();
		}
	}

	@Override
	public void setOutEffectType(TransitionEffect outEffect)
	{
		model.setOutEffectType(outEffect);
		
		// Out-effects are ignored on the scroll path.
		if (usesSingleLineView())
			return;
		
		restart();
	}

	/**
	 * 是否为单行播放
	 */
	public void setSingleLine(boolean singleLine)
	{
		model.setSingleLine(singleLine);
		
		if (usesSingleLineView()) {
			setEffectViewShow(true);
			singLineView.startLayoutTask();
			singLineView.startAnimations();
			return;
		}
		
		setEffectViewShow(false);
		refreshLayout();
		restart();
	}

	public void setSpannable(Spannable spannable)
	{
		// Keeps the widget's copy and the model's copy in step, and starts again from the first
		// page.
		this.spannable = spannable;
		model.setSpannable(spannable);
		frameIndex = 0;
		
		if (usesSingleLineView()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else {
			refreshLayout();
		}
	}

	public void setTextBackgroundColor(int color)
	{
		// The colour applies to pages drawn from now on; refreshLayout draws nothing while the
		// bitmaps are missing.
		layoutBuilder.setBackgroundColor(color);
		model.setBackgroundColor(color);
		refreshLayout();
	}

	/**
	 * 设置连续移动效果的类型
	 */
	public void setTextEffectType(ContinuousScrollEffect type)
	{
		// Triggers no redraw: renderFrame and drawHorizontal read the type on every frame, and
		// onAnimationEnd at the end of each run.
		model.setTextEffectType(type);
	}
	
	public void setVerticalAlignStyle(Alignment verticalAlignStyle)
	{
		model.setVerticalAlignStyle(verticalAlignStyle);
		
		if (usesSingleLineView()) {
			singLineView.startLayoutTask();
			singLineView.startAnimations();
		}
		else {
			refreshLayout();
		}
	}
	
	@Override
	protected void afterDraw(Canvas canvas)
	{
		dazzlingRenderer.draw(canvas);
	}
}
