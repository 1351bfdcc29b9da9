/*
 * Pairs each outcome code with a string resource so the app can show it. mapIntToValue turns a
 * stored code back into a constant, and getMessage resolves that constant's text for a Context.
 */
package com.fenvinor.applibs.entity.enumeration;

import android.content.Context;

import com.fenvinor.applibs.R;

/**
 * Outcome of one exchange with a card, as seen by the app (socket, time-out, reply, file...).
 */
public enum TransmitState {
    SUCCESS(0, R.string.sc_ts_success),
    /**
     * UNKNOWN also serves as the fallback of mapIntToValue.
     */
    UNKNOWN(1, R.string.error_UNKNOWN),
    SOCKET_ERROR(2, R.string.sc_ts_socket_error),
    PROTOCOL_ERROR(3, R.string.sc_ts_protocol_error),
    REPLY_ERROR(4, R.string.sc_ts_reply_error),
    TIME_OUT(5, R.string.sc_ts_timeout),
    CALL_OVER_LIMIT(6, R.string.sc_ts_overTryTimes),
    FileNotFound(7, R.string.sc_ts_fileNotFound),
    FileLengthExceedMax(8, R.string.sc_ts_FILE_SIZE_FILL),
    ReadFileError(9, R.string.readFileFail),
    WriteFileError(10, R.string.writefileFail),
    FileDataCheckError(11, R.string.sc_ts_CHECKSUM_ERROR),
    FirmwareNotSupport(12, R.string.sc_ts_firmware_not_support),
    FirmwareVersionNotMatch(13, R.string.sc_ts_firmware_not_match),
    GetLocalIpFailed(14, R.string.sc_ts_local_ip_failed),
    StartHttpServerError(15, R.string.sc_ts_http_server_error),
    RebootLostConnect(16, R.string.sc_ts_reboot_lost_connect),
    PasswordNotSet(17, R.string.passwordDontSet),
    WifiApPswSimple(18, R.string.wifi_ap_psw_is_simple),
    /**
     * Codes run from 0 to 19 without gaps. mapIntToValue compares the value field rather than the
     * ordinal, so reordering the constants keeps each code unchanged.
     */
    DeviceLocked(19, R.string.erro_devices_has_lock);

    private final int value;
    private final int messageId;

    TransmitState(int value, int messageId) {
        this.value = value;
        this.messageId = messageId;
    }

    public int getIntValue() {
        return value;
    }

    public String getMessage(Context context) {
        // The text is resolved through the given Context at call time; the enum itself holds only
        // resource ids.
        return context.getString(messageId);
    }

    public static TransmitState mapIntToValue(int value) {
        // For example, 5 gives TIME_OUT, and 20 or -1 gives UNKNOWN.
        for (TransmitState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
