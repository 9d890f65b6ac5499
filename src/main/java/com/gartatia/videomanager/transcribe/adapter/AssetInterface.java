/*
 * Callback contract shared by the asset adapters: each method receives the tapped item, whether a
 * mask, a sticker or a theme.
 */
package com.gartatia.videomanager.transcribe.adapter;

import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;
import com.gartatia.videomanager.transcribe.data.StickerEntity;

public class AssetInterface {

    public interface OnAssetClickListener{
        void onMaskClick(MaskPOJO data);
        void onStickerClick(StickerEntity data);
        void onMVClick(POThemeSingle data);
    }

}
