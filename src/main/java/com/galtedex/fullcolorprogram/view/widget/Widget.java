/*
 * Base for widgets backed by a Node. Each constructor passes its arguments to NodeView and then
 * calls init once, giving subclasses a setup hook that runs before their own field initializers
 * and constructor bodies. Subclasses must implement pauseContent, and onUpdate does nothing by
 * default.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.Node;

public abstract class Widget<T extends Node> extends NodeView<T> {


    public Widget(Context context) {
        super(context);
        init(context, null);
    }

    public Widget(Context context, T node){
        super(context,node);
        init(context, null);
    }

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // to override
    }

    public void onUpdate(int areaWidth, int areaHeight, float scaleFactor) {

    }

    public abstract void pauseContent();



}
