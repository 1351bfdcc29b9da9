/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which the app links for WeChat login.
 * A request that the app hands to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
