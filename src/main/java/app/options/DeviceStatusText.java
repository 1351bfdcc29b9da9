/*
 * Turns a numeric session result code into a localized message the user can read. statusFromCode
 * first maps the int to a SessionResultCode constant. getStatusMessage then picks that constant's
 * string resource. Strings come from the application-wide context, so neither method needs an
 * Activity or any state of its own.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.R;

import cn.fenvinor.hdscapp.HDApplication;
import app.device.session.CommandResults;
import app.util.EnumUtils;

public class DeviceStatusText {
  /**
   * The mapping from int to constant is done entirely by EnumUtils.getEnumConstant. Pass its
   * result on to getStatusMessage.
   */
  public static CommandResults.SessionResultCode statusFromCode(int code) {
    return EnumUtils.getEnumConstant(CommandResults.SessionResultCode.class, code);
  }

  public static String getStatusMessage(CommandResults.SessionResultCode status) {
    // The application context is used rather than a caller's, so the message can be built from
    // non-UI code. The text follows the app's current locale resources.
    Context context = HDApplication.getAppContext();
    // Switching on a null status throws NullPointerException. A null from statusFromCode must
    // therefore be handled before this call.
    switch (status) {
      case success:
        return context.getString(R.string.send_success);
      case devAddressError:
        return context.getString(R.string.devAddressError);
      case connectError:
        return context.getString(R.string.connectError);
      case disconnectError:
        return context.getString(R.string.disconnectError);
      case socketExecp:
        return context.getString(R.string.socketExecp);
      case processExecp:
        return context.getString(R.string.processExecp);
      case connectTimeOut:
        return context.getString(R.string.connectTimeOut);
      case heartbeatTimeOut:
        return context.getString(R.string.heartbeatTimeOut);
      case packetLenError:
        return context.getString(R.string.packetLenError);
      case openFileFail:
        return context.getString(R.string.openFileFail);
      case configFileNotFound:
        return context.getString(R.string.configFileNotFound);
      case configFileError:
        return context.getString(R.string.configFileError);
      case closeFileFail:
        return context.getString(R.string.closeFileFail);
      case socketInitFailed:
        return context.getString(R.string.socketInitFailed);
      case spaceNotEnough:
        return context.getString(R.string.spaceNotEnough);
      case timerInitFailed:
        return context.getString(R.string.timerInitFailed);
      case deviceVersionTooOld:
        return context.getString(R.string.deviceVersionTooOld);
      case deviceOccupa:
        return context.getString(R.string.deviceOccupa);
      case readFileFail:
        return context.getString(R.string.readFileFail);
      case removeFileFail:
        return context.getString(R.string.removeFileFail);
      case recvInvalidCMD:
        return context.getString(R.string.recvInvalidCMD);
      case writefileFail:
        return context.getString(R.string.writefileFail);
      case updateSuccess:
        return context.getString(R.string.updateSuccess);
      case appExternInSuccess:
        return context.getString(R.string.appExternInSuccess);
      // appExternSendSuccess reuses the same send_success text as plain success, so users see one
      // message for both.
      case appExternSendSuccess:
        return context.getString(R.string.send_success);
      case configFileIsNull:
        return context.getString(R.string.configFileIsNull);
      case fileNotFound:
        return context.getString(R.string.fileNotFound);
      case deviceLocked:
        return context.getString(R.string.erro_devices_has_lock);
      case passwordNotSet:
        return context.getString(R.string.passwordDontSet);
      case passwordWrong:
        return context.getString(R.string.input_password_error);
      case wifiApPswTooSimple:
        return context.getString(R.string.wifi_ap_psw_is_simple);
      // Any constant without its own case, including ones added to the enum later, falls back to
      // the generic send_fail text.
      default:
        return context.getString(R.string.send_fail);
    }
  }
}
