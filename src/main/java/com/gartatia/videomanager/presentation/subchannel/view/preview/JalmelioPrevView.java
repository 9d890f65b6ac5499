/*
 * A pinch-zoom image preview that loads its picture through Fresco and hands gestures and the draw
 * transform to a PhotoAttacher. The attacher is created in each constructor, created again on
 * attach if needed, and cleaned up on detach; most zoom and listener methods just forward to it.
 * setImageUrl rebuilds the hierarchy and controller, and its load callbacks resize the view from
 * the decoded image, turn the draw matrix back on, pass the image size to the attacher and notify
 * the OnLoadingListener. onDraw applies the attacher's matrix only while matrixEnabled is true,
 * and static helpers report whether a source can be shown without a download.
 */
package com.gartatia.videomanager.presentation.subchannel.view.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.URLUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.OnLoadingListener;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.OnPhotoTapListener;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.OnScaleChangeListener;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.OnViewTapListener;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.PhotoAttacher;

public class JalmelioPrevView extends UniversalImageViewOld {

    private static final String TAG = JalmelioPrevView.class.getName();
    private Context context;
    private PhotoAttacher attacher;

    /**
     * When true, onDraw concatenates the attacher's matrix before drawing. setImageUrl clears it
     * and the intermediate or final image callbacks set it again, so the matrix is applied only
     * once an image of known size has been set.
     */
    private boolean matrixEnabled = true;

    /**
     * Optional; every load callback checks it for null before calling it.
     */
    private OnLoadingListener loadingListener;
    private boolean showLoading;
    /**
     * Actual-image scale type used by the next setImageUrl call. setImageUrl overwrites it with
     * CENTER_INSIDE for any non-HTTP source, and that value stays in place for later calls.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;

    public JalmelioPrevView(Context context) {
        super(context);
        this.context = context;
        // The forwarding methods below use attacher without a null check, so it must exist before
        // any of them can run.
        initAttacher();
    }

    public JalmelioPrevView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttacher();
    }

    public JalmelioPrevView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttacher();
    }

    /**
     * True when the source image is already in Fresco's disk cache, so showing it needs no
     * download. A null or empty source is never loaded.
     */
    public static boolean isSourceLoaded(String source) {
        // The empty check runs first, so isCached never receives null.
        return !TextUtils.isEmpty(source) && isCached(source);
    }

    /**
     * True when the source image can be shown without a download: a path on the device (anything
     * that is not an http or https URL) or a URL already in the disk cache. A null or empty source
     * is not local.
     */
    public static boolean isLocalSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        // A plain path such as /sdcard/a.jpg fails both URL checks and counts as local with no
        // cache lookup; an https URL falls through to the disk cache check.
        if (!URLUtil.isHttpUrl(source) && !URLUtil.isHttpsUrl(source)) {
            return true;
        }
        return isSourceLoaded(source);
    }

    protected void initAttacher() {
        // Keeps an existing attacher, and its zoom settings, while it still reports an image view;
        // otherwise builds a new one. onAttachedToWindow calls this again after a detach has
        // cleaned the attacher up.
        if (this.attacher == null || this.attacher.getImageView() == null) {
            this.attacher = new PhotoAttacher(this, context);
        }
    }

    /**
     * The load callbacks call this with the decoded image's pixel width and height, not with the
     * view's layout size.
     */
    public void setDisplaySize(int dw, int dh) {
        attacher.setDisplaySize(dw, dh);
    }

    public float getMaximumScale() {
        return this.attacher.getMaximumScale();
    }

    public float getMediumScale() {
        return this.attacher.getMediumScale();
    }

    public float getMinimumScale() {
        return this.attacher.getMinimumScale();
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return this.attacher.getOnPhotoTapListener();
    }

    public OnViewTapListener getOnViewTapListener() {
        return this.attacher.getOnViewTapListener();
    }

    public float getScale() {
        return this.attacher.getScale();
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs before super so an attacher exists again before the view resumes drawing after a
        // detach.
        initAttacher();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the attacher's resources; onAttachedToWindow re-creates it if it no longer
        // reports an image view.
        this.attacher.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore bracket the matrix so it affects only this view's drawing. The
        // parent's onDraw, including its dim fill, runs with the matrix applied.
        int saveCount = canvas.save();

        if (matrixEnabled) {
            canvas.concat(this.attacher.getDrawMatrix());
        }

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * override onTouchEvent and catch java.lang.IllegalArgumentException
     *
     * @param event A MotionEvent describing the touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the superclass is printed and the event is reported as
        // not consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        this.attacher.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    public void setEnableDraweeMatrix(boolean enabled) {
        // A false value lasts only until the next image callback from setImageUrl sets the flag
        // back to true.
        this.matrixEnabled = enabled;
    }

    public void setImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImageUrl(String imageUrl) {
        if (!URLUtil.isHttpUrl(imageUrl) && !URLUtil.isHttpsUrl(imageUrl)) {
            imageUrl = "file://" + imageUrl;
            keepLayoutSize = false;
            scaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
        }
        // Off until the first image callback, so the attacher's current matrix is not applied
        // while the new image loads.
        matrixEnabled = false;
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());

        // 5 px corners, and the black overlay colour paints over the corners instead of clipping
        // them.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setOverlayColor(getResources().getColor(R.color.black));
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setRoundingParams(roundingParams)
                .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setActualImageScaleType(scaleType)
                .setProgressBarImage(R.color.transparent)
                .setProgressBarImage(R.drawable.tm_webview_loading)
                .build();

        PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        // Passing the current controller lets Fresco reuse it instead of allocating a new one.
        AbstractDraweeController controller = draweeControllerBuilder.setUri(Uri.parse(imageUrl))
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener() {

                    // Intermediate images get the same sizing as the final image but report
                    // onPreviewLoaded instead of onLoadingComplete.
                    protected void handleIntermediateImageSet(String id, ImageInfo imageInfo) {
                        super.onIntermediateImageSet(id, imageInfo);
                        // The parent may resize the layout here, while the attacher's display size
                        // below uses the decoded dimensions. With null imageInfo the matrix is
                        // still re-enabled but the display size is left unchanged.
                        updateSizeFromImage(imageInfo);
                        matrixEnabled = true;
                        if (null != imageInfo) {
                            setDisplaySize(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                        if (null != loadingListener) {
                            loadingListener.onPreviewLoaded();
                        }
                    }

                    protected void handleFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        updateSizeFromImage(imageInfo);
                        matrixEnabled = true;
                        if (null != imageInfo) {
                            setDisplaySize(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                        if (null != loadingListener) {
                            loadingListener.onLoadingComplete();
                        }
                    }

                    /* (non-Javadoc)
                     * @see com.facebook.drawee.controller.BaseControllerListener#onFailure(java.lang.String, java.lang.Throwable)
                     */
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // The listener is told about the failure and the matrix stays off, so
                        // whatever the hierarchy shows is drawn without the zoom transform.
                        super.onFailure(id, throwable);
                        if (null != loadingListener) {
                            loadingListener.onLoadingFailed();
                        }
                        matrixEnabled = false;
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // Fresco passes the image info as an untyped object; this override casts
                        // it to ImageInfo and routes it to handleFinalImageSet.
                        handleFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        super.onIntermediateImageFailed(id, throwable);
                        // Only a later intermediate or final image turns the matrix back on.
                        matrixEnabled = false;
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        handleIntermediateImageSet(id, (ImageInfo) imageInfo);
                    }
                })
                .build();
        // The hierarchy is rebuilt on every call, so a changed scale type takes effect here;
        // setting the controller then starts the load.
        setHierarchy(hierarchy);
        setController(controller);
    }

    /**
     * Set the max pinch zoom scale of the image
     *
     * @param scale float. The max zoom scale
     */
    public void setMaximumScale(float scale) {
        this.attacher.setMaximumScale(scale);
    }

    /**
     * Set the medium pinch zoom scale of the image
     *
     * @param scale The medium scale you want the image to have
     */
    public void setMediumScale(float scale) {
        this.attacher.setMediumScale(scale);
    }

    /**
     * set the min pinch zoom scale of the image
     *
     * @param scale float. The min zoom scale
     */
    public void setMinimumScale(float scale) {
        this.attacher.setMinimumScale(scale);
    }

    /**
     * Register a callback to be invoked when the Photo displayed by this view is double tapped.
     *
     * @param listener - Listener to be registered.
     * @see GestureDetector.OnDoubleTapListener
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.attacher.setOnDoubleTapListener(listener);
    }


    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.loadingListener = onLoadingListener;
    }


    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Does not call super, so the long-click listener is held only by the attacher.
        this.attacher.setOnLongClickListener(l);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        Log.e(TAG, "setOnPhotoTapListener");
        this.attacher.setOnPhotoTapListener(listener);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangedListener) {
        this.attacher.setOnScaleChangeListener(onScaleChangedListener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {

        Log.e(TAG, "setOnViewTapListener");
        this.attacher.setOnViewTapListener(listener);
    }

    public void setScale(float scale) {
        this.attacher.setScale(scale);
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setTapClose(boolean tapClose) {

        this.attacher.tapClose = tapClose;
    }

    /**
     * @param milliseconds Sets how long the zoom interpolation should last
     */
    public void setZoomTransitionDuration(long milliseconds) {
        this.attacher.setZoomTransitionDuration(milliseconds);
    }
}
