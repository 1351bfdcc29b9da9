/*
 * Shows a clock by hosting a ClockRenderer child that is given this widget's Clock model. Getters
 * read straight from the model. Most setters write the model and then invalidate the renderer so
 * it redraws. The renderer receives its parent area on attach, and each onUpdate call refreshes
 * its time zone and week-first flag.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.view.widget.renderer.ClockRenderer;

/**
 * 时钟控件
 * AM/PM颜色(Color)、显示AM/PM(boolean)、时间颜色(Color)、日期颜色(Color)、
 * 周颜色(Color)、
 * 字体大小(Int)、时间格式、日期格式、
 * 时钟类型、时钟刻度
 */
public class ClockWidget extends Widget<Clock> {

    /**
     * Null until init creates it, so setters, pauseContent and onUpdate all need init to have run
     * first.
     */
    private ClockRenderer renderer;

    public ClockWidget(Context context) {
        super(context);
    }

    public ClockWidget(Context context, Clock model) {
        super(context, model);
    }

    public ClockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        renderer = new ClockRenderer(context);
        // The renderer is given this widget's model; setters below change only that model before
        // invalidating the renderer.
        renderer.setModel(getModel());
        addView(renderer);
    }

	@Override
	public void pauseContent()
	{
		// Disables the renderer's animation; nothing in this class turns it back on.
		renderer.setDisableAnimation(true);
	}

	/**
	 * 获取上下午标志颜色
	 */
	public int getAmPmColor() {
		// Getters pass model values through unchanged, without touching the renderer.
		return model.getAmpmColor();
	}

	/**
	 * 获取时钟类型
	 */
	public Clock.ClockType getClockType() {
		return model.getClockType();
	}

	/**
	 * 获取日期颜色
	 */
	public int getDateColor() {
		return model.getDateColor();
	}

	/**
	 * 获取日期格式
	 */
	public int getDateFormat() {
		return model.getDateFormat();
	}

	/**
	 * 获取固定文本内容
	 */
	public String getFixedText()
	{
		return model.getFixedText();
	}

	/**
	 * 获取固定文本颜色
	 */
	public int getFixedTextColor()
	{
		return model.getFixedTextColor();
	}
 
	/**
	 * 获取字体大小
	 */
	public int getFontSize() {
		return model.getFontSize();
	}
	
	/**
	 * 获取农历文本颜色
	 */
	public int getLunarColor()
	{
		return model.getLunarColor();
	}

	
	/**
	 * 获取间隔
	 */
	public int getSpace()
	{
		return model.getSpace();
	}
	/**
	 * 获取时间颜色
	 */
	public int getTimeColor() {
		return model.getTimeColor();
	}

	/**
	 * 获取时间格式
	 */
	public int getTimeFormat() {
		return model.getTimeFormat();
	}

	/**
	 * 获取时区ID
	 */
	public int getTimeZoneId() {
		return model.getTimeZoneId();
	}

	/**
	 * 获取星期颜色
	 */
	public int getWeekColor() {
		return model.getWeekColor();
	}

	/**
	 * 获取星期格式
	 */
	public int getWeekFormat() {
		return model.getWeekFormat();
	}

	@Override
	public void onUpdate(int phase, int duration, float alpha) {
		// Ignores phase, duration and alpha. Each update refreshes the time zone and re-sends the
		// week-first flag before invalidating.
		renderer.updateTimeZone();
		renderer.setPreShow(model.isWeekFront());
		renderer.invalidate();
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is expected to be an AreaView; any other parent makes this cast throw
        // ClassCastException.
        AreaView area = (AreaView) getParent();
        renderer.setArea(area);
    }


    //////////////////////////////////////// Set value method.

    /**
     * 设置上下午标志颜色
     */
    public void setAmPmColor(int color) {
        model.setAmpmColor(color);
        renderer.invalidate();
    }

    /**
     * 设置是否显示上下午标志
     */
    public void setAmPmEnable(boolean enable) {
        model.setAmpmVisible(enable);
        renderer.invalidate();
    }

    /**
     * 设置时钟类型
     */
    public void setClockType(Clock.ClockType type) {
        model.setClockType(type);
        renderer.invalidate();
    }

    /**
     * 设置日期颜色
     */
    public void setDateColor(int color) {
        model.setDateColor(color);
        renderer.invalidate();
    }

    /**
     * 设置日期格式
     */
    public void setDateFormat(int format) {
        model.setDateFormat(format);
        renderer.invalidate();
    }

	/**
	 * 设置是否显示日期
	 */
	public void setDateVisible(boolean visible) {
		model.setDateVisible(visible);
		renderer.invalidate();
	}
	
	 /**
     * 设置固定文本内容
     */
    public void setFixedText(String fixedText) {
        model.setFixedText(fixedText);
        renderer.invalidate();
    }
    
    /**
     * 设置固定文本颜色
     */
    public void setFixedTextColor(int color) {
        model.setFixedTextColor(color);
        renderer.invalidate();
    }

    /**
     * 设置是否显示固定文本
     */
	public void setFixedTextVisible(boolean visible) {
		model.setFixedTextVisible(visible);
		renderer.invalidate();
	}

    /**
     * 设置字体大小
     */
    public void setFontSize(int size) {
        model.setFontSize(size);
        renderer.invalidate();
    }

    /**
     * 设置农历颜色
     */
    public void setLunarColor(int color) {
        // Unlike most setters, this one does not invalidate the renderer, so the change appears on
        // the next redraw, such as the next onUpdate.
        model.setLunarColor(color);
    }

    /**
     * 设置是否显示农历
     */
    public void setLunarVisible(boolean visible) {
        // Also skips invalidation, so visibility changes wait for the next redraw.
        model.setLunarVisible(visible);
    }

    
    /**
     * 设置表盘刻度是否显示数字
     */
    public void setShowNumber(boolean show)
	{
		model.setShowNumber(show);
		// Keeps the hour scale type in step with the flag: 3 when numbers are shown, 0 otherwise.
		if (show)
		{
			model.setHourScaleType(3);
		}else{
			model.setHourScaleType(0);
		}
		renderer.invalidate();
	}

    /**
	 * 设置日期,时间,星期一行显示
	 */
	public void setShowSingleLine(boolean visible) {
		model.setShowSingleLine(visible);
		renderer.invalidate();
	}

    /**
	 * 设置间隔
	 */
    public void setSpace(int space) {
        model.setSpace(space);
        renderer.invalidate();
    }

    /**
     * 设置是否24小时
     */
    public void setTime24(boolean is24) {
        model.setTime24(is24);
        renderer.invalidate();
    }

    /**
     * 设置时间颜色
     */
    public void setTimeColor(int color) {
        model.setTimeColor(color);
        renderer.invalidate();
    }

    /**
     * 设置时间格式
     */
    public void setTimeFormat(int format) {
        model.setTimeFormat(format);
        renderer.invalidate();
    }

	/**
	 * 设置是否显示时间
	 */
	public void setTimeVisible(boolean visible) {
		// No invalidation here either; the renderer picks up the new visibility on its next draw.
		model.setTimeVisible(visible);
	}

    /**
     * 设置星期颜色
     */
    public void setWeekColor(int color) {
        model.setWeekColor(color);
        renderer.invalidate();
    }

    /**
     * 设置星期格式
     */
    public void setWeekFormat(int format) {
        model.setWeekFormat(format);
        renderer.invalidate();
    }

    /**
     * 设置星期是否前置显示
     */
    public void setWeekFront(boolean enable) {
        model.setWeekFront(enable);
        // The flag is pushed to the renderer directly as well as stored in the model, the same way
        // onUpdate does.
        renderer.setPreShow(enable);
        renderer.invalidate();
    }

    /**
     * 设置是否显示星期
     */
    public void setWeekVisible(boolean visible) {
        // Writes the week visibility to the model, then redraws right away.
        model.setWeekVisible(visible);
        renderer.invalidate();
    }
}
