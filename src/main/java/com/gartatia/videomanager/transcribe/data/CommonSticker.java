/*
 * Decodes the delete and rotate control icons once and keeps them in one shared instance, along
 * with their pixel sizes and two anti-aliased paints. The instance is created on the first
 * getInstance call and returned unchanged afterwards, so every caller reads the same bitmaps and
 * paints.
 */
package com.gartatia.videomanager.transcribe.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.gartatia.videomanager.R;

public class CommonSticker {

    public final Bitmap deleteBmp;
    public final Bitmap controlBmp;
    public final int deleteBmpWidth;
    public final int deleteBmpHeight;
    public final int controlBmpWidth;
    public final int controlBmpHeight;
    public final Paint paint;
    public final Paint paintFrame;

    /**
     * Control codes; the values 1 and 3 are unused, so the codes do not form a contiguous range.
     */
    public final int CTR_NONE = -1;
    public final int CTR_LEFT_TOP = 0;
    public final int CTR_RIGHT_BOTTOM = 2;
    public final int CTR_MID_MID = 4;

    private static CommonSticker mInstance = null;

    private CommonSticker(Context context){
        deleteBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_attir_delete_normal);
        controlBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_attir_rotate_normal);
        deleteBmpWidth = deleteBmp.getWidth();
        deleteBmpHeight = deleteBmp.getHeight();
        controlBmpWidth = controlBmp.getWidth();
        controlBmpHeight = controlBmp.getHeight();
        paint =  new Paint();
        paint.setAntiAlias(true);
        paintFrame =  new Paint();
        // The frame paint draws opaque white.
        paintFrame.setColor(0xFFFFFFFF);
        paintFrame.setAntiAlias(true);
    }

    /**
     * Only the context from the first call is used to build the instance; later calls ignore their
     * context and return the stored object.
     */
    public static CommonSticker getInstance(Context context){
        if(mInstance == null){
            mInstance = new CommonSticker(context);
        }
        return mInstance;
    }

}
