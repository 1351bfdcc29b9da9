package com.fenvinor.applibs.entity.enumeration;

/**
 * This enumeration stores the supported color type of cards.
 */
public enum CardType {
    /**
     * Simple color screen.
     */
    SIMPLE_COLOR,

    /**
     * Full color screen.
     */
    FULL_COLOR
}
