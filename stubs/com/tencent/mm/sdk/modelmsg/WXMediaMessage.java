// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): title, description and the
// shared object of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** There is no WeChat to show a thumbnail, so it is not kept. */
    public final void setThumbImage(Bitmap bitmap) {
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
