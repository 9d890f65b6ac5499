/*
 * Base of the three row kinds; each subclass returns a constant, never a value worked out from its
 * data.
 */
package com.gartatia.videomanager.play.adapter.data;

/**
 * One row of VideoAdapter. getType picks the row layout: 0 control row, 1 info row, 2 test row.
 */
public abstract class VideoBaseData {
    public abstract int getType();
}
