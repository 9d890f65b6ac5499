/*
 * Describes one sticker: its image and music paths, declared pixel size, cover, flags and a type
 * code. isGif compares the code with GIF, which Sticker uses to choose animated or still handling.
 */
package com.gartatia.videomanager.transcribe.data;

public class StickerEntity extends BaseThemePOJO {

    public static final int SINGLE_PNG = 1;

    public static final int GIF = 2;

    public String category;

    public String name;

    public String rootPath;

    public String imagePath;

    public String musicPath;

    public int height;

    public int width;

    public String cover;

    public String coverPath;

    public boolean isMP3;

    public boolean isNative;

    public int duration;

    public int type;

    public boolean isGif() {
        return type == GIF;
    }

    public boolean isLoading = false;
}
