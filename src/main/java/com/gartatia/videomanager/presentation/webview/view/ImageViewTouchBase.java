/*
 * Subclasses zoom and pan through zoomTo, zoomToAnimated and panBy; each change goes into
 * suppMatrix and is pushed to the view with setImageMatrix. A new bitmap resets the zoom. Layout
 * refits the base matrix but keeps suppMatrix, so the user's zoom stays relative to the new fit.
 * Fitting needs a laid-out view, so a bitmap set before layout is fitted later in onLayout.
 */
package com.gartatia.videomanager.presentation.webview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap through two matrices: the base matrix fits the whole bitmap
 * into the view (centred), the supplementary matrix holds the user's zoom and pan. The product is
 * set as the image matrix, so getImageMatrix() maps bitmap coordinates to view coordinates.
 * getScale() is the zoom of the supplementary matrix (1 = fitted).
 */
public class ImageViewTouchBase extends ImageView {

    /**
     * Multiplier on the bitmap-to-view size ratio that sets maxZoom.
     */
    private static final float MAX_ZOOM_FACTOR = 4f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The bitmap shown, or null. */
    protected Bitmap displayedBitmap;
    /**
     * Upper limit for zoomTo, recomputed on each fit; 1 until a bitmap has been fitted.
     */
    protected float maxZoom = 1f;

    public ImageViewTouchBase(Context context) {
        super(context);
        // MATRIX scale type is needed so the view uses the matrices set here instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits after every layout pass while a bitmap is shown, so a size change keeps the image
        // fitted.
        if (displayedBitmap != null && getWidth() > 0 && getHeight() > 0) {
            fitBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap fitted into the view, with zoom and pan reset.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        displayedBitmap = bitmap;
        suppMatrix.reset();
        // Before layout the width is 0, so the base is left as identity until onLayout fits it.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            fitBaseMatrix();
        } else {
            baseMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void fitBaseMatrix() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = displayedBitmap.getWidth();
        float h = displayedBitmap.getHeight();
        baseMatrix.reset();
        // Example: view 1080x1920, bitmap 2160x1440 gives scale min(0.5, 1.33) = 0.5, a 1080x720
        // image moved down (1920-720)/2 = 600, and maxZoom max(1, 2*4) = 8.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        maxZoom = Math.max(1f, Math.max(w / viewWidth, h / viewHeight) * MAX_ZOOM_FACTOR);
    }

    /** Base matrix followed by the user's zoom and pan. */
    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so suppMatrix works in view coordinates.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getScale(Matrix matrix) {
        matrix.getValues(matrixValues);
        // Reads only the x scale entry; zoom is always uniform here.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getScale() {
        return getScale(suppMatrix);
    }

    /**
     * Moves the image so that, on each asked axis, it is centred when smaller than the view and
     * leaves no gap at an edge when larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (displayedBitmap == null) {
            return;
        }
        // Bitmap bounds mapped through the full matrix give where the image sits in the view.
        RectF rect = new RectF(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            // Strictly smaller is centred; the same size at an offset is pulled back by the edge
            // checks.
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The matrix is only pushed when something actually moved.
        if (deltaX != 0 || deltaY != 0) {
            postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    protected void postTranslate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    /** Moves the image by the given view pixels. */
    protected void panBy(float deltaX, float deltaY) {
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to the given scale (at most maxZoom) around the view point, then centres.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // There is no lower clamp here; callers decide the minimum.
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // Relative factor: at scale 2 asking for 3 posts 1.5.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // Re-centres after each step so zooming out never leaves the image off-centre.
        center(true, true);
    }

    /**
     * zoomTo spread over durationMs milliseconds on the main thread.
     */
    protected void zoomToAnimated(final float scale, final float centerX, final float centerY,
            final float durationMs) {
        final float oldScale = getScale();
        // Linear in time. Example: 1 to 3 over 300 ms is 2/300 per ms, so at 150 ms the scale is
        // 2.
        final float incrementPerMs = (scale - oldScale) / durationMs;
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Capped at durationMs so the last step lands exactly on the target scale.
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    // Posted again straight away rather than per display frame, until the duration
                    // has passed.
                    handler.post(this);
                }
            }
        });
    }
}
