/*
 * Holds a sticker list in one public field that starts as null.
 */
package com.gartatia.videomanager.transcribe.data;

import java.util.ArrayList;

/**
 * 贴纸适配器需要显示的列表
 */

public class StickerPOJO {
    public ArrayList<StickerEntity> list;
}
