/*
 * Keeps one card's connection details, read from the card once at construction, for subclasses
 * that implement startUpgrade, and reports back only through the Handler passed in. Progress
 * updates and results share that Handler but differ in their fields: progress sets arg1 and arg2,
 * while results carry a ResultMsg in obj with both args set to -1.
 */
package app.cardconfig;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

public abstract  class BaseUpgradeService {
    protected final String cardId;
    /**
     * Stays false when the card has no model, because the constructor sets it only from a non-null
     * model.
     */
    protected boolean supportsSmartSetting;
    protected final Handler handler;
    protected final  int protocolVersion;
    protected final String address;
    protected final SimpleColorCard card;
    /**
     * Null until setPassword is called; the constructor never sets it.
     */
    protected String password;
    protected boolean inUpgradeMode;


    public BaseUpgradeService(SimpleColorCard card, Handler handler){
        this.card = card;
        address = card.getNetParams().getIpAddress();
        cardId = card.getCardId();
        protocolVersion = card.getProtocolVersion();
        this.handler = handler;
        // screen status 4 means the card is in upgrade mode
        inUpgradeMode = card.getScreenStatus() == 4;
        SimpleColorCardModel model = (SimpleColorCardModel) card.getModel();
        if (model != null) {
            supportsSmartSetting = model.isSupportSmartSetting();
            model.getId();
        }

    }
    /**
     * Puts the step index in arg1 and the percentage in arg2 and leaves obj empty, which separates
     * it from a sendResult message.
     */
    protected void sendProgress(int percent, int stepIndex) {
        Message message = Message.obtain();
        message.arg1 = stepIndex;
        message.arg2 = percent;
        handler.sendMessage(message);
    }
    public abstract void startUpgrade( String filePath, String fileName);

    /**
     * Unlike reportTransmitError, builds the ResultMsg without the card id, fixes the state at
     * REPLY_ERROR and attaches the card's reply state.
     */
    protected void reportReplyError( ReplyState state) {
        Log.d("SCBaseUpgradeService", "setErrorCode: "+state);
        ResultMsg resultMsg = new ResultMsg();
        resultMsg.setSuccess(false);
        resultMsg.setState(TransmitState.REPLY_ERROR);
        resultMsg.setReplyState(state);
        sendResult(resultMsg);
    }

    protected void reportTransmitError( TransmitState errorCode) {
        Log.d("SCBaseUpgradeService", "setErrorCode: "+errorCode);
        ResultMsg resultMsg = new ResultMsg(cardId);
        resultMsg.setSuccess(false);
        resultMsg.setState(errorCode);
        sendResult(resultMsg);
    }

    /**
     * The -1 args let the receiving handler tell a result from a progress update.
     */
    protected void sendResult( ResultMsg resultMsg) {
        Message message = Message.obtain();
        message.obj = resultMsg;
        message.arg1 = -1;
        message.arg2 = -1;
        handler.sendMessage(message);
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
