/*
 * Turns status values from two enums, reply states and transmit states, into display text taken
 * from Android string resources. Each method is a stateless static lookup that picks one resource
 * id per constant and resolves it through the caller's Context. A null value, or any constant
 * without its own case, falls back to the same generic unknown-error text. Some resources are
 * shared: the file-size message serves both a reply state and a transmit state.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

/**
 * Holds no fields, so the two methods need no setup and can be called in any order.
 */
public class ErrorMessageHelper {

    /**
     * 把错误码返回为国际化文字
     *
     * @param replyState ReplyState {@link ReplyState}
     * @return 国际化字符串
     */
    public static String getStateString(ReplyState replyState, Context context) {
        // Every branch below assigns this variable, so it is always set before the return.
        String errorAddress;
        // The null check must come before the switch, because switching on a null enum reference
        // throws a NullPointerException.
        if (replyState == null) {
            errorAddress = context.getString(R.string.error_UNKNOWN);
        } else {
            switch (replyState) {
                // This success text comes from a different resource than the success text in
                // getTransmitStateString, so the two can read differently.
                case SUCCESS:
                    errorAddress = context.getString(R.string.error_SUCCESS);
                    break;
                case UNKNOWN:
                    errorAddress = context.getString(R.string.error_UNKNOWN);
                    break;
                case INVALID_REPLY:
                    errorAddress = context.getString(R.string.error_INVALID_REPLY);
                    break;
                case MISSING_HARDWARE_PARAMETER:
                    errorAddress = context.getString(R.string.error_MISSING_HARDWARE_PARAMETER);
                    break;
                case UNSUPPORTED_COMMAND:
                    errorAddress = context.getString(R.string.error_UNSUPPORTED_COMMAND);
                    break;
                case SYSTEM_BUSY:
                    errorAddress = context.getString(R.string.error_SYSTEM_BUSY);
                    break;
                case HEADER_LENGTH_ERROR:
                    errorAddress = context.getString(R.string.error_HEADER_LENGTH_ERROR);
                    break;
                case IDENTIFIER_ERROR:
                    errorAddress = context.getString(R.string.error_IDENTIFIER_ERROR);
                    break;
                case SERIAL_NUMBER_ERROR:
                    errorAddress = context.getString(R.string.error_SERIAL_NUMBER_ERROR);
                    break;
                case MISSING_SCREEN_PARAMETER:
                    errorAddress = context.getString(R.string.error_MISSING_SCREEN_PARAMETER);
                    break;
                case INVALID_MESSAGE:
                    errorAddress = context.getString(R.string.error_INVALID_MESSAGE);
                    break;
                // From here the resources use the sc_ts_ names shared with the transmit-state
                // messages rather than the error_ names. FILE_SIZE_FILL resolves to the same
                // string as TransmitState.FileLengthExceedMax.
                case SCREEN_SIZE_FILL:
                    errorAddress = context.getString(R.string.sc_ts_SCREEN_SIZE_FILL);
                    break;
                case CHECKSUM_ERROR:
                    errorAddress = context.getString(R.string.sc_ts_CHECKSUM_ERROR);
                    break;
                case PASSWORD_EXPIRATION:
                    errorAddress = context.getString(R.string.sc_ts_PASSWORD_EXPIRATION);
                    break;
                // The resource name here is spelled differently from the constant name, so a
                // search on one spelling will not find the other.
                case No_RETURN:
                    errorAddress = context.getString(R.string.sc_ts_No_RETRN);
                    break;
                case FILE_SIZE_FILL:
                    errorAddress = context.getString(R.string.sc_ts_FILE_SIZE_FILL);
                    break;
                case MODULE_TYPE_FILL:
                    errorAddress = context.getString(R.string.sc_ts_MODULE_TYPE_FILL);
                    break;
                case GET_PROGRAM_ADD_FILL:
                    errorAddress = context.getString(R.string.sc_ts_GET_PROGRAM_ADDR_FILL);
                    break;
                case DELETE_PROGRAM_SIG_FILL:
                    errorAddress = context.getString(R.string.sc_ts_DELETE_PROGRAM_SIG_FILL);
                    break;
                case PROGRAM_TYPE_FILL:
                    errorAddress = context.getString(R.string.sc_ts_PROGRAM_TYPE_FILL);
                    break;
                case PROGRAM_COUNT_FILL:
                    errorAddress = context.getString(R.string.sc_ts_PROGRAM_COUNT_FILL);
                    break;
                case PROGRAM_NONE_FILL:
                    errorAddress = context.getString(R.string.sc_ts_PROGRAM_NONE_FILL);
                    break;
                // Catches any ReplyState constant not listed above and gives it the same text as a
                // null state.
                default:
                    errorAddress = context.getString(R.string.error_UNKNOWN);
                    break;
            }
        }

        return errorAddress;
    }

    /**
     * 把错误码返回为国际化文字
     *
     * @param transmitState TransmitState {@link TransmitState}
     * @return 国际化字符串
     */
    public static String getTransmitStateString(TransmitState transmitState, Context context) {
        String errorAddress;

        // Same null guard as in getStateString; without it, a null transmit state would throw
        // inside the switch instead of producing the unknown-error text.
        if (transmitState == null) {
            errorAddress = context.getString(R.string.error_UNKNOWN);
        } else {
            switch (transmitState) {
                case SUCCESS:
                    errorAddress = context.getString(R.string.sc_ts_success);
                    break;
                case SOCKET_ERROR:
                    errorAddress = context.getString(R.string.sc_ts_socket_error);
                    break;
                case PROTOCOL_ERROR:
                    errorAddress = context.getString(R.string.sc_ts_protocol_error);
                    break;
                case REPLY_ERROR:
                    errorAddress = context.getString(R.string.sc_ts_reply_error);
                    break;
                case TIME_OUT:
                    errorAddress = context.getString(R.string.sc_ts_timeout);
                    break;
                // Exceeding the call limit is shown with the over-try-times message.
                case CALL_OVER_LIMIT:
                    errorAddress = context.getString(R.string.sc_ts_overTryTimes);
                    break;
                case FileNotFound:
                    errorAddress = context.getString(R.string.sc_ts_fileNotFound);
                    break;
                // Reuses the reply-side file-size resource, so a file that is too long reads the
                // same whether the transmit layer or the device reports it.
                case FileLengthExceedMax:
                    errorAddress = context.getString(R.string.sc_ts_FILE_SIZE_FILL);
                    break;
                // Any TransmitState constant without its own case falls back to the generic
                // unknown-error text.
                default:
                    errorAddress = context.getString(R.string.error_UNKNOWN);
                    break;
            }
        }
        return errorAddress;
    }
}
