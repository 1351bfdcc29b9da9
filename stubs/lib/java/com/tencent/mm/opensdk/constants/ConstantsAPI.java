/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which the app links for WeChat login.
 * Only the members the app calls, written from its callers.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    /** The type of a login request and of its answer. */
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
