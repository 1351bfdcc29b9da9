/*
 * Carries the outcome of one card operation: the card id, a success flag, a TransmitState and a
 * ReplyState, an optional payload, a CardType and two int arguments, all set through constructors
 * or setters. getErrorMessage builds a localized message from these. Success takes priority,
 * REPLY_ERROR defers to the reply state, and any other state goes to the transmit-state message.
 * The context field is transient, so Java serialization skips it and a deserialized copy holds
 * null.
 */
package com.fenvinor.applibs.entity.model;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

import app.cardconfig.StateMessages;

import java.io.Serializable;

public class ResultMsg implements Serializable {
    private String cardId;
    private TransmitState state;
    private ReplyState replyState;
    private boolean success;
    private Object obj;
    private int arg1;
    private CardType cardType;
    private int arg2;
    private transient Context context;

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public ResultMsg() {
    }

    public String getCardId() {
        return cardId;
    }

    public CardType getCardType() {
        return cardType;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Uses the Context argument, not the stored field; a null argument returns an empty string
     * before success is even checked.
     */
    public String getErrorMessage(Context context) {
        if (context == null) {
            return "";
        }
        if (success) {
            return context.getString(R.string.error_SUCCESS);
        }
        TransmitState state = this.state;
        if (state == TransmitState.REPLY_ERROR) {
            return StateMessages.getReplyStateMessage(replyState, context);
        } else {
            return StateMessages.getTransmitStateMessage(state, context);
        }
    }

    public Object getObj() {
        return obj;
    }


    public ReplyState getReplyState() {
        return replyState;
    }

    public TransmitState getState() {
        return state;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setReplyState(ReplyState replyState) {
        this.replyState = replyState;
    }

    public void setState(TransmitState state) {
        this.state = state;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResultMsg(String cardId) {
        this.cardId = cardId;
    }

    public ResultMsg(String cardId, boolean success, TransmitState state) {
        this.cardId = cardId;
        this.success = success;
        this.state = state;
    }

    /**
     * Leaves success false and state null, so getErrorMessage passes a null state to the
     * transmit-state lookup unless setSuccess or setState is called.
     */
    public ResultMsg(String cardId, Object obj) {
        this.cardId = cardId;
        this.obj = obj;
    }


}
