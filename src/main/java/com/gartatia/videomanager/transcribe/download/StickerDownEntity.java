/*
 * Declares a BaseEntity subtype for stickers that adds no members.
 */
package com.gartatia.videomanager.transcribe.download;

import com.mx.zendezo.entity.BaseEntity;

public class StickerDownEntity extends BaseEntity {
}
