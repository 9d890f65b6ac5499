/*
 * Info row holding one message string, set once by the constructor and never changed; its type is
 * always 1.
 */
package com.gartatia.videomanager.play.adapter.data;

/**
 * An info row showing a message about the video.
 */
public class VideoInfoData extends VideoBaseData {
    private String message;

    public VideoInfoData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getType() {
        return 1;
    }
}
