// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.auth.QQToken): the app's QQ app id.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
