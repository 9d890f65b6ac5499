// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer, delivered to the
// app's IWXAPIEventHandler.onResp. errCode 0 is success, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode=" + errCode + ", transaction="
                + transaction + "}";
    }
}
