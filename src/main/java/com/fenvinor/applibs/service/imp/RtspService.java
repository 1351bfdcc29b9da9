/*
 * Sends an RTSP play/stop program to a card. The url argument is JSON with url and state fields.
 * Two XML variants are made by replacing "config" in configXml with "play" and "stop", written to
 * files, then sent through an HAppExtern bound to the card's IP on port 9527. Any exception is
 * logged, and null is returned instead of the HAppExtern.
 */
package com.fenvinor.applibs.service.imp;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.service.IRtsp;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

@Deprecated
public class RtspService implements IRtsp{
    @Override
    public HAppExtern rtspControl(String url, String configXml, Card card, Handler handler) {
        HAppExtern extern;
        try {
            Gson gson = new Gson();
            RtspParamer params = gson.fromJson(url,RtspParamer.class);
            // String.replace substitutes every occurrence of "config", not only a tag name.
            String playProgramXml = configXml.replace("config",RTSPState.play.toString());
            String stopProgramXml = configXml.replace("config",RTSPState.stop.toString());
            // The play file is written only when state is exactly "play". The stop file is always
            // written.
            if (RTSPState.play.toString().equals(params.state)){
                XMLResolve.writeRTSPConfigFile(playProgramXml,1,card.getCardId(),card.getSize().getWidth(),card.getSize().getHeight(),params.url);
            }
            XMLResolve.writeRTSPConfigFile(stopProgramXml,2,card.getCardId(),card.getSize().getWidth(),card.getSize().getHeight(),params.url);
            //绑定播放处理视频函数
            extern = new HAppExtern(handler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.RTSPSendProgram));
            //绑定当前连接的卡的IP地址
            extern.SetDeviceAddress(card.getNetParams().getIpAddress(), 9527);
            extern.SendToBoxPlayer(playProgramXml,stopProgramXml);

        } catch (Exception ex) {
            extern = null;
            Log.d("Error",ex.getMessage());
        }
        return extern;
    }

    /**
     * Gson fills these fields by matching JSON keys "url" and "state".
     */
    class RtspParamer{
        String url;
        String state;
    }

    public enum RTSPState {
        play,
        stop
    }
}
