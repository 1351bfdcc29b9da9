package cn.fenvinor.hdscapp.entity.event;

/**
 * Posted when the widget menu's title bar is shown or closed.
 */
public class WidgetMenuToggleEvent {
    private final boolean widgetMenuShowFlag;

    public WidgetMenuToggleEvent(boolean widgetMenuShowFlag) {
        this.widgetMenuShowFlag = widgetMenuShowFlag;
    }

    public boolean isWidgetMenuShowFlag() {
        return widgetMenuShowFlag;
    }
}
