/*
 * Raw byte patterns that name the replies the cloud controller sends back for timed switching,
 * brightness, screen, version and device-search parameters.
 */
package com.fenvinor.applibs.constant;

/**
 * 云控返回命令
 */
public class ReceiveCmdConstant {

    public static final byte[] GET_TIMESWITCH = new byte[]{0x00, 0x00, 0x20, 0x00, 0x00};//获取定时开关机时间
    public static final byte[] GET_BRIGHTNESS = new byte[]{0x00, 0x00, 0x40, 0x00, 0x00};//获取亮度
    /**
     * This array and GET_PARAMETERS_FOR_SCANAll are seven bytes long; the other three are five.
     */
    public static final byte[] GET_SCREEN = new byte[]{(byte) 0xff, 0x0f, 0x00, 0x00, (byte) 0xf1, 0x02, 0x00};//获取点关信息
    public static final byte[] GET_VERSION = new byte[]{0x00, 0x00, 0x00, 0x20, 0x00};//获取点控系统版本信息
    public static final byte[] GET_PARAMETERS_FOR_SCANAll = new byte[]{0x00, 0x07, (byte) 0xff, 0x2d, (byte) 0xec, (byte) 0xa9, 0x61};//获取搜寻设备参数


}
