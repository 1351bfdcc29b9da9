/*
 * Colour modes, each with a lowercase key. fromIndex picks by declaration position and returns
 * MOTLEY for any index outside 0 to 2.
 */
package app.border;

public enum ColorScheme {
    MOTLEY("motley"),
    TRICOLOR("tricolor"),
    PURITY("purity");

    String name;

    ColorScheme(String name) {
        this.name = name;
    }

    public static ColorScheme fromIndex(int index) {
        for (ColorScheme clr : values()) {
            if (clr.ordinal() == index) {
                return clr;
            }
        }
        return MOTLEY;
    }

    public String getName() {
        return name;
    }
}
