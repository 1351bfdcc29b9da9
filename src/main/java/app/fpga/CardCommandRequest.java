/*
 * Sends screen commands to a full-colour card as SDK in elements, each wrapped by wrapCommand and
 * queued through sendCommand. The schedule read skips the device-lock step, while the schedule
 * write and open/close ask for it. Each out element of the answer reaches handleMethod. A
 * GetSwitchTime answer becomes a ScreenOnOffInfo for reportResult, and any other successful answer
 * ends with the success code.
 */
package app.fpga;

import android.os.Handler;

import app.util.XmlDomHelper;

import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import org.w3c.dom.Element;

/**
 * Screen commands to a full-colour card over SDK: open or close the screen, and read or write its
 * on/off schedule (GetSwitchTime/SetSwitchTime, one item per time range, in seconds of the day).
 */
public class CardCommandRequest extends SdkCommandHandler {

    public CardCommandRequest(Handler handler, int what) {
        super(handler, what);
    }

    /**
     * Reads the on/off schedule; it comes back as a ScreenOnOffInfo in obj.
     */
    public void querySwitchScreen() {
        // False leaves the device-lock step out unless an earlier setting on this object asked for
        // it.
        sendCommand(wrapCommand("    <in method=\"GetSwitchTime\"/>\n"), false);
    }

    public void setSwitchScreen(ScreenOnOffInfo info) {
        StringBuilder in = new StringBuilder("    <in method=\"SetSwitchTime\">\n");
        // Booleans append as true or false; with no ploys, only this enable element is sent.
        in.append("        <enable value=\"").append(info.isEnable()).append("\"/>\n");
        for (ScreenOnOffInfo.ScreenOnOffItem item : info.getPloys()) {
            in.append("        <item enable=\"").append(item.isEnable())
                    .append("\" start=\"").append(item.getStart())
                    .append("\" end=\"").append(item.getEnd()).append("\"/>\n");
        }
        in.append("    </in>\n");
        sendCommand(wrapCommand(in.toString()), true);
    }

    /**
     * Closes the screen.
     */
    public void turnScreenOff() {
        sendCommand(wrapCommand("    <in method=\"CloseScreen\"/>\n"), true);
    }

    /**
     * Opens the screen.
     */
    public void turnScreenOn() {
        sendCommand(wrapCommand("    <in method=\"OpenScreen\"/>\n"), true);
    }

    @Override
    protected void handleMethod(Element outDom, boolean timeout) {
        SessionResultCode code = resultOf(outDom);
        // A failed result ends the session with the resultOf code before the method is checked, so
        // a GetSwitchTime answer of kUnsupportMethod reports deviceVersionTooOld.
        if (code != SessionResultCode.success) {
            setErrorCode(code);
            return;
        }
        if ("GetSwitchTime".equals(XmlDomHelper.getStringAttribute(outDom, "method"))) {
            ScreenOnOffInfo info = new ScreenOnOffInfo();
            info.setEnable(XmlDomHelper.getBooleanAttributeOfChild(outDom, "enable", "value"));
            Element[] items = XmlDomHelper.getElementsByTag(outDom, "item");
            // The null check covers an answer with no item elements; then only the overall enable
            // is reported.
            for (int i = 0; items != null && i < items.length; i++) {
                ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
                item.setEnable(XmlDomHelper.getBooleanAttribute(items[i], "enable"));
                item.setStart(XmlDomHelper.getIntAttribute(items[i], "start"));
                item.setEnd(XmlDomHelper.getIntAttribute(items[i], "end"));
                info.getPloys().add(item);
            }
            reportResult(info);
        } else {
            setErrorCode(SessionResultCode.success);
        }
    }
}
