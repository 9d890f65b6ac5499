/*
 * Test row holding one text line, set once by the constructor and never changed; its type is
 * always 2.
 */
package com.gartatia.videomanager.play.adapter.data;

/**
 * A test row showing one line of text.
 */
public class VideoTestData extends VideoBaseData {
    private String message;

    public VideoTestData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getType() {
        return 2;
    }
}
