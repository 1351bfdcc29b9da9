/*
 * A program area that holds one animated word widget. The setter clears the children before
 * adding, so at most one widget is kept. When loading, the tag "AnimationWord" makes a new widget
 * and any other tag makes none.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;

/**
 * Area showing an animated word; it holds one AnimationWord widget.
 */
public class AnimationWordArea extends Area<AnimationWord> {

    public AnimationWordArea() {
    }

    public AnimationWord getAnimationWord() {
        // Reads the first child, the slot the setter fills.
        return getChild(0);
    }

    /**
     * Replaces the widget of this area.
     */
    public void setAnimationWord(AnimationWord animationWord) {
        // Clearing first keeps the area to a single widget; passing null leaves it empty.
        removeAllChild();
        if (animationWord != null) {
            addChild(animationWord);
        }
    }

    @Override
    protected AnimationWord createChild(String tag) {
        return "AnimationWord".equals(tag) ? new AnimationWord() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof AnimationWord;
    }
}
