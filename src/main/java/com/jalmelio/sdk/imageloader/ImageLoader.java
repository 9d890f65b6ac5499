/*
 * Loads images into RecyclingImageView instances off the main thread, from the network, local
 * files, installed or uninstalled packages, or app resources, checking the memory cache first.
 * loadImage shows a memory hit at once; otherwise it puts an AsyncDrawable placeholder that weakly
 * references a new LoadTask into the view and runs the task on AsyncTask.EXECUTOR. The placeholder
 * links view and task: a task only loads and displays while its view still shows that placeholder,
 * so a reused view ignores stale results. A shared paused flag guarded by pauseLock holds tasks in
 * a wait loop until setPauseWork(false) clears it.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.AsyncTask;
import com.jalmelio.sdk.imageloader.utils.ImageLoaderLog;
import com.gartatia.videomanager.util.NetworkUtils;
import com.jalmelio.sdk.imageloader.utils.RecyclingBitmapDrawable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	/**
	 * Lazily created singleton; getInstance is the only place that assigns it.
	 */
	protected static ImageLoader instance;
	private ImageCache imageCache;

	/**
	 * Every read and write of paused, and every wait or notify, synchronizes on this object.
	 */
	private final Object pauseLock = new Object();
	private boolean paused = false;

	private ImageLoader() {
		imageCache = ImageCache.getInstance();


	}

	/**
	 * Placeholder set into the view while its task runs; its bitmap is null, and the weak
	 * reference keeps the drawable from holding the task reachable.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<LoadTask> taskRef;

		public AsyncDrawable(Resources resources, Bitmap bitmap,
				LoadTask task) {
			super(resources, bitmap);
			this.taskRef = new WeakReference<LoadTask>(
					task);
		}

		public LoadTask getTask() {
			return this.taskRef.get();
		}
	}

	/**
	 * Loads one source for one view in the background, then shows the result on the view if the
	 * view still belongs to this task.
	 */
	class LoadTask extends AsyncTask<Void, BitmapDrawable, BitmapDrawable> {
		private String source;
		private Context context;
		private CacheConfig.LoadType loadType;
		private CacheConfig.ShowType showType;
		private CacheConfig.SaveType saveType;
		private final WeakReference<RecyclingImageView> viewRef;

		public LoadTask(String source, RecyclingImageView imageView,
				CacheConfig.LoadType loadType, CacheConfig.SaveType saveType,
				CacheConfig.ShowType showType) {
			context = imageView.getContext();
			viewRef = new WeakReference<RecyclingImageView>(imageView);
			this.source = source;
			this.loadType = loadType;
			this.showType = showType;
			this.saveType = saveType;
		}

		/**
		 * Returns the view only while its current drawable is this task's placeholder; once
		 * loadImage gives the view a new task or image, this returns null and the work is dropped.
		 */
		private RecyclingImageView getAttachedView() {
			RecyclingImageView imageView = viewRef.get();
			return this == getBitmapWorkerTask(imageView) ? imageView : null;
		}

		protected BitmapDrawable loadBitmap(Void[] params) {
			BitmapDrawable output = null;
			Bitmap bitmap = null;

			RecyclingImageView view = getAttachedView();
			if (view != null) {
				Drawable bg = view.getBackground();
				if (bg != null) {
					bg.setCallback(null);
				}
			}

			// check pause and lock pause thread
			synchronized (pauseLock) {
				// Loops rather than waiting once because notifyResult also wakes waiters while
				// paused may still be set; a cancelled task leaves the loop once woken.
				while (paused && !isCancelled()) {
					ImageLoaderLog.debug("load thread pause ...");
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						ImageLoaderLog.info(e.toString());
					}
				}
			}

			// get cached bitmap for network images
			if (imageCache != null && !isCancelled() && getAttachedView() != null
					&& loadType == CacheConfig.LoadType.NET) {
				// Only network loads consult the cache here; the other load types go straight to
				// their source.
				bitmap = imageCache.getCachedBitmap(source);
			}

			FileInputStream inputStream = null;

			if (bitmap == null && !isCancelled() && getAttachedView() != null) {
				// check loadType and Image from local or net
				try {
					if (loadType == CacheConfig.LoadType.NET) {
						// With no network the bitmap stays null, so the task returns null and
						// showBitmap marks the view failed.
						if (NetworkUtils.isNetworkAvailable(context)) {
							ImageLoaderLog.debug("load from net : " + source);
							Pair<Bitmap, String> pair = downloadBitmap(source);
							// DEFAULT is replaced by the type read from the response's
							// Content-Type, so the cache saves the image in the matching format.
							if (saveType == CacheConfig.SaveType.DEFAULT) {
								saveType = detectSaveType(pair.second);
							}
							bitmap = pair.first;
						}
					} else if (loadType == CacheConfig.LoadType.LOCAL) {
						ImageLoaderLog.info("load from local : " + source);
						FileDescriptor fd = null;
						try {
							inputStream = new FileInputStream(new File(source));
							fd = inputStream.getFD();
							// Bounds default to unlimited; a 200x100 view instead requests at most
							// 600x300, and views 10 pixels or smaller on either side keep the
							// unlimited bounds.
							int imageWidth = Integer.MAX_VALUE;
							int imageHeight = Integer.MAX_VALUE;
							if(view!=null&&view.getWidth()>10&&view.getHeight()>10){
								imageWidth = view.getWidth()*3;
								imageHeight = view.getHeight()*3;
							}
							bitmap = BitmapLoader.decodeSampledFileDescriptor(fd, imageWidth,
									imageHeight);
							
						} catch (Exception e) {
							ImageLoaderLog.error(e);
						} finally {
							try {
								if (inputStream != null) {
									inputStream.close();
								}
							} catch (Exception e) {
								ImageLoaderLog.error(e);
							}
						}
					} else if (loadType == CacheConfig.LoadType.UNINSTALL_APK_PREVIEW) {
						ImageLoaderLog.debug("load from uninstalled apk : " + source);
						// Three preview resource names are tried in order, and the first non-null
						// drawable wins; these drawables bypass the cache below.
						output = (BitmapDrawable) BitmapLoader.loadDrawable(context, source,
								"jalmelio_preview_thumbnail");
						if (output == null) {
							output = (BitmapDrawable) BitmapLoader.loadDrawable(context,
									source, "vlocker_widget_preview");
						}
						if (output == null) {
							output = (BitmapDrawable) BitmapLoader.loadDrawable(context,
									source, "jalmelio_preview");
						}
					} else if (loadType == CacheConfig.LoadType.INSTALL_APK_DRAW) {
						ImageLoaderLog.debug("load from installed apk : " + source);
						output = (BitmapDrawable) BitmapLoader.loadPreviewDrawable(context,
								source);
					} else if (loadType == CacheConfig.LoadType.RESOURCE) {
						ImageLoaderLog.debug("load from resource : " + source);
						// source must hold a numeric resource id; a non-numeric string throws
						// NumberFormatException, which the outer catch logs.
						bitmap = BitmapLoader
								.decodeSampledResource(Integer.valueOf(source), context);
					}
				} catch (Exception e) {
					ImageLoaderLog.error(e);
				}
			}

			// Only bitmap-based results are wrapped and cached, so repeat requests for the same
			// source can be served from the cache.
			if (bitmap != null) {
				if (NetworkUtils.useSimpleDrawable()) {
					output = new BitmapDrawable(context.getResources(), bitmap);
				} else {
					output = new RecyclingBitmapDrawable(context.getResources(),
							bitmap);
				}
				if (imageCache != null) {
					imageCache.addBitmapToCache(source, output, loadType, saveType);
				}
			}
			return output;
		}

		protected void showBitmap(BitmapDrawable drawable) {
			// A cancelled task's result is discarded, so an attached view is marked failed instead
			// of shown.
			if (isCancelled()) {
				drawable = null;
			}

			final RecyclingImageView imageView = getAttachedView();
			if (imageView != null) {
				if (drawable != null) {
					imageView.applyShowType(drawable, showType);
					imageView.markLoaded();
				} else {
					imageView.markFailed();
				}
			}
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmap) {
			this.showBitmap(bitmap);
			this.notifyResult(bitmap);
		}

		@Override
		protected void onProgressUpdate(BitmapDrawable drawable) {
			this.showBitmap(drawable);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			return loadBitmap(params);
		}

		/**
		 * Wakes every thread waiting on pauseLock after each completion; waiters re-check paused
		 * and wait again while it is still set.
		 */
		protected void notifyResult(BitmapDrawable bitmap) {
			super.onPostExecute(bitmap);
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
		}

	}

	/**
	 * Returns the decoded bitmap with the response Content-Type; the bitmap is null when
	 * BitmapFactory cannot decode the data.
	 */
	private Pair<Bitmap, String> downloadBitmap(String url) throws IOException {
		URL urlCon = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlCon
				.openConnection();
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(10 * 1000);

		InputStream inputStream = null;
		// The stream is closed and the connection released however the load ends.
		try {
			inputStream = connection.getInputStream();
			String contentType = connection.getContentType();

			Bitmap bmp = BitmapFactory.decodeStream(inputStream);

			return new Pair<Bitmap, String>(bmp, contentType);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			connection.disconnect();
		}
	}

	/**
	 * Checks twice, outside and inside the class lock, so only the first caller constructs the
	 * instance.
	 */
	public static ImageLoader getInstance() {

		if (null == instance) {
			synchronized (ImageLoader.class) {

				if (null == instance) {
					instance = new ImageLoader();
				}

			}
		}
		return instance;
	}

	/**
	 * Returns true when the view has no running task or one for a different or null source,
	 * cancelling that task; returns false when the same source is already loading.
	 */
	public static boolean cancelPotentialWork(String source,
			ImageView imageView) {
		boolean result = true;
		LoadTask loadTask = getBitmapWorkerTask(imageView);
		if (loadTask != null) {
			String str = loadTask.source;
			if ((str == null) || (!str.equals(source))) {
				try {
					loadTask.cancel(true);
				} catch (Exception e) {
					ImageLoaderLog.error(e);
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * "image/png" gives PNG; any other type, including null, gives JPG.
	 */
	private CacheConfig.SaveType detectSaveType(String contentType) {
		CacheConfig.SaveType saveType = CacheConfig.SaveType.JPG;
		if ("image/png".equals(contentType)) {
			ImageLoaderLog.debug("detectType PNG");
			saveType = CacheConfig.SaveType.PNG;
		}
		return saveType;
	}

	/**
	 * Null when the view is null, shows no placeholder, or the task has been collected.
	 */
	private static LoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if ((drawable instanceof AsyncDrawable))
				return ((AsyncDrawable) drawable)
						.getTask();
		}
		return null;
	}

	protected void loadImage(String source, RecyclingImageView imageView,
			CacheConfig.LoadType loadType, CacheConfig.SaveType saveType,
			CacheConfig.ShowType showType) {
		BitmapDrawable result = null;
		// Read before markLoading so a failure from the previous attempt is still visible; a
		// failed view gets a new task even when the same source is loading.
		boolean lastLoadFailed = imageView.getIsLoadFail();
		imageView.markLoading();

		if (imageCache != null) {
			result = imageCache.getBitmapFromMemCache(source);
		}

		if (result != null) {// bitmap from memory as the very first show
			ImageLoaderLog.debug("loadImage getBitmapFromMemCache : " + source);
			imageView.applyShowType(result, showType);
			imageView.markLoaded();
		} else if (cancelPotentialWork(source, imageView) || lastLoadFailed) {
			ImageLoaderLog.debug("loadImage in background : " + source);

			LoadTask loadTask = new LoadTask(source, imageView, loadType,
					saveType, showType);
			try{
				AsyncDrawable asyncDrawable = new AsyncDrawable(
						imageView.getResources(), null, loadTask);
				imageView.setImageDrawable(asyncDrawable);
			}catch(java.lang.OutOfMemoryError e){
				ImageLoaderLog.error(e);
			}
			loadTask.executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
		} else {
			ImageLoaderLog.debug("loadImage cancel");
		}
	}

	/**
	 * Setting true blocks tasks that reach the wait loop; setting false wakes every waiting task.
	 */
	public void setPauseWork(boolean pauseWork) {
		ImageLoaderLog.debug("setPauseWork = " + pauseWork);
		synchronized (this.pauseLock) {
			this.paused = pauseWork;
			if (!paused)
				pauseLock.notifyAll();
		}
	}

}
