/*
 * Sends one SetLuminancePloy message built from a LightInfo, always with the device-lock step
 * because the second argument is true. handleMethod ends the session with the code resultOf
 * derives from the answer.
 */
package app.fpga;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;

import org.w3c.dom.Element;

/**
 * Sets a full-colour card's brightness over SDK (SetLuminancePloy: mode, default percent and the
 * timed levels).
 */
public class LuminanceUpdateRequest extends SdkCommandHandler {

    public LuminanceUpdateRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setLightInfo(LightInfo info) {
        StringBuilder in = new StringBuilder("    <in method=\"SetLuminancePloy\">\n");
        // Mode goes as the enum constant's name, and default and each ploy's fields go as their
        // plain string forms; an empty ploy list sends only mode and default.
        in.append("        <mode value=\"").append(info.getMode().name()).append("\"/>\n");
        in.append("        <default value=\"").append(info.getDefaultValue()).append("\"/>\n");
        for (LightInfo.LightPloyItem item : info.getPloys()) {
            in.append("        <ploy enable=\"").append(item.isEnable())
                    .append("\" start=\"").append(item.getStart())
                    .append("\" end=\"").append(item.getEnd())
                    .append("\" percent=\"").append(item.getPercent()).append("\"/>\n");
        }
        in.append("    </in>\n");
        sendCommand(wrapCommand(in.toString()), true);
    }

    @Override
    protected void handleMethod(Element outDom, boolean timeout) {
        setErrorCode(resultOf(outDom));
    }
}
