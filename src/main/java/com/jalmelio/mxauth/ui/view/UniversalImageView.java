/*
 * Fresco drawee view that reads the maxWidth and maxHeight attributes and rebuilds its hierarchy
 * each time an image URL is set. The hierarchy applies a fade, an optional circle or corner
 * rounding and a fixed aspect ratio. It can also resize its layout to the image it loads. The
 * circle, corner, ratio and auto-size setters only store fields that take effect at the next
 * setImageUrl, while the dim color is painted over the image at the next draw.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalmelio.sdk.imageloader.ImageLoader;

public class UniversalImageView extends SimpleDraweeView {

	public UniversalImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Context context;

	public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		// Each attribute sits in its own one-element array, so index 0 is its value. A missing
		// attribute gives 0, which adjustSize treats as no explicit limit.
		TypedArray a = context
				.obtainStyledAttributes(attrs, MAX_WIDTH_ATTR);
		maxWidthLimit = a
				.getDimensionPixelSize(0, 0);
		a.recycle();

		a = context.obtainStyledAttributes(attrs,
				MAX_HEIGHT_ATTR);
		maxHeightLimit = a
				.getDimensionPixelSize(0, 0);
	}

	/**
	 * Runs on every setImageUrl, so the settings stored most recently are the ones applied.
	 */
	private void applyHierarchy() {

		if (hasRatio) {
			this.setAspectRatio(aspectRatio);
		}

		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(
				getResources());

		builder.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
				.setFadeDuration(300);

		// The base radius is replaced at once by cornersRadius. These params are used only when
		// circle mode is on or the radius is non-zero.
		RoundingParams roundingParams = RoundingParams
				.fromCornersRadius(5f);
		roundingParams.setRoundAsCircle(asCircle);
		roundingParams.setCornersRadius(cornersRadius);
		if (asCircle || cornersRadius != 0)
			builder.setRoundingParams(roundingParams);

		setHierarchy(builder.build());
		// With autoSize on, each final image's pixel size is passed to adjustSize, which resizes
		// the layout to fit it.
		if (autoSize) {
			setController(((PipelineDraweeControllerBuilder) getControllerBuilder())
					.setControllerListener(new BaseControllerListener<ImageInfo>() {
						@Override
						public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
							super.onFinalImageSet(id, imageInfo, anim);
							adjustSize(imageInfo.getWidth(), imageInfo.getHeight());
						}
					}).build());
		}
	}

	/**
	 * Forwards to the shared ImageLoader instance and does nothing to this view.
	 */
	public static void setPauseWork(boolean paused) {
		ImageLoader.getInstance().setPauseWork(paused);
	}

	/**
	 * Example: an 800x600 image with a maximum width of 400 gives a ratio of 1.333, w 400 and h
	 * 300. With a maximum height of 200, h becomes 200, w becomes 200 * 1.333 = 266, and the
	 * image is center-cropped.
	 */
	public void adjustSize(int width, int height) {
		Log.d("autoSize", "autoSize: " + width + "dd" + height);
		// The image's own ratio replaces any ratio set earlier; a height of 0 makes the float
		// ratio infinite or NaN.
		setRatio((float) width / height);
		this.setAspectRatio(aspectRatio);
		int maxWidth = 0;
		int maxHeight = 0;

		// Without a width limit the current view width is used, and that is 0 before layout, in
		// which case the image's own width is kept.
		if (maxWidthLimit > 0)
			maxWidth = maxWidthLimit;
		else
			maxWidth = getWidth();

		maxHeight = maxHeightLimit;
		int w = width;
		int h = 0;
		if (maxWidth > 0)
			w = Math.min(width, maxWidth);
		h = (int) (w / aspectRatio);
		boolean isScale = false;
		if (maxHeight > 0 && h > maxHeight) {
			h = maxHeight;
			w = (int) (h * aspectRatio);
			isScale = true;
		}

		// Center crop is switched on here and never switched back, so it stays for later images on
		// this view.
		if (isScale) {
			getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		}
		// Writes into the existing layout params, which must be non-null, as they are once the
		// view has a parent.
		getLayoutParams().width = w;
		getLayoutParams().height = h;
		invalidate();
	}

	private boolean hasRatio = false;
	private float aspectRatio = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A dim color of 0 means no overlay; any other color is drawn over the whole canvas after
		// the image.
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

	public void setDimColor(int dimColor) {
		this.dimColor = dimColor;
	}

	public void setImageUrl(Uri imageUrl) {
		applyHierarchy();
		super.setImageURI(imageUrl);
	}

	public void setImageUrl(String imageUrl) {
		if (imageUrl.startsWith("/"))
			imageUrl = "file://" + imageUrl;
		setImageUrl(Uri.parse(imageUrl));
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		// Only stores the limit for adjustSize and does not call the ImageView implementation.
		this.maxHeightLimit = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		this.maxWidthLimit = maxWidth;
	}

	/**
	 * After this, hasRatio stays true, so applyHierarchy applies this ratio again on every later
	 * setImageUrl.
	 */
	public void setRatio(float ratio) {
		this.aspectRatio = ratio;
		hasRatio = true;
	}

	private boolean asCircle = false;
	private boolean autoSize = false;
	private int cornersRadius = 0;
	int dimColor;

	private static final int[] MAX_WIDTH_ATTR = { android.R.attr.maxWidth };
	private static final int[] MAX_HEIGHT_ATTR = { android.R.attr.maxHeight };
	private int maxWidthLimit;
	private int maxHeightLimit;
	private static final String TAG = UniversalImageView.class.getName();

}
