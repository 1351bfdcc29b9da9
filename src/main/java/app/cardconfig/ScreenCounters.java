/*
 * Mutable holder for three ints (priority, channel id and scale) with plain getters and setters,
 * no validation, and all values starting at 0.
 */
package app.cardconfig;

public class ScreenCounters {
    private int priority;
    private int channelId;
    private int scale;

    public int getScale() {
        return scale;
    }

    public int getPriority() {
        return priority;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
