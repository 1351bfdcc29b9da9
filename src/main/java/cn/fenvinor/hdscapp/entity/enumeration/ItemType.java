package cn.fenvinor.hdscapp.entity.enumeration;

/**
 * The kinds of rows in the settings lists. Adapters use the ordinal as the view type.
 */
public enum ItemType {
    SECTION,
    FONT_AUTO,
    FONT_SIZE,
    TEXT_EFFECT,
    IMAGE_EFFECT,
    BORDER_EFFECT,
    CANCEL_BORDER,
    SINGLE_BORDER,
    DOUBLE_BORDER,
    THIRD_BORDER,
    BACKGROUND,
    COLOR_PICKER,
    CLOCK_CHOOSE,
    NUMBER_CHOOSE,
    PROGRAM_SWITCH,
    HARDWARE_SCAN_COMMON,
    HARDWARE_SCAN_LOCAL,
    HARDWARE_SCAN_USER
}
