// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): a message shared to a WeChat
// friend (scene 0) or Moments (scene 1), and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs() && (scene == 0 || scene == 1);
        }
    }

    public static class Resp extends BaseResp {
    }
}
