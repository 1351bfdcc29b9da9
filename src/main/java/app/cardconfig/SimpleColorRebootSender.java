/*
 * Sends a reboot command to a simple-color card through a TcpTransmitter built from the card's IP
 * address. The frame carries the card id, the device-lock flag read at construction, and the
 * password from setPassword, so setPassword must be called before sendRebootWithScreen for the
 * password to be included. A device-key error while no password is set is reported as
 * PasswordNotSet.
 */
package app.cardconfig;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class SimpleColorRebootSender {

    private String cardId;
    private String password;
    private TcpTransmitter transport;
    private SimpleColorCard card;

    private boolean deviceLockSupported;

    public SimpleColorRebootSender(Card card) {
        // The cast throws ClassCastException for any Card that is not a SimpleColorCard.
        this.card = (SimpleColorCard) card;
        cardId = this.card.getCardId();
        deviceLockSupported = this.card.isSupportDeviceLock();
        transport = new TcpTransmitter(card.getNetParams().getIpAddress());
    }

    // 对密码未设置时的错误状态进行检测
    private ResultMsg checkPasswordState(ResultMsg resultMsg) {
        ReplyState state = resultMsg.getReplyState();
        if (state == ReplyState.DEVICE_KEY_ERROR && (password == null || password.length() == 0)) {
            resultMsg.setState(TransmitState.PasswordNotSet);
        }
        return resultMsg;
    }

    // 设置下发命令的验证密码
    public void setPassword(String password) {
        this.password = password;
    }

    // 下发重启命令
    public ResultMsg sendRebootWithScreen(ScreenSwitch screenSwitch) {
        // The payload is two bytes: a leading 2, then 3 for ScreenSwitch.ON or 2 for any other
        // value, including null.
        byte[] command = { 2, screenSwitch == ScreenSwitch.ON ?
                (byte) 3 : (byte) 2 };

        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.REBOOT)
                .setData(command)
                .setCardId(cardId)
                .setPassword(password)
                .setDeviceLock(deviceLockSupported)
                .build();

        ResultMsg resultMsg = transport.send(frame);
        return checkPasswordState(resultMsg);
    }

}
