package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Image;

/**
 * Area showing a sequence of pictures, one Image widget per picture, played in order.
 */
public class ImageArea extends Area<Image> {

    public ImageArea() {
    }

    @Override
    protected Image createChild(String tag) {
        return "Image".equals(tag) ? new Image() : null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Image;
    }
}
