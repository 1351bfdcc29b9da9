/*
 * Exposes session result codes as plain int fields, so callers such as SdkMsgClient can report
 * results and errors as numbers without handling the enum type. Each field is read once, when this
 * class is initialized, from the position of the enum constant with the same name.
 */
package sdk;

import app.device.session.CommandResults.SessionResultCode;

/**
 * Each code is the ordinal of the matching SessionResultCode constant. Reordering or inserting enum
 * constants changes these numbers. They are not compile-time constants, so they cannot be used as
 * switch case labels.
 */
public final class ErrorCodes {

    /**
     * SdkMsgClient reports this when a response element's result attribute is "0" or "kSuccess".
     */
    public static final int success = SessionResultCode.success.ordinal();
    public static final int devAddressError = SessionResultCode.devAddressError.ordinal();
    public static final int connectError = SessionResultCode.connectError.ordinal();
    public static final int disconnectError = SessionResultCode.disconnectError.ordinal();
    public static final int socketInitFailed = SessionResultCode.socketInitFailed.ordinal();
    public static final int socketExecp = SessionResultCode.socketExecp.ordinal();
    public static final int packetLenError = SessionResultCode.packetLenError.ordinal();
    public static final int timerInitFailed = SessionResultCode.timerInitFailed.ordinal();
    /**
     * SdkMsgClient reports this when a received message cannot be parsed into an XML document at
     * all, before any per-command result is produced.
     */
    public static final int processExecp = SessionResultCode.processExecp.ordinal();
    public static final int heartbeatTimeOut = SessionResultCode.heartbeatTimeOut.ordinal();
    public static final int connectTimeOut = SessionResultCode.connectTimeOut.ordinal();
    public static final int deviceOccupa = SessionResultCode.deviceOccupa.ordinal();
    public static final int spaceNotEnough = SessionResultCode.spaceNotEnough.ordinal();
    public static final int removeFileFail = SessionResultCode.removeFileFail.ordinal();
    public static final int openFileFail = SessionResultCode.openFileFail.ordinal();
    public static final int readFileFail = SessionResultCode.readFileFail.ordinal();
    public static final int writefileFail = SessionResultCode.writefileFail.ordinal();
    public static final int closeFileFail = SessionResultCode.closeFileFail.ordinal();
    public static final int recvInvalidCMD = SessionResultCode.recvInvalidCMD.ordinal();
    public static final int fileNotFound = SessionResultCode.fileNotFound.ordinal();
    public static final int configFileNotFound = SessionResultCode.configFileNotFound.ordinal();
    public static final int updateSuccess = SessionResultCode.updateSuccess.ordinal();
    public static final int responseError = SessionResultCode.responseError.ordinal();
    /**
     * SdkMsgClient uses this as the default for any response whose result attribute matches none
     * of the strings it recognises, including when the attribute lookup yields null.
     */
    public static final int sdkResponseError = SessionResultCode.sdkResponseError.ordinal();
    /**
     * Chosen by SdkMsgClient when a response's result attribute is "kUnsupportMethod".
     */
    public static final int deviceVersionTooOld = SessionResultCode.deviceVersionTooOld.ordinal();
    public static final int deviceLocked = SessionResultCode.deviceLocked.ordinal();
    /**
     * Chosen by SdkMsgClient when a response's result attribute is either "kPermissionDenied" or
     * "49"; both forms map to this same code.
     */
    public static final int passwordNotSet = SessionResultCode.passwordNotSet.ordinal();
    public static final int passwordWrong = SessionResultCode.passwordWrong.ordinal();
    public static final int wifiApPswTooSimple = SessionResultCode.wifiApPswTooSimple.ordinal();

}
