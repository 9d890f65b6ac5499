// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a web page link in a WeChat
// message.
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl);
    }
}
