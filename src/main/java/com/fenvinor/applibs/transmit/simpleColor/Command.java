/*
 * Maps each protocol command to its integer code and back, with UNKNOWN (code 0xFF) as the result
 * for any code that has no constant.
 */
package com.fenvinor.applibs.transmit.simpleColor;

public enum Command {

    UNKNOWN(0xFF),
    SET_HARDWARE_PARAMETER(1),
    FILE_START(2),
    FILE_DATA(3),
    FILE_END(4),
    FIND_DEVICES(5),
    GET_HARDWARE_PARAMETER(6),
    SET_GUID(7),
    SET_CARD_NAME(8),
    GET_SCREEN_PARAMETER(9),
    SET_TIME_SWITCH(0xE),
    SCREEN_TEST(0xF),
    SET_IP_ADDRESS(0x10),
    SET_LISTEN_PORT(0x11),
    CLEAR_DATA(0x12),
    SET_SCREEN_PARAMETER(0x13),
    SET_TIME(0x14),
    SET_LUMINANCE(0x15),
    REBOOT(0x16),
    CHANGE_PROGRAM_INDEX(0x17),
    INIT_SEND_REAL_FILE(0x18),
    SEND_REAL_FILE(0x19),
    END_SEND_REAL_FILE(0x1A),
    GET_PARAMETERS(0x1B),
    SEND_SMART_SETTING(0x1D),
    SEND_SMART_HEAD(0x1E),
    SEND_SMART_DATA(0x1F),
    COUNTING_TIMING(0x24);

    /**
     * Scans every constant in declaration order and returns the first whose code equals the
     * argument; since all codes are distinct, that match is unique. For example, 0x16 yields
     * REBOOT, while 0x0A matches nothing and falls through to UNKNOWN.
     */
    public static Command mapIntToValue(final int result) {
        for (Command value : Command.values()) {
            if (result == value.getIntValue()) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * Numeric code sent for this command; set only by the constructor.
     */
    private int mIntValue;

    private Command(final int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
