package com.fenvinor.applibs.entity.enumeration;

/**
 * Screen rotation a full-colour card reports as ScreenR: 0..3 quarter turns.
 */
public enum ScreenRotate {
    kZero_RT,
    k90_RT,
    k180_RT,
    k270_RT;

    /**
     * A value outside 0..3 counts as no rotation.
     */
    public static ScreenRotate mapInt(int value) {
        ScreenRotate[] values = values();
        return value >= 0 && value < values.length ? values[value] : kZero_RT;
    }
}
