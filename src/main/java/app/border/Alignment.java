/*
 * Maps a vertical alignment to an int code that equals its position, so fromIndex can compare
 * ordinals.
 */
package app.border;

public enum Alignment {
    ALIGN_TOP(0),
    ALIGN_CENTER(1),
    ALIGN_BOTTOM(2);

    int value;

    Alignment(int value) {
        this.value = value;
    }

    public static Alignment fromIndex(int index) {
        for (Alignment align : values()) {
            if (align.ordinal() == index) {
                return align;
            }
        }
        // Any index outside 0 to 2, negative included, returns ALIGN_TOP.
        return ALIGN_TOP;
    }

    public int getValue() {
        return value;
    }
}
