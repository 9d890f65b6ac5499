/*
 * Control row with no data of its own; its type is always 0.
 */
package com.gartatia.videomanager.play.adapter.data;

/**
 * The control row (share, collect, like) that VideoAdapter puts at position 0.
 */
public class VideoControlData extends VideoBaseData {
    @Override
    public int getType() {
        return 0;
    }
}
