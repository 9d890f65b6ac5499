package com.gartatia.videomanager.presentation.subchannel.view.preview.photoview;

/**
 * A pinch changed the zoom of the image.
 */
public interface OnScaleChangeListener {

    /**
     * @param scaleFactor the change of this step: above 1 zooms in, below 1 zooms out
     * @param focusX      the pinch centre in the view's pixels
     * @param focusY      the pinch centre in the view's pixels
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
