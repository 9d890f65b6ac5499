/*
 * Wraps a Fresco drawee view that loads an image from a URL or a local path. The display options
 * set through setAsCircle, setCornersRadius, setRatio, setAutoSize and the placeholder flag take
 * effect only at the next setImageUrl, because each load rebuilds the hierarchy from them first.
 * With autoSize on, a controller listener resizes the view to the decoded image, bounded by the
 * maxWidth and maxHeight read from XML or set through the setters. onDraw paints dimColor over the
 * image, and setPauseWork pauses or resumes the shared image pipeline for every view at once.
 */
package com.gartatia.videomanager.presentation.common.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.util.ViewUtils;

/**
 * 下载图片控件(wrapper SimpleDraweeView).
 */
public class UniversalImageView extends SimpleDraweeView {

    private static final String TAG = UniversalImageView.class.getName();

    private static final int[] MAX_WIDTH_ATTRS = new int[]{android.R.attr.maxWidth};
    private static final int[] MAX_HEIGHT_ATTRS = new int[]{android.R.attr.maxHeight};

    /**
     * Color painted over the drawn image in onDraw; 0 turns the overlay off.
     */
    int dimColor;
    /**
     * Set by setRatio and never cleared, so once any ratio is given, every later load applies an
     * aspect ratio.
     */
    private boolean hasRatio = false;
    private float ratio = 0.0f;

    private boolean asCircle = false;
    private boolean autoSize = false;
    private int cornersRadius = 0;
    private boolean usePlaceholder = false;

    /**
     * Read from android:maxWidth and android:maxHeight, and 0 when absent. resizeToImage treats 0
     * as no limit; for width it then falls back to the current view width.
     */
    private int maxWidth;
    private int maxHeight;

    private UniversalImagePOJO data;
    private Context context;

    public UniversalImageView(Context context) {
        this(context, null);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Each attribute is read from its own single-entry array, so index 0 is the one value
        // requested.
        TypedArray a = context.obtainStyledAttributes(attrs, MAX_WIDTH_ATTRS);
        maxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, MAX_HEIGHT_ATTRS);
        maxHeight = a.getDimensionPixelSize(0, 0);

        ViewUtils.initView(this);
    }

    private void configureHierarchy() {
        // Applied only after a ratio was set, so otherwise the view keeps its layout size.
        if (hasRatio) {
            setAspectRatio(ratio);
        }

        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder
                .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setFadeDuration(300);

        if (usePlaceholder) {
            // A new hierarchy is built on every load, so each call picks a fresh random
            // placeholder.
            hierarchyBuilder.setPlaceholderImage(getRandomDrawable());
        }

        //设置圆角
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // The params start at radius 5, but the field replaces that on the next line. They are
        // installed only when a circle or a nonzero radius is asked for.
        roundingParams.setRoundAsCircle(asCircle);
        roundingParams.setCornersRadius(cornersRadius);
        if (asCircle || cornersRadius != 0) {
            hierarchyBuilder.setRoundingParams(roundingParams);
        }

        setHierarchy(hierarchyBuilder.build());

        // With autoSize on, this listener calls resizeToImage with the decoded width and height
        // once the final image is set.
        if (autoSize) {
            setController(((PipelineDraweeControllerBuilder) getControllerBuilder())
                    .setControllerListener(new BaseControllerListener<Object>() {
                        public void resizeOnFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            resizeToImage(imageInfo.getWidth(), imageInfo.getHeight());
                        }

                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            // The image info arrives typed as Object, so it is cast to ImageInfo
                            // to read the decoded size.
                            resizeOnFinalImage(id, (ImageInfo) imageInfo, anim);
                        }
                    })
                    .build());
        }
    }

    private int getRandomDrawable() {
        int placeholderDrawable;
        // Math.random() is in [0, 1), so the expression floors to 1 through 5 with equal chance.
        // For example, 0.73 gives floor(4.65) = 4. The default case takes 5.
        switch ((int) Math.floor(Math.random() * 5 + 1)) {
            case 1:
                placeholderDrawable = R.drawable.tw_placeholder_drawable_1;
                break;
            case 2:
                placeholderDrawable = R.drawable.tw_placeholder_drawable_2;
                break;
            case 3:
                placeholderDrawable = R.drawable.tw_placeholder_drawable_3;
                break;
            case 4:
                placeholderDrawable = R.drawable.tw_placeholder_drawable_4;
                break;
            default:
                placeholderDrawable = R.drawable.tw_placeholder_drawable_5;
                break;
        }
        return placeholderDrawable;
    }

    public static void setPauseWork(boolean pause) {
        // Acts on the one global pipeline, so a pause called from any instance pauses fetches for
        // all image views until resume is called.
        if (pause) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }

    /**
     * Sets the aspect ratio from the decoded size, then sets layout width and height. An 800×400
     * image gives ratio 2.0. Capped to a 600 px width, it gives height 600 / 2.0 = 300; capped
     * further to a 200 px height, it gives width 200 * 2.0 = 400.
     */
    public void resizeToImage(int width, int height) {
        Log.d("autoSize", "autoSize: " + width + "dd" + height);
        // Stored through setRatio, so hasRatio becomes true and later loads reuse this ratio.
        setRatio((float) width / height);
        setAspectRatio(ratio);

        // Without a max width, the current view width caps the image. If that is 0 too, as before
        // layout, the decoded width is kept.
        int usingMaxWidth = maxWidth > 0 ? maxWidth : getWidth();
        int usingMaxHeight = maxHeight;

        if (usingMaxWidth > 0) {
            width = Math.min(width, usingMaxWidth);
        }

        int calcedHeight = (int) (width / ratio);
        if (usingMaxHeight > 0 && calcedHeight > usingMaxHeight) {
            // When the height cap wins, the width is derived back from the capped height and the
            // image is center-cropped into the box.
            calcedHeight = maxHeight;

            width = (int) (calcedHeight * ratio);
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }

        // The layout params are changed in place, so the view must already have params from its
        // parent.
        getLayoutParams().width = width;
        getLayoutParams().height = calcedHeight;

        invalidate();
    }

    public void setImageUrlWithPlaceholder(String url, boolean usePlaceholder) {
        // The flag stays set for later loads too, since only this method changes it.
        this.usePlaceholder = usePlaceholder;
        setImageUrl(url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after the image, so a translucent color dims it.
        if (dimColor != 0) {
            canvas.drawColor(dimColor);
        }
    }

    public void setAsCircle(boolean asCircle) {
        this.asCircle = asCircle;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public void setData(UniversalImagePOJO data) {
        this.data = data;

        // A size with a zero or negative side leaves any earlier ratio in place.
        if (this.data.width > 0 && this.data.height > 0) {
            setRatio((float) this.data.width / this.data.height);
        }

        setImageUrl(data.url);
    }

    public void setDimColor(int dimColor) {
        this.dimColor = dimColor;
    }

    public void setImageUrl(Uri uri) {
        // The hierarchy is rebuilt before the URI is handed over, so any option changed since the
        // last load applies to this one.
        configureHierarchy();
        super.setImageURI(uri);
    }

    public void setImageUrl(String url) {
        // A null or empty URL is ignored: there is no load and no hierarchy change, so the
        // previous image stays.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
            setImageUrl(Uri.parse(url));
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // Only stored for resizeToImage; the superclass setter is not called.
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.hasRatio = true;
    }

}
