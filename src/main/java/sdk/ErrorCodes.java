package sdk;

import app.device.session.CommandResults.ResultCode2;

/**
 * Each code is the ordinal of the matching ResultCode2 constant. Reordering or inserting enum
 * constants changes these numbers. They are not compile-time constants, so they cannot be used as
 * switch case labels.
 */
public final class ErrorCodes {

    public static final int success = ResultCode2.success.ordinal();
    public static final int devAddressError = ResultCode2.devAddressError.ordinal();
    public static final int connectError = ResultCode2.connectError.ordinal();
    public static final int disconnectError = ResultCode2.disconnectError.ordinal();
    public static final int socketInitFailed = ResultCode2.socketInitFailed.ordinal();
    public static final int socketExecp = ResultCode2.socketExecp.ordinal();
    public static final int packetLenError = ResultCode2.packetLenError.ordinal();
    public static final int timerInitFailed = ResultCode2.timerInitFailed.ordinal();
    public static final int processExecp = ResultCode2.processExecp.ordinal();
    public static final int heartbeatTimeOut = ResultCode2.heartbeatTimeOut.ordinal();
    public static final int connectTimeOut = ResultCode2.connectTimeOut.ordinal();
    public static final int deviceOccupa = ResultCode2.deviceOccupa.ordinal();
    public static final int spaceNotEnough = ResultCode2.spaceNotEnough.ordinal();
    public static final int removeFileFail = ResultCode2.removeFileFail.ordinal();
    public static final int openFileFail = ResultCode2.openFileFail.ordinal();
    public static final int readFileFail = ResultCode2.readFileFail.ordinal();
    public static final int writefileFail = ResultCode2.writefileFail.ordinal();
    public static final int closeFileFail = ResultCode2.closeFileFail.ordinal();
    public static final int recvInvalidCMD = ResultCode2.recvInvalidCMD.ordinal();
    public static final int fileNotFound = ResultCode2.fileNotFound.ordinal();
    public static final int configFileNotFound = ResultCode2.configFileNotFound.ordinal();
    public static final int updateSuccess = ResultCode2.updateSuccess.ordinal();
    public static final int responseError = ResultCode2.responseError.ordinal();
    public static final int sdkResponseError = ResultCode2.sdkResponseError.ordinal();
    public static final int deviceVersionTooOld = ResultCode2.deviceVersionTooOld.ordinal();
    public static final int deviceLocked = ResultCode2.deviceLocked.ordinal();
    public static final int passwordNotSet = ResultCode2.passwordNotSet.ordinal();
    public static final int passwordWrong = ResultCode2.passwordWrong.ordinal();
    public static final int wifiApPswTooSimple = ResultCode2.wifiApPswTooSimple.ordinal();

}
