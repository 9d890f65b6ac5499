package com.gartatia.videomanager.presentation.subchannel.view.preview.photoview;

import android.view.View;

/**
 * A single tap anywhere on the view, also outside the shown image.
 */
public interface OnViewTapListener {

    /**
     * @param view the tapped view
     * @param x    tap position in the view's pixels
     * @param y    tap position in the view's pixels
     */
    void onViewTap(View view, float x, float y);
}
