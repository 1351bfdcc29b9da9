/*
 * Playback speed multipliers from one fifth to five times, picked by declaration position, with
 * normal speed as the default.
 */
package app.border;

public enum PlaySpeed {
    SPEED_1_5(0.2f, "1/5"),
    SPEED_1_4(0.25f, "1/4"),
    SPEED_1_3(0.33f, "1/3"),
    SPEED_1_2(0.5f, "1/2"),
    SPEED_1(1.0f, "1"),
    SPEED_2(2.0f, "2"),
    SPEED_3(3.0f, "3"),
    SPEED_4(4.0f, "4"),
    SPEED_5(5.0f, "5");

    float ratio;

    PlaySpeed(float ratio, String text) {
        this.ratio = ratio;
    }

    /**
     * Index 4 maps to SPEED_1, so fromIndex(4) and any out-of-range index both yield ratio 1.0.
     */
    public static PlaySpeed fromIndex(int index) {
        for (PlaySpeed spd : values()) {
            if (spd.ordinal() == index) {
                return spd;
            }
        }
        return SPEED_1;
    }

    public float getRatio() {
        return ratio;
    }
}
