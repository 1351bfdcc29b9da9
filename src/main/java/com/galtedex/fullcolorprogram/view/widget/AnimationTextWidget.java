/*
 * Shows an AnimationText model through two child renderers, each sized to match the widget: a neon
 * background renderer and a text renderer added after it. layoutRenderers reads the usable size
 * and scale from the parent area and configures both renderers; it runs on attach and on every
 * size change. Only the neon renderer is released on detach.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.view.widget.renderer.AnimationTextRenderer;
import com.galtedex.fullcolorprogram.view.widget.renderer.NeonBackgroundRenderer;

public class AnimationTextWidget extends Widget<AnimationText> {

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    public AnimationText animationText;
    private NeonBackgroundRenderer neonRenderer;
    private AnimationTextRenderer textRenderer;

    public AnimationTextWidget(Context context) {
        super(context);
    }

    public AnimationTextWidget(Context context, AnimationText animationText) {
        super(context, animationText);
        this.animationText = animationText;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Add renderers as children, store references for layoutRenderers()
        neonRenderer = new NeonBackgroundRenderer(context);
        // A width and height of -1 mean MATCH_PARENT, so the renderer fills the widget.
        addView(neonRenderer, -1, -1);

        textRenderer = new AnimationTextRenderer(context);
        addView(textRenderer, -1, -1);
    }

    /**
     * Collect rendering params from the parent AreaView and config both renderers.
     * Available dimensions = AreaView size - borders.
     */
    public void layoutRenderers() {
        AreaView areaView = (AreaView) getParent();
        // Fallback values used when the widget has no parent: 100x100 at scale 1.
        int areaWidth = 100, areaHeight = 100;
        float scale = 1.0f;

        if (areaView != null) {
            Area area = areaView.getModel();
            // The border is removed from both sides. Example: a 200x100 area with a 4-pixel border
            // gives 192x92.
            int border = area.isBorderEnable() ? area.getBorderSize() : 0;

            areaWidth = area.getWidth() - 2 * border;
            areaHeight = area.getHeight() - 2 * border;
            scale = areaView.getScale();
        }

        neonRenderer.updateFromAnimationText(animationText, areaWidth, areaHeight, scale);
        textRenderer.configure(animationText, areaWidth, areaHeight, scale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        layoutRenderers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        neonRenderer.release();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRenderers();
    }

    @Override
    public AnimationText getModel() {
        return animationText;
    }

    /**
     * Does nothing; the renderers keep their state when the area switches to another widget.
     */
    @Override
    public void pauseContent() {
    }
}
