package app.fpga;

import app.device.session.CommandResults;
import app.util.XmlDomHelper;

import android.os.Handler;
import android.util.Log;

import org.w3c.dom.Element;

/**
 * Comment:  FPGA Config Handler
 */
public class FpgaConfigHandler extends SdkCommandHandler {

    public FpgaConfigHandler(Handler handler, int sdkTimeout) {
        super(handler, sdkTimeout);
    }

    /**
     * Dispatches on the response's method attribute, but only after the result check: a result
     * other than "0" or "kSuccess" sets sdkResponseError with -1 and returns before any method
     * branch runs. A method name matching no branch is ignored.
     */
    @Override
    protected void handleMethod(Element outDom, boolean timeout) {
        String method = XmlDomHelper.getStringAttribute(outDom, "method");
        String result = XmlDomHelper.getStringAttribute(outDom, "result");

        // check sdk resultCode
        if (!("0".equals(result) || "kSuccess".equals(result))) {
            setResultValue(CommandResults.SessionResultCode.sdkResponseError, -1);
            return;
        }

        if ("GetSaveFPGAConfigFile".equals(method)) {
            // The configuration text travels in the value attribute of the data child, the same
            // place saveFpgaConfigFile writes it.
            String fpgaData = XmlDomHelper.getStringAttributeOfChild(outDom, "data", "value");
            Log.d("PnFPGA", "onHandleMethod: GetSaveFPGAConfigFile: \n"+ fpgaData);
            reportResult(fpgaData);

        } else if ("SetSaveFPGAConfigFile".equals(method)) {
            // A successful save does not report success itself; it sends a reload request, and the
            // success code is set only when the SetReloadFPGAConfig response arrives.
            requestReloadFpgaConfig();

        } else if ("SetReloadFPGAConfig".equals(method)) {
            setErrorCode(CommandResults.SessionResultCode.success);

        } else if ("SetFPGACommand".equals(method)) {
            Log.d("PnFPGA", "onHandleMethod: SetFPGACommand: " + XmlDomHelper.getStringAttributeOfChild(outDom, "command", "value"));
            setErrorCode(CommandResults.SessionResultCode.success);

        }
    }

    /**
     * 获取现有的FPGA data
     */
    public void requestSaveFpgaConfig() {
        String seq = "    <in method=\"GetSaveFPGAConfigFile\"/>\n";
        String command = wrapCommand(seq);
        // This read request passes false to sendCommand, unlike the reload and save requests,
        // which pass true.
        sendCommand(command, false);
    }

    /**
     * 动作生效
     */
    public void requestReloadFpgaConfig() {
        String seq = "    <in method=\"SetReloadFPGAConfig\"/>\n";
        String command = wrapCommand(seq);
        sendCommand(command, true);
    }

    /**
     * 设置FPGA data
     */
    public void saveFpgaConfigFile(String fpgaData) {
        String seq = "    <in method=\"SetSaveFPGAConfigFile\">\n"
                + "        <data value=\"##content\"/>\n"
                + "    </in>\n";
        // The caller's fpgaData replaces the placeholder inside the data element's value
        // attribute.
        seq = seq.replace("##content", fpgaData);
        String command = wrapCommand(seq);
        sendCommand(command, true);
    }
}
