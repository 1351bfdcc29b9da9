/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which the app links for WeChat login.
 * WeChat's answer to a request, carried back to the app's WXEntryActivity in an intent.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /** 0 when the user agreed; below 0 when the user cancelled or refused. */
    public int errCode;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        transaction = bundle.getString("wx_transaction");
    }
}
