// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): title, description, thumbnail
// and the shared object of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Keeps the thumbnail as JPEG bytes. */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs() && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024) && !TextUtils.isEmpty(title);
    }
}
