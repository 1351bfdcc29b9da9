package com.fenvinor.applibs.entity.enumeration;

/**
 * Polarity of one hardware signal of a single-colour screen: 0 low, 1 high.
 */
public enum DataProperty {
    LowPolarity,
    HighPolarity
}
