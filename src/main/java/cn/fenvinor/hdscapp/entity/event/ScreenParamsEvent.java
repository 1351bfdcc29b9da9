package cn.fenvinor.hdscapp.entity.event;

/**
 * The screen parameters set on a card's settings page, posted sticky for the editor to apply.
 */
public class ScreenParamsEvent {
    public int width;
    public int height;
    public int colorLevel;
    public int grayLevel;
    public boolean isDoubleScreen;
}
