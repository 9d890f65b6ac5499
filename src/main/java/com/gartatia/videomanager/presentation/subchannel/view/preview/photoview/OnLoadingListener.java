package com.gartatia.videomanager.presentation.subchannel.view.preview.photoview;

/**
 * Progress of one image load in JalmelioPrevView.
 */
public interface OnLoadingListener {

    /**
     * A first, low-resolution version of the image is on screen.
     */
    void onPreviewLoaded();

    /**
     * The full image is on screen.
     */
    void onLoadingComplete();

    /**
     * The image could not be loaded.
     */
    void onLoadingFailed();
}
