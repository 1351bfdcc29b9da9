/*
 * Turns controller reply and transmit states into localised user-facing text, reading strings from
 * the given Android Context. getReplyStateMessage resolves a string resource for each listed reply
 * state through a switch, while getTransmitStateMessage hands the Context to the state so it can
 * build its own text. Both methods give the generic unknown-error text for a null state. Neither
 * keeps anything between calls, so the class is used only through its static methods.
 */
package app.cardconfig;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

public class StateMessages {

    /**
     * 获取控制卡回复状态验证信息
     *
     * @param state 验证结果对象
     *
     * @return 错误信息
     */
    public static String getReplyStateMessage(ReplyState state, Context mContext) {
        // Starts as null, but every branch below assigns it before the single return.
        String message = null;
        // This check has to come before the switch, because switching on a null enum throws
        // NullPointerException. A null state gets the same text as UNKNOWN, without a numeric
        // suffix.
        if (state == null) {
            message = mContext.getString(R.string.error_UNKNOWN);
        } else {
            // Each listed case maps to exactly one resource, and the break keeps it from falling
            // into the next assignment. Adding a ReplyState constant without a case here sends it
            // to default.
            switch (state) {
                case SUCCESS:
                    message = mContext.getString(R.string.error_SUCCESS);
                    break;
                case UNKNOWN:
                    message = mContext.getString(R.string.error_UNKNOWN);
                    break;
                case INVALID_REPLY:
                    message = mContext.getString(R.string.error_INVALID_REPLY);
                    break;
                case MISSING_HARDWARE_PARAMETER:
                    message = mContext.getString(R.string.error_MISSING_HARDWARE_PARAMETER);
                    break;
                case UNSUPPORTED_COMMAND:
                    message = mContext.getString(R.string.status_lowVersionForControl);
                    break;
                case SYSTEM_BUSY:
                    message = mContext.getString(R.string.error_SYSTEM_BUSY);
                    break;
                case HEADER_LENGTH_ERROR:
                    message = mContext.getString(R.string.error_HEADER_LENGTH_ERROR);
                    break;
                case IDENTIFIER_ERROR:
                    message = mContext.getString(R.string.error_IDENTIFIER_ERROR);
                    break;
                case SERIAL_NUMBER_ERROR:
                    message = mContext.getString(R.string.error_SERIAL_NUMBER_ERROR);
                    break;
                case MISSING_SCREEN_PARAMETER:
                    message = mContext.getString(R.string.error_MISSING_SCREEN_PARAMETER);
                    break;
                case INVALID_MESSAGE:
                    message = mContext.getString(R.string.error_INVALID_MESSAGE);
                    break;
                case SCREEN_SIZE_FILL:
                    message = mContext.getString(R.string.sc_ts_SCREEN_SIZE_FILL);
                    break;
                case CHECKSUM_ERROR:
                    message = mContext.getString(R.string.sc_ts_CHECKSUM_ERROR);
                    break;
                case PASSWORD_EXPIRATION:
                    message = mContext.getString(R.string.sc_ts_PASSWORD_EXPIRATION);
                    break;
                case No_RETURN:
                    message = mContext.getString(R.string.sc_ts_No_RETRN);
                    break;
                case FILE_SIZE_FILL:
                    message = mContext.getString(R.string.sc_ts_FILE_SIZE_FILL);
                    break;
                case MODULE_TYPE_FILL:
                    message = mContext.getString(R.string.sc_ts_MODULE_TYPE_FILL);
                    break;
                case GET_PROGRAM_ADD_FILL:
                    message = mContext.getString(R.string.sc_ts_GET_PROGRAM_ADDR_FILL);
                    break;
                case DELETE_PROGRAM_SIG_FILL:
                    message = mContext.getString(R.string.sc_ts_DELETE_PROGRAM_SIG_FILL);
                    break;
                case PROGRAM_TYPE_FILL:
                    message = mContext.getString(R.string.sc_ts_PROGRAM_TYPE_FILL);
                    break;
                case PROGRAM_COUNT_FILL:
                    message = mContext.getString(R.string.sc_ts_PROGRAM_COUNT_FILL);
                    break;
                case PROGRAM_NONE_FILL:
                    message = mContext.getString(R.string.sc_ts_PROGRAM_NONE_FILL);
                    break;
                case PASSWORD_SIMPLE:
                    message = mContext.getString(R.string.simple_wifi_pwd);
                    break;
                case DEVICE_KEY_ERROR:
                    message = mContext.getString(R.string.wifi_setting_error_password);
                    break;
                case DEVICE_KEY_TOO_SHORT:
                    message = mContext.getString(R.string.illegal_wifi_password_length);
                    break;
                case NO_DEVICE_KEY:
                    message = mContext.getString(R.string.not_open_device_lock);
                    break;
                case HOST_COMPUTER_LOW:
                    message = mContext.getString(R.string.update_version_msg);
                    break;
                case MACHINE_CODE_ERROR:
                    message = mContext.getString(R.string.machine_code_error);
                    break;
                case MACHINE_CODE_TOO_SHORT:
                    message = mContext.getString(R.string.machine_code_too_short);
                    break;
                case PROGRAM_NOT_SUPPORT_READ_BACK:
                    message = mContext.getString(R.string.program_not_support_read_back);
                    break;
                // Any state without a case, including ones added to ReplyState later, lands here.
                // It shows the unknown-error text followed by its int code, so a state whose
                // getIntValue is 40 reads as that text plus ": 40".
                default:
                    message = mContext.getString(R.string.error_UNKNOWN) + ": " + state.getIntValue();
                    break;
            }
        }
        return message;
    }

    /**
     * 获取发送状态信息
     *
     * @param state 发送状态
     *
     * @return 信息
     */
    public static String getTransmitStateMessage(TransmitState state, Context mContext) {
        // Returns the generic text for null, because the call below needs a real state to dispatch
        // on.
        if(state == null) {
            return mContext.getString(R.string.error_UNKNOWN);
        }
        // Each TransmitState builds its own text from the Context, so this method holds no
        // per-state mapping to update.
        return state.getMessage(mContext);
    }
}
