/*
 * Declares one RTSP control call that takes JSON parameters, config XML, a card and a handler.
 */
package com.fenvinor.applibs.service;

import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;

@Deprecated
public interface IRtsp {
    HAppExtern rtspControl(String url,String configXml,Card card,Handler handler);
}
