// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the answer to a WeChat sign-in,
// carrying the auth code when errCode is 0.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
