package com.gartatia.videomanager.presentation.subchannel.view.preview.photoview;

import android.view.View;

/**
 * A single tap that landed on the shown image.
 */
public interface OnPhotoTapListener {

    /**
     * @param view the tapped view
     * @param x    where the tap fell across the image, from 0 (left edge) to 1 (right edge)
     * @param y    where the tap fell down the image, from 0 (top edge) to 1 (bottom edge)
     */
    void onPhotoTap(View view, float x, float y);
}
