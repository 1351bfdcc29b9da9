/*
 * Draws the area's extended animated background through a neon renderer, or a plain black fill
 * when there is no model or it is disabled. The owner sets the model and content size first and
 * then calls renderContent. That call passes them, with the screen context's scale, color level
 * and gray level, to the renderer. onDraw then draws the renderer and requests another frame to
 * keep the animation running.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import cn.fenvinor.singlecolor.model.effect.ExtBackground;

import cn.fenvinor.singlecolor.view.IScreenContext;

import app.animation.SimpleColorNeonBackgroundRenderer;

@SuppressLint("ViewConstructor")
public class AnimationWordBackgroundView extends View {

  private IScreenContext renderConfig;
  private Paint paint = new Paint();
  private Rect bounds = new Rect();
  private int width;
  private int height;
  private SimpleColorNeonBackgroundRenderer renderer;
  private ExtBackground background;

  public AnimationWordBackgroundView(Context context, @NonNull IScreenContext renderConfig) {
    super(context);
    this.renderConfig = renderConfig;
    renderer = new SimpleColorNeonBackgroundRenderer(context);
  }

  private void drawBlackBackground(Canvas canvas) {
    bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(bounds, paint);
  }

  /**
   * Matches by identity, so only the exact ExtBackground instance set here triggers a re-render.
   * AreaView relies on a false result to try its other children.
   */
  public boolean updateIfModel(Object model) {
    if (background == model) {
      renderContent();
      return true;
    }

    return false;
  }

  public void renderContent() {
    float scale = renderConfig.getScale();
    int colorLevel = renderConfig.getColorLevel();
    int grayLevel = renderConfig.getGrayLevel();

    // When disabled, the renderer is released instead of configured, and onDraw shows black.
    if (background != null && background.enableBackground) {
      renderer.setBackground(background, width, height, scale, colorLevel, grayLevel);
    } else {
      renderer.release();
    }

    invalidate();
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (background == null || !background.enableBackground) {
      drawBlackBackground(canvas);
      return;
    }

    renderer.draw(canvas);
    // Requesting another draw from inside onDraw keeps frames coming while the background is
    // enabled; the disabled path returns early and ends the loop.
    invalidate();
  }

  public ExtBackground getModel() {
    return background;
  }

  public void setModel(ExtBackground background) {
    this.background = background;
  }
}
