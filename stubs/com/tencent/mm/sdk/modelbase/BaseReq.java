// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** Command type carried to the callback screen: 1 auth, 2 send message. */
    public abstract int getType();

    public abstract boolean checkArgs();
}
