/*
 * Reads or writes a full-colour card's Wi-Fi settings as SDK in elements sent through sendCommand,
 * the read without the device-lock step and the write with it. handleMethod maps a failed result
 * to its resultOf code. It turns a successful GetWifiInfo answer into a WifiInfo for reportResult,
 * and ends a successful SetWifiInfo with the success code.
 */
package app.fpga;

import android.os.Handler;

import app.util.XmlDomHelper;

import com.fenvinor.applibs.entity.model.fullcolor.WifiInfo;

import org.w3c.dom.Element;

/**
 * Reads or writes a full-colour card's Wi-Fi settings over SDK (GetWifiInfo/SetWifiInfo: a wifi
 * element with valid, enable and mode, holding an ap element).
 */
public class WifiConfigRequest extends SdkCommandHandler {

    public WifiConfigRequest(Handler handler, int what) {
        super(handler, what);
    }

    /**
     * The settings come back as a WifiInfo in obj.
     */
    public void queryWifiInfo() {
        sendCommand(wrapCommand("    <in method=\"GetWifiInfo\"/>\n"), false);
    }

    public void setWifiInfo(WifiInfo info) {
        WifiInfo.ApInfo ap = info.getAp();
        // Only the four text attributes go through escape; valid, enable, mode and channel are
        // written as they stand.
        String in = "    <in method=\"SetWifiInfo\">\n"
                + "        <wifi valid=\"" + info.isValid() + "\" enable=\"" + info.isEnable()
                + "\" mode=\"" + info.getMode() + "\">\n"
                + "            <ap ssid=\"" + escape(ap.getSSID()) + "\" password=\"" + escape(ap.getPassword())
                + "\" channel=\"" + ap.getChannel() + "\" encryption=\"" + escape(ap.getEncryption())
                + "\" ip=\"" + escape(ap.getIp()) + "\"/>\n"
                + "        </wifi>\n"
                + "    </in>\n";
        sendCommand(wrapCommand(in), true);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first so the entities made by later steps stay intact: a"b
        // becomes a&quot;b, not a&amp;quot;b. A null value sends an empty attribute.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    protected void handleMethod(Element outDom, boolean timeout) {
        SessionResultCode code = resultOf(outDom);
        if (code != SessionResultCode.success) {
            setErrorCode(code);
            return;
        }
        if ("GetWifiInfo".equals(XmlDomHelper.getStringAttribute(outDom, "method"))) {
            Element wifi = XmlDomHelper.getFirstElementByTag(outDom, "wifi");
            WifiInfo info = new WifiInfo();
            // Without a wifi element, the WifiInfo is reported as new WifiInfo left it; without an
            // ap element, only the wifi element's own fields are filled.
            if (wifi != null) {
                info.setValid(XmlDomHelper.getBooleanAttribute(wifi, "valid"));
                info.setEnable(XmlDomHelper.getBooleanAttribute(wifi, "enable"));
                info.setMode(XmlDomHelper.getIntAttribute(wifi, "mode"));
                Element ap = XmlDomHelper.getFirstElementByTag(wifi, "ap");
                if (ap != null) {
                    info.getAp().setSSID(XmlDomHelper.getStringAttribute(ap, "ssid"));
                    info.getAp().setPassword(XmlDomHelper.getStringAttribute(ap, "password"));
                    info.getAp().setChannel(XmlDomHelper.getIntAttribute(ap, "channel"));
                    info.getAp().setEncryption(XmlDomHelper.getStringAttribute(ap, "encryption"));
                    info.getAp().setIp(XmlDomHelper.getStringAttribute(ap, "ip"));
                }
            }
            reportResult(info);
        } else {
            // Any other successful answer, such as SetWifiInfo, carries nothing to read, so
            // success alone ends the session.
            setErrorCode(SessionResultCode.success);
        }
    }
}
