/*
 * An ImageView that hands URL loads to the shared ImageLoader and keeps loading, loaded and failed
 * flags that the protected mark methods switch, telling an optional listener about success or
 * failure. Whenever its drawable is replaced, it marks RecyclingBitmapDrawable layers in the new
 * drawable as displayed and those in the old one as no longer displayed. applyShowType turns a
 * BitmapDrawable into a circle or a rounded-corner image and can fade it in from transparent.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.ImageLoaderLog;
import com.jalmelio.sdk.imageloader.utils.RecyclingBitmapDrawable;

/**
 * ImageView显示图片，自动标记图片资源的显示状态
 * 
 */
public class RecyclingImageView extends ImageView {

	/**
	 *  回调接口
	 */
	public interface ImageLoadListener {
		/**
		 * 图片加载成功时回调
		 */
		public void onLoadSuccess();

		/**
		 * 图片加载失败时回调
		 */
		public void onLoadFail();
	}

	/**
	 * 默认图片
	 */
	private int defaultImageResId;

	/**
	 * The shared singleton, fetched by init from both constructors.
	 */
	private ImageLoader imageLoader;

	/**
	 * 当前状态
	 */
	private boolean loading = false;

	/**
	 * All three state flags start false; after any mark method, exactly one of loading, loaded and
	 * loadFailed is true.
	 */
	private boolean loaded = false;

	private boolean loadFailed = false;

	/**
	 * Optional; when it is null, success and failure go unreported.
	 */
	private ImageLoadListener imageLoadListener;

	/**
	 * Read by applyShowType: when true, the image is shown through a 400 ms transition from
	 * transparent.
	 */
	private boolean fadeInBitmap = false;

	/**
	 * The corner radius in pixels, used only for ROUND_CORNER; it defaults to 5.
	 */
	private int roundPixels = 5;

	public RecyclingImageView(Context context) {
		super(context);
		init(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 标记Drawable的显示状态，LayerDrawable逐层处理
	 * 
	 * @param displayed true 表示正在显示，false 表示不再显示
	 */
	private static void recycleDrawable(Drawable d, boolean displayed) {
		// A null drawable is ignored, and drawables of any other type are left unmarked.
		if (d != null) {
			if (d instanceof RecyclingBitmapDrawable) {
				RecyclingBitmapDrawable rbd = (RecyclingBitmapDrawable) d;
				rbd.setIsDisplayed(displayed);
			} else if (d instanceof LayerDrawable) {
				// TransitionDrawable is a LayerDrawable, so the fade-in wrapper built by
				// applyShowType is unpacked here and its bitmap layer is marked too.
				LayerDrawable ld = (LayerDrawable) d;
				final int number = ld.getNumberOfLayers();
				for (int i = 0; i < number; i++) {
					recycleDrawable(ld.getDrawable(i), displayed);
				}
			}
		}
	}

	/**
	 * 显示图片
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		try {
			// The old drawable must be read before super replaces it, because afterwards
			// getDrawable returns the new one.
			Drawable d = getDrawable();
			super.setImageDrawable(drawable);

			recycleDrawable(drawable, true);
			recycleDrawable(d, false);
		} catch (Exception e) {
			ImageLoaderLog.error(e);
		}
	}

	/**
	 * 显示默认图片
	 */
	private void showDefaultImage() {
		try {
			// Zero means no default has been set, so the view is cleared instead.
			if (defaultImageResId != 0) {
				setImageResource(defaultImageResId);
			} else {
				setImageBitmap(null);
			}
		} catch (Exception e) {
			ImageLoaderLog.error(e);
		}
	}

	/**
	 * Unlike markLoaded and markFailed, this one notifies no listener.
	 */
	protected void markLoading() {
		loading = true;
		loaded = false;
		loadFailed = false;
	}

	protected void markLoaded() {
		loading = false;
		loaded = true;
		loadFailed = false;
		if (imageLoadListener != null) {
			imageLoadListener.onLoadSuccess();
		}
	}

	protected void markFailed() {
		loading = false;
		loaded = false;
		loadFailed = true;
		if (imageLoadListener != null) {
			imageLoadListener.onLoadFail();
		}
	}

	/**
	 * 显示图片逻辑
	 * 
	 * @param url  图片地址
	 * @param loadType 加载类型
	 * @param saveType 保存类型
	 * @param showType 显示类型
	 */
	public void loadImage(String url, CacheConfig.LoadType loadType, CacheConfig.SaveType saveType, CacheConfig.ShowType showType) {
		ImageLoaderLog.debug("setImageUrl" + " url = " + url + "" + " loadType = " + loadType + " saveType = " + saveType
				+ " showType = " + showType);

		try {
			// A null or empty url shows the default image without calling the loader; the state
			// flags and the listener are not touched on this path.
			if (TextUtils.isEmpty(url)) {
				showDefaultImage();

			} else {
				imageLoader.loadImage(url, this, loadType, saveType, showType);
			}

		} catch (Exception e) {
			ImageLoaderLog.error(e);
		}

	}

	/**
	 * 加载网络图片
	 */
	public void setImageUrl(String url) {
		// A plain network load, with default saving and a normal rectangular display.
		loadImage(url, CacheConfig.LoadType.NET, CacheConfig.SaveType.DEFAULT, CacheConfig.ShowType.NORMAL);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces a redraw so that state-dependent drawables repaint after a state change.
		invalidate();
	}

	public void setDefaultImageResId(int defaultImageResId) {
		this.defaultImageResId = defaultImageResId;
	}

	public boolean getIsLoad() {
		return loaded;
	}

	public boolean getIsLoadFail() {
		return loadFailed;
	}

	public boolean getIsLoading() {
		return loading;
	}

	protected ImageLoadListener getImageLoadListener() {
		return imageLoadListener;
	}

	public void setImageLoadListener(ImageLoadListener imageLoadListener) {
		this.imageLoadListener = imageLoadListener;
	}

	protected boolean getFadeInBitmap() {
		return fadeInBitmap;
	}

	public void setFadeInBitmap(boolean fadeInBitmap) {
		this.fadeInBitmap = fadeInBitmap;
	}

	protected void applyShowType(Drawable drawable, CacheConfig.ShowType showType) {
		ImageLoaderLog.debug("setImageDrawable" + " showType = " + showType);
		// ROUND and ROUND_CORNER cast to BitmapDrawable, so they need a drawable backed by a
		// bitmap; NORMAL passes the drawable through unchanged.
		if (showType == CacheConfig.ShowType.ROUND) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			drawable = new BitmapDrawable(getResources(), BitmapLoader.toCircle(bitmap));

		} else if (showType == CacheConfig.ShowType.ROUND_CORNER) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			bitmap = BitmapLoader.roundCorners(bitmap, roundPixels);
			drawable = new BitmapDrawable(getResources(), bitmap);
		}

		Drawable targetDrawable = drawable;
		if (fadeInBitmap) {
			final TransitionDrawable td =
					new TransitionDrawable(new Drawable[] {
							new ColorDrawable(getResources().getColor(android.R.color.transparent)),
							targetDrawable });
			// The transition is set through setImageDrawable, so recycleDrawable reaches the
			// bitmap inside it through the LayerDrawable branch.
			setImageDrawable(td);
			// The transition is started only after the view holds it, so the fade runs on the
			// drawable that is actually shown.
			td.startTransition(400);
		} else {
			setImageDrawable(targetDrawable);
		}
	}

	public void setRoundPixels(int roundPixels) {
		this.roundPixels = roundPixels;
	}
}
