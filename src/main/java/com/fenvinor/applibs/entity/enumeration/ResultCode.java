package com.fenvinor.applibs.entity.enumeration;

/**
 * Message codes (by ordinal, in Message.what) of single-colour card jobs.
 */
public enum ResultCode {
    Success,
    UnknownError,
    SimpleColorSendProgram,
    SwitchSetError,
    TIMESWITCH_GETERROR
}
