package cn.fenvinor.singlecolor.model;

import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;

/**
 * A rectangle of a program, in screen pixels, holding widgets of one kind. Its border is drawn
 * inside the rectangle, so the content is the rectangle less the border on each side.
 */
public class Area<W extends Widget> extends Node<W> {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean isUnifiedAnimEffect;
    public Border border = new Border();
    public Background background = new Background();
    public ExtBackground extBackground;

    public Area() {
    }

    /**
     * Copies the rectangle and the effects, not the widgets. Border and background are copied as
     * new objects, so the copy can switch them off without touching this area; the extended
     * background is shared.
     */
    public void copyTo(Area area) {
        area.x = x;
        area.y = y;
        area.width = width;
        area.height = height;
        area.isUnifiedAnimEffect = isUnifiedAnimEffect;
        area.border = new Border();
        area.border.enable = border.enable;
        area.border.size = border.size;
        area.border.length = border.length;
        area.border.effects = border.effects;
        area.border.speed = border.speed;
        area.border.path = border.path;
        area.border.image = border.image;
        area.background = new Background();
        area.background.enable = background.enable;
        area.background.effects = background.effects;
        area.background.speed = background.speed;
        area.background.image = background.image;
        area.background.imageCount = background.imageCount;
        area.background.imageColor = background.imageColor;
        area.extBackground = extBackground;
    }

    public int getBorderSize() {
        return border != null && border.enable ? border.size : 0;
    }

    public int getContentHeight() {
        return height - getBorderSize() * 2;
    }

    public int getContentWidth() {
        return width - getBorderSize() * 2;
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Widget;
    }
}
