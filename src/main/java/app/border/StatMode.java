/*
 * Two counting rules, by count or by time span, each carrying the string code returned by getCode.
 */
package app.border;

/**
 * 统计规则
 */
public enum StatMode {
    /**
     * 按次数统计
     */
    COUNT("byCount"),
    /**
     * 按时间段统计
     */
    TIME("byTime");

    String code;

    StatMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
