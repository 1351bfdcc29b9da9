/*
 * Sends one SetTimeInfo message built from a TimeInfo with the device-lock step, and ends the
 * session with the resultOf code of the answer.
 */
package app.fpga;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import org.w3c.dom.Element;

/**
 * Sets a full-colour card's clock over SDK (SetTimeInfo: time in ms, time zone, sync source).
 */
public class TimeUpdateRequest extends SdkCommandHandler {

    public TimeUpdateRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setTimeInfo(TimeInfo info) {
        // The sync type is written as its enum constant name, and time and time zone as their
        // plain string forms.
        String in = "    <in method=\"SetTimeInfo\">\n"
                + "        <time value=\"" + info.getTime() + "\"/>\n"
                + "        <timezone value=\"" + info.getTimeZone() + "\"/>\n"
                + "        <sync value=\"" + info.getSyncType().name() + "\"/>\n"
                + "    </in>\n";
        sendCommand(wrapCommand(in), true);
    }

    @Override
    protected void handleMethod(Element outDom, boolean timeout) {
        setErrorCode(resultOf(outDom));
    }
}
