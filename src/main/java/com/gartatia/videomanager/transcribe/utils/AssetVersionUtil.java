/*
 * Records in preferences which version of the bundled sticker and mask assets has been extracted.
 * Callers compare the stored number with the current constant and re-extract when the two differ.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.Context;

import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.util.Log;

/**
 * 用于管理compose的资源版本
 */
public class AssetVersionUtil {
    private static final String STICKER_NAME = "sticker_asset";
    private static final int ASSET_STICKER_VERSION = 1;

    private static final String MASK_NAME = "mask_asset";
    private static final int ASSET_MASK_VERSION = 1;

    /**
     * sticker's version
     * @param context
     * @return true if the stored sticker version is the current one
     */
    public static boolean isStickerVersion(Context context) {
        // -1 comes back when nothing was stored, so a first run reports false; raising
        // ASSET_STICKER_VERSION to 2 also makes a stored 1 compare false until setStickerVersion
        // runs again.
        int pref = PrefUtils.getPrefInt(context, STICKER_NAME, -1);
        return pref == ASSET_STICKER_VERSION;
    }

    public static boolean isMaskVersion(Context context) {
        int pref = PrefUtils.getPrefInt(context, MASK_NAME, -1);
        return pref == ASSET_MASK_VERSION;
    }

    public static void setStickerVersion(Context context) {
        Log.i("jdoe", "set sticker's version is latest");
        PrefUtils.putPrefInt(context, STICKER_NAME, ASSET_STICKER_VERSION);
    }

    public static void setMaskVersion(Context context) {
        Log.i("jdoe", "set mask's version is latest");
        PrefUtils.putPrefInt(context, MASK_NAME, ASSET_MASK_VERSION);
    }
}
