/*
 * Shared constants for card nodes: a port number, a file-deletion code, and node names for timed
 * switching and brightness.
 */
package com.fenvinor.applibs.constant;

/**
 * 卡节点
 */
public class CardNodeConstant {
    public  static final int fullColorPort=9527;


    public static final int FILE_DELETE_WHAT = 8;

    public static final String Card_TimeSwitchNode="TimeSwitch";//定时开关机

    public static final String Card_BrightNessNode="BrightNess";//亮度
}
