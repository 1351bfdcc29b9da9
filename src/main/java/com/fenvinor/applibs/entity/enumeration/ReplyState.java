/*
 * Maps the state code of a card reply to a named constant by a linear search over all values.
 */
package com.fenvinor.applibs.entity.enumeration;

/**
 * State byte of a single-colour card reply (byte 21 of the reply frame).
 */
public enum ReplyState {
    SUCCESS(0x00),
    /**
     * UNKNOWN has its own code and is also the fallback of mapIntToValue, so a reply of 0x01 and
     * an unmatched code both come back as UNKNOWN.
     */
    UNKNOWN(0x01),
    INVALID_REPLY(0x02),
    MISSING_HARDWARE_PARAMETER(0x03),
    UNSUPPORTED_COMMAND(0x04),
    SYSTEM_BUSY(0x05),
    HEADER_LENGTH_ERROR(0x06),
    IDENTIFIER_ERROR(0x07),
    SERIAL_NUMBER_ERROR(0x08),
    MISSING_SCREEN_PARAMETER(0x09),
    INVALID_MESSAGE(0x0A),
    SCREEN_SIZE_FILL(0x0B),
    CHECKSUM_ERROR(0x0C),
    PASSWORD_EXPIRATION(0x0D),
    No_RETURN(0x0E),
    FILE_SIZE_FILL(0x0F),
    MODULE_TYPE_FILL(0x10),
    GET_PROGRAM_ADD_FILL(0x11),
    DELETE_PROGRAM_SIG_FILL(0x12),
    PROGRAM_TYPE_FILL(0x13),
    PROGRAM_COUNT_FILL(0x14),
    PROGRAM_NONE_FILL(0x15),
    UPGRADING_FIRMWARE(0x16),
    UPGRADE_FIRMWARE_FINISH(0x17),
    PASSWORD_SIMPLE(0x18),
    DEVICE_KEY_ERROR(0x19),
    DEVICE_KEY_TOO_SHORT(0x1A),
    NO_DEVICE_KEY(0x1B),
    HOST_COMPUTER_LOW(0x1C),
    MACHINE_CODE_ERROR(0x1D),
    MACHINE_CODE_TOO_SHORT(0x1E),
    PROGRAM_NOT_SUPPORT_READ_BACK(0x1F);

    private final int value;

    ReplyState(int value) {
        this.value = value;
    }

    /**
     * Returns the code itself, which mapIntToValue turns back into the same constant.
     */
    public int getIntValue() {
        return value;
    }

    /**
     * A value no state carries maps to UNKNOWN.
     */
    public static ReplyState mapIntToValue(int value) {
        // Scans all 32 constants, 0x00 through 0x1F. For example, 0x0C gives CHECKSUM_ERROR and
        // 0x40 gives UNKNOWN.
        for (ReplyState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
