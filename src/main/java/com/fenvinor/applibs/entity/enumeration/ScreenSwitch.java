/*
 * Two-state screen power switch, either ON or OFF.
 */
package com.fenvinor.applibs.entity.enumeration;

public enum ScreenSwitch {
    ON,
    OFF
}
