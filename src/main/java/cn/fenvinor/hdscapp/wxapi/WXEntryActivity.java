/*
 * Receives WeChat SDK callbacks for the app, turns a login (auth) response into a WeiXinModel
 * event and closes itself. onCreate builds and registers the SDK handle, then passes the launching
 * intent to it. onNewIntent passes later intents the same way, so both paths end in onReq or
 * onResp with this activity as the handler. onResp posts the result on the event bus and always
 * finishes.
 */
package cn.fenvinor.hdscapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.entity.model.WeiXinModel;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import event.EventBusManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI api;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id string is used to create the handle and to register it; the handle is
        // kept in the field because onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent( getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused rather than recreated, the new intent is handled here;
        // otherwise a second callback would be lost.
        api.handleIntent( intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses are converted; any other response type is dropped without an event.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp response=(SendAuth.Resp)baseResp;
            // The event carries a fixed 1, the SDK error code and the auth code from the response.
            WeiXinModel weiXinModel=new WeiXinModel(1,baseResp.errCode,response.code);
            EventBusManager.getDefault().post(weiXinModel);
        }
        // Runs for every response type, so the activity never stays on screen after a callback.
        finish();
    }
}
