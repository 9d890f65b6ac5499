/*
 * Touch events reach onTouch, which feeds both the scale detector and the gesture detector. Their
 * callbacks change suppMatrix: pinch, drag, and double tap through setScale or
 * AnimatedZoomRunnable. checkAndDisplayMatrix then pulls the image back inside the view and
 * redraws. The view reads the result through getDrawMatrix. Nothing moves until setDisplaySize has
 * given a positive image size, because getDisplayRect returns null before then. After cleanup
 * every path finds no view and does nothing. scrollEdge is written by the bounds check and read by
 * the drag handler to decide when the parent may take the touch.
 */
package com.gartatia.videomanager.presentation.subchannel.view.preview.photoview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.lang.ref.WeakReference;

/**
 * Pinch zoom, double-tap zoom and drag for a Drawee view. Fresco draws the image fitted to
 * the view; this class keeps a matrix of zoom and pan on top of that fit, which the view applies to
 * its canvas (getDrawMatrix). The image's own size (setDisplaySize) switches the gestures on.
 * Single taps go to the photo or view tap listener; with tapClose set, a single tap also finishes
 * the hosting activity.
 */
public class PhotoAttacher implements View.OnTouchListener {

    /**
     * Default zoom limits relative to the fitted image; a double tap cycles through these three.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    /**
     * Length in ms of a double-tap zoom animation.
     */
    private static final long DEFAULT_ZOOM_DURATION = 200L;

    /** Which side of the zoomed image touches the view's edge while dragging. */
    private static final int EDGE_NONE = -1;
    /**
     * EDGE_BOTH means the image is no wider than the view, so a drag either way may hand the touch
     * to the parent.
     */
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /** When true, a single tap finishes the activity that hosts the view. */
    public boolean tapClose = false;

    /**
     * Held weakly so this object does not keep the view alive; cleanup sets it to null.
     */
    private WeakReference<DraweeView<GenericDraweeHierarchy>> viewRef;
    private final Context context;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Zoom and pan applied on top of the fitted image; the only state changed by gestures.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Copy of suppMatrix handed out by getDrawMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch rectangle reused by every getDisplayRect call, so a returned rect is only valid
     * until the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private long zoomDuration = DEFAULT_ZOOM_DURATION;
    private boolean allowParentInterceptOnEdge = true;
    /**
     * Starts at EDGE_BOTH so the parent may take a drag before the first bounds check has run.
     */
    private int scrollEdge = EDGE_BOTH;
    private int imageWidth;
    private int imageHeight;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleChangeListener scaleChangeListener;
    private View.OnLongClickListener longClickListener;

    public PhotoAttacher(DraweeView<GenericDraweeHierarchy> view, Context context) {
        this.context = context;
        this.viewRef = new WeakReference<DraweeView<GenericDraweeHierarchy>>(view);
        // Replaces any touch listener the view already had; onTouch then consumes every event.
        view.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(defaultDoubleTapListener);
    }

    /**
     * The attached view, or null once cleanup has run.
     */
    public DraweeView<GenericDraweeHierarchy> getImageView() {
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * Takes the pixel size of the image that was just set. The zoom starts over at the fitted
     * image.
     */
    public void setDisplaySize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Reset before clamping so an old zoom is not applied to a new image.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        midScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    /**
     * The current zoom: 1 is the image as Fresco fits it, 2 twice that size.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        // Without rotation skewY is 0 and this equals scaleX, e.g. scaleX 2 gives 2.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Zooms to the given scale around the centre of the view, without animation.
     */
    public void setScale(float scale) {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        if (view != null) {
            // Centre of the full view size, padding included.
            setScale(scale, view.getWidth() / 2f, view.getHeight() / 2f, false);
        }
    }

    private void setScale(float scale, float focusX, float focusY, boolean animate) {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        if (view == null) {
            return;
        }
        if (animate) {
            // The runnable starts from the current scale, so an animation begun mid-zoom continues
            // from where the image is.
            view.post(new AnimatedZoomRunnable(getScale(), scale, focusX, focusY));
        } else {
            // setScale replaces the whole matrix, dropping any pan; the bounds check then
            // recentres or clamps the image.
            suppMatrix.setScale(scale, scale, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Replaces the built-in double tap (zoom to medium, then maximum, then back to minimum) and
     * single tap handling. Null restores the built-in one.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // Null falls back to the built-in listener, which is also where single taps and tapClose
        // are handled.
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : defaultDoubleTapListener);
    }

    /**
     * While true, a drag that reaches the image's left or right edge lets the parent (a pager)
     * take over the touch.
     */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setZoomTransitionDuration(long milliseconds) {
        zoomDuration = milliseconds;
    }

    /**
     * The zoom and pan to apply to the canvas before the view draws.
     */
    public Matrix getDrawMatrix() {
        drawMatrix.set(suppMatrix);
        return drawMatrix;
    }

    /**
     * Detaches from the view: removes the touch handling and forgets the view and the listeners.
     */
    public void cleanup() {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        if (view != null) {
            view.setOnTouchListener(null);
        }
        // After this getImageView returns null, so pending animations and later gestures stop
        // doing anything.
        viewRef = null;
        photoTapListener = null;
        viewTapListener = null;
        scaleChangeListener = null;
        longClickListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pager may only take the touch back once a drag reaches an image edge.
                ViewParent parent = v.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Both detectors see every event; onScroll checks the scale detector so a pinch does not
        // also pan.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view's own click handling never sees these events; long press is
        // delivered through longClickListener instead.
        return true;
    }

    private int getViewWidth(View view) {
        // Content width inside the padding, which the bounds check compares against.
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int getViewHeight(View view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Where the image is drawn in the view after the given matrix, or null before an image size is
     * known.
     */
    private RectF getDisplayRect(Matrix matrix) {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        // Both a missing view and an unknown image size give null, which makes the bounds check
        // and photo taps skip their work.
        if (view == null || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        // The image bounds as Fresco fits them in the view, before zoom; mapping through the
        // matrix gives the on-screen rect.
        view.getHierarchy().getActualImageBounds(displayRect);
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        // The view is redrawn only when the bounds check could run, that is once an image size is
        // known.
        if (view != null && checkMatrixBounds()) {
            view.invalidate();
        }
    }

    /**
     * Keeps the image on screen: an image smaller than the view is centred, a larger one may not
     * leave a gap at any edge. Records which horizontal edge is reached.
     */
    private boolean checkMatrixBounds() {
        DraweeView<GenericDraweeHierarchy> view = getImageView();
        RectF rect = getDisplayRect();
        if (view == null || rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        int viewHeight = getViewHeight(view);
        int viewWidth = getViewWidth(view);
        float deltaX = 0;
        float deltaY = 0;

        // Vertically a smaller image is centred; a larger one is moved so neither the top nor the
        // bottom leaves a gap.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // Example: view 1000 wide, image 600 wide at left 100 gives deltaX (1000-600)/2-100 = 100,
        // moving it to left 200, centred. An image 1500 wide at left 50 gives deltaX -50 and
        // EDGE_LEFT.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction is added after the gesture's own change, so the image never stays outside
        // the view.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // A degenerate span can yield NaN or infinity; the step is dropped instead of
                    // corrupting the matrix.
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    // Never above the maximum or below the minimum.
                    float scale = getScale();
                    // Example: scale 2.5 with factor 1.4 would reach 3.5, so factor becomes 3/2.5
                    // = 1.2 and the result is exactly maxScale.
                    if (scale * factor > maxScale) {
                        factor = maxScale / scale;
                    } else if (scale * factor < minScale) {
                        factor = minScale / scale;
                    }
                    // Scaling around the pinch centre keeps the point under the fingers fixed.
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                    if (scaleChangeListener != null) {
                        // The listener receives the clamped factor, not the raw one from the
                        // detector.
                        scaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            };

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // No panning while a pinch is running.
                    if (scaleDetector.isInProgress()) {
                        return false;
                    }
                    DraweeView<GenericDraweeHierarchy> view = getImageView();
                    if (view == null) {
                        return false;
                    }
                    // distanceX/Y are the last position minus the new one, so their negative moves
                    // the image with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    checkAndDisplayMatrix();

                    // distanceX is negative while the finger moves right, towards the left edge.
                    ViewParent parent = view.getParent();
                    if (parent != null && allowParentInterceptOnEdge) {
                        // EDGE_BOTH always releases; at the left edge only a rightward drag of at
                        // least 1 px releases, at the right edge only a leftward one.
                        if (scrollEdge == EDGE_BOTH
                                || (scrollEdge == EDGE_LEFT && distanceX <= -1f)
                                || (scrollEdge == EDGE_RIGHT && distanceX >= 1f)) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    DraweeView<GenericDraweeHierarchy> view = getImageView();
                    if (view != null && longClickListener != null) {
                        // The listener's return value is ignored.
                        longClickListener.onLongClick(view);
                    }
                }
            };

    private final GestureDetector.OnDoubleTapListener defaultDoubleTapListener =
            new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    DraweeView<GenericDraweeHierarchy> view = getImageView();
                    if (view == null) {
                        return false;
                    }
                    RectF rect = getDisplayRect();
                    // A tap outside the image, or before the size is known, falls to the view tap
                    // listener instead.
                    if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                        // Example: rect left 100, width 800, tap at x 500 gives (500-100)/800 =
                        // 0.5, the horizontal middle of the image.
                        float x = (e.getX() - rect.left) / rect.width();
                        float y = (e.getY() - rect.top) / rect.height();
                        photoTapListener.onPhotoTap(view, x, y);
                    } else if (viewTapListener != null) {
                        viewTapListener.onViewTap(view, e.getX(), e.getY());
                    }
                    // Runs after either listener, so the listener still sees the tap before the
                    // activity finishes.
                    if (tapClose && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Steps through medium, maximum and back to minimum, around the tapped point.
                    float scale = getScale();
                    // The 0.01 margin absorbs float rounding. Example: at 1.0 the tap zooms to
                    // 1.75; at 1.75 it goes to 3.0; at 3.0 it falls back to 1.0.
                    if (scale < midScale - 0.01f) {
                        setScale(midScale, e.getX(), e.getY(), true);
                    } else if (scale < maxScale - 0.01f) {
                        setScale(maxScale, e.getX(), e.getY(), true);
                    } else {
                        setScale(minScale, e.getX(), e.getY(), true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Returning false leaves intermediate double-tap events unhandled; the zoom
                    // runs once from onDoubleTap.
                    return false;
                }
            };

    /**
     * Moves the zoom from one scale to another over zoomDuration, one frame at a time.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focusX;
        private final float focusY;
        private final float zoomStart;
        private final float zoomEnd;
        private final long startTime;
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        AnimatedZoomRunnable(float zoomStart, float zoomEnd, float focusX, float focusY) {
            this.zoomStart = zoomStart;
            this.zoomEnd = zoomEnd;
            this.focusX = focusX;
            this.focusY = focusY;
            this.startTime = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            DraweeView<GenericDraweeHierarchy> view = getImageView();
            if (view == null) {
                return;
            }
            // A duration of 0 or less jumps straight to the end. Example: 200 ms duration, 100 ms
            // elapsed gives t 0.5, which the accelerate-decelerate curve maps to 0.5; from 1 to
            // 1.75 that is 1.375.
            float t = zoomDuration <= 0 ? 1f
                    : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) zoomDuration);
            float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
            // The step is relative to the current scale, so each frame lands on the target value
            // even if the bounds check moved the image.
            float delta = scale / getScale();
            suppMatrix.postScale(delta, delta, focusX, focusY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                // Repeats on each animation frame until t reaches 1, when the final frame sets
                // zoomEnd exactly.
                view.postOnAnimation(this);
            }
        }
    }
}
