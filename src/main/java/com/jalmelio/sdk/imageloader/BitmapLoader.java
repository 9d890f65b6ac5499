/*
 * Static helpers that turn image data into bitmaps and drawables. They cover sample-size
 * arithmetic for downscaled decodes, Resources built over an uninstalled package archive through
 * reflection, decoding from those Resources or from an installed package, stream readers and an
 * in-place byte swap that restore a rearranged image payload, and circle or rounded-corner
 * masking. loadDrawable chains loadResources, getArchiveApplicationInfo and decodeThemeBitmap.
 * loadPreviewDrawable chains getResourcesForPackage and decodeDrawable, which uses readByte,
 * readInt, swapBytes and bytesToDrawable. loadResources also writes the static sourcePackageName,
 * and the two sampled decoders clear the shared ImageCache memory cache when anything is thrown.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalmelio.sdk.imageloader.utils.ImageLoaderLog;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BitmapLoader{
    /**
     * Needs outWidth and outHeight from a bounds-only decode and returns a power of two, or 1 when
     * the image fits both limits. Example 4000x3000 against 800x600: the first loop compares the
     * halves 2000 and 1500 and stops at 4. The second loop then halves 3,000,000 pixels until they
     * reach at most 960,000 and ends at 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
        	final int heightRatio = height / 2;
        	final int widthRatio = width / 2;
            while ((heightRatio / inSampleSize) > reqHeight
                   && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // The second stage caps the pixel count at twice the requested area. Each halving of
            // the running count doubles the sample size once more.
            long totalPixels = reqWidth*reqHeight*2;
            long pixels = (height*width) / inSampleSize;
            while(pixels > totalPixels){
    			pixels /= 2;
    			inSampleSize *= 2;
    		}
        }
    	return inSampleSize;
    }
    
    /**
     * Returns a value from 0 to 255 and turns end of stream into EOFException instead of -1.
     */
    public static int readByte(InputStream in) throws IOException {
	    int ch = in.read();
	    if (ch < 0) throw new EOFException();
	    return ch;
    }

    /**
     * Endian 0 reads big-endian and any other value little-endian, so bytes 00 00 01 02 give 258
     * or 0x02010000. A -1 from any read makes the OR negative and throws.
     */
    public static int readInt(InputStream in, int endian) throws IOException {
	    int ch1 = in.read();
	    int ch2 = in.read();
	    int ch3 = in.read();
	    int ch4 = in.read();
	    if ((ch1 | ch2 | ch3 | ch4) < 0)
	      throw new EOFException();
	    return (endian == 0) ? ((ch1 & 0xFF) << 24) | ((ch2 & 0xFF) << 16)
	        | ((ch3 & 0xFF) << 8) | ((ch4 & 0xFF) << 0) : ((ch1 & 0xFF) << 0)
	        | ((ch2 & 0xFF) << 8) | ((ch3 & 0xFF) << 16)
	        | ((ch4 & 0xFF) << 24);
  }
    
    
 /**
  * Returns Resources whose assets come from the archive at skinPackagePath, so identifiers resolve
  * against that package, or null when both paths fail. The fallback runs only when the first path
  * throws.
  */
 public static Resources loadResources(Context context, String skinPackagePath) {
        
        Resources superRes = null;
        AssetManager assetManager;
        Resources resources;
        
        try {
            // Null package info leaves sourcePackageName at its previous value and does not
            // trigger the fallback.
            PackageInfo mInfo = context.getPackageManager().getPackageArchiveInfo(skinPackagePath, PackageManager.GET_ACTIVITIES);
        	if (mInfo != null)
        		sourcePackageName = mInfo.applicationInfo.packageName;
        	superRes = context.getResources();
        	assetManager = AssetManager.class.newInstance();
        	// addAssetPath is reached through reflection to point the new AssetManager at the
        	// archive.
        	Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
        	addAssetPath.invoke(assetManager, skinPackagePath);
        	// Reusing the host's metrics and configuration makes density and locale qualifiers
        	// pick the same variants as the app's own resources.
        	resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
			return resources;
        } catch (Exception e) {
        	// Fallback: parse the archive through the hidden PackageParser and build the resources reflectively
        	try {
        		// Parses the archive with PackageParser's path constructor and parsePackage with
        		// flags 0, then reads its applicationInfo field.
        		Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
        		Object packageParser = packageParserClass.getConstructor(String.class).newInstance(skinPackagePath);
        		DisplayMetrics metrics = new DisplayMetrics();
        		metrics.setToDefaults();
        		Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class , DisplayMetrics.class, int.class);
        		Object pkgParserPkg = parsePackageMethod.invoke(packageParser, new File(skinPackagePath), skinPackagePath, metrics, 0);
        		Field appInfoField = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
        		ApplicationInfo info = (ApplicationInfo) appInfoField.get(pkgParserPkg);
        		sourcePackageName = info.packageName;
        		Class<?> assetMagClz = Class.forName("android.content.res.AssetManager"); 
        		// Null parameter types select the no-argument constructor.
        		Object assetMag = assetMagClz.getConstructor((Class[]) null).newInstance((Object[]) null); 
        		Method assetMag_addAssetPathMtd = assetMagClz.getDeclaredMethod("addAssetPath", String.class); 
        		assetMag_addAssetPathMtd.invoke(assetMag, skinPackagePath); 
        		
        		superRes = context.getResources();
        		Class<Resources> resClz = Resources.class; 
        		// The constructor is matched on the runtime classes of the three arguments.
        		Constructor<Resources> mResCtor = resClz.getConstructor(assetMag.getClass(), superRes.getDisplayMetrics().getClass(), superRes.getConfiguration().getClass()); 
        		resources = mResCtor.newInstance(assetMag, superRes.getDisplayMetrics(), superRes.getConfiguration());  
    			return resources;
        	}catch (Exception ex) {
        		ex.printStackTrace();
        		return null;
        	}
		}
        
    }
 
 /**
  * The sample size is fixed at 4 whatever the bounds, so 1000x800 decodes to about 250x200.
  * Anything thrown, including OutOfMemoryError, clears the memory cache and yields null without a
  * retry.
  */
 public static Bitmap decodeSampledResource(int resId,Context cntxt) {
	 Bitmap bitmap = null;
	 try {
		final Resources res = cntxt.getResources();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = 4;

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, options);
	} catch (Throwable e) {
		try {
			ImageCache.getInstance().getMemoryCache().clear();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	 return bitmap;
 }


 
    /**
     * If resId is missing, falls back to the "jalmelio_preview" drawable of packageName, and returns
     * null if that is missing too.
     */
    private static Bitmap decodeThemeBitmap(Context cntxt,Resources res, int resId,String packageName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
    	// A missing resId falls back to the preview drawable. Other exceptions are swallowed and
    	// leave input null.
    	try{
    		input = res.openRawResource(resId);
    	}catch (NotFoundException e) {
    		int id = res.getIdentifier("jalmelio_preview", "drawable", packageName);
			try{
				input = res.openRawResource(id);
			}catch (NotFoundException e1) {
				return null;
			} 
		} catch (Exception e) {
		}
    	
    	BitmapFactory.decodeStream(input, null, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        
        // Screen size comes from stored preferences, defaulting to 320x480 when nothing was saved.
        // The key spellings must match whatever writes them.
        SharedPreferences mstore = cntxt.getSharedPreferences(
				"jalmelio_theme_config", Context.MODE_PRIVATE);
        int screen_width = mstore.getInt("moble_screen_width", 320);
        int screen_heigth = mstore.getInt("moble_screen_heigth", 480);
         
        options.inSampleSize = 1;
         
        // Scales by the longer side with integer division: 1280x720 against width 320 gives 4, and
        // 720x1280 against height 480 gives 2.
        if (width > height) {
          if (width > screen_width)
          	options.inSampleSize = width / screen_width;
        } else {
          if (height > screen_heigth)
          	options.inSampleSize = height / screen_heigth;
      	}  
        options.inJustDecodeBounds = false;
        // The bounds pass read the stream to its end; it goes back to its start for the decode.
        try {
            input.reset();
        } catch (IOException e) {
        }
		 
        Bitmap bmp = BitmapFactory.decodeStream(input, null, options);
		if(bmp!=null){
			return bmp;
		} 
		return null;
    }
 
    /**
     * Crops a square whose side is the shorter dimension, centered horizontally for landscape and
     * taken from the top for portrait. Example 300x200: src (50,0,250,200), dest 200x200, radius
     * 100.
     */
    public static Bitmap toCircle(Bitmap source) {
		final int width = source.getWidth();
		final int height = source.getHeight();

		final Rect src;
		final Rect dest;
		RectF rectF;
		final float radius;
		Bitmap bitmap;
		if (width <= height) {
			radius = width / 2;
			src = new Rect(0, 0, width, width);
			dest = new Rect(0, 0, width, width);
			rectF = new RectF(dest);
		} else {
			radius = height / 2;
			src = new Rect((width - height) / 2, 0, width - ((width - height) / 2), height);
			dest = new Rect(0, 0, height, height);
			rectF = new RectF(dest);
		}
		
		// Allocation failure is logged rather than thrown.
		try {
			bitmap = Bitmap.createBitmap(dest.width(),dest.height(), Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			ImageLoaderLog.error(e);
			bitmap = null;
		}
		
		try {
			final Canvas canvas = new Canvas(bitmap);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLUE);
			// A rounded rectangle with radius equal to half the side is a circle. Only its alpha
			// matters, because the next draw keeps source colors.
			canvas.drawRoundRect(rectF, radius, radius, paint);
			// SRC_IN keeps source pixels only where the circle is opaque, with antialiased edges
			// giving partial alpha.
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(source, src, dest, paint);
		} catch (Exception e) {
			ImageLoaderLog.error(e);
		}
		return bitmap;
	}
    
    /**
     * Uses the same mask as toCircle: a rounded rectangle with radius outerRadiusRoundPx on both
     * axes, then SRC_IN. It returns a new ARGB_8888 bitmap the size of the input and leaves the
     * input untouched.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int outerRadiusRoundPx) {
				Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Config.ARGB_8888);

				Canvas canvas = new Canvas(output);
				
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF rectF = new RectF(rect);
				float roundX, roundY;
				
				roundX = outerRadiusRoundPx;
				roundY = outerRadiusRoundPx;

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, roundX, roundY, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);

				return output;
		}
    
    public static Bitmap decodeSampledFileDescriptor(FileDescriptor fd,int reqWidth, int reqHeight) {
  		Bitmap bitmap = null;
  		try {
  			final BitmapFactory.Options options = new BitmapFactory.Options();
  			// RGB_565 uses two bytes per pixel and has no alpha channel.
  			options.inPreferredConfig = Bitmap.Config.RGB_565;
  			options.inJustDecodeBounds = true;
  			BitmapFactory.decodeFileDescriptor(fd, null,options);
  			// Sample size comes from the bounds pass via computeSampleSize. Anything thrown is
  			// logged, clears the memory cache and yields null.
  			options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
  			ImageLoaderLog.debug("inSampleSize = "+options.inSampleSize);
  			options.inJustDecodeBounds = false;
  			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
  		} catch (Throwable e) {
  			ImageLoaderLog.error(e);
  			try {
  				ImageCache.getInstance().getMemoryCache().clear();
  			} catch (Exception e2) {
  				e2.printStackTrace();
  			}
  		}
  		return bitmap;
  	}
    
    
	/**
	 * Both loadResources and getArchiveApplicationInfo read the archive, the second to get the
	 * package name for getIdentifier. An unknown name, missing resources or OutOfMemoryError
	 * yields null.
	 */
	public static Drawable loadDrawable(Context context, String path, String name) {
		Resources resources = loadResources(context, path);
		ApplicationInfo info = getArchiveApplicationInfo(context, path);
		String packageName = null;
		if (info != null)
			packageName = info.packageName;
		if (resources != null) {
			int resId = resources.getIdentifier(name, "drawable", packageName);
			if (resId == 0)
				resId = resources.getIdentifier(name, "drawable", packageName);
			if (resId != 0){     
				try	{Bitmap b = decodeThemeBitmap(context,resources, resId,packageName);
					 return new BitmapDrawable(b);
				}catch(OutOfMemoryError e)	{
					e.printStackTrace();
				}
			     
			}
		}
		return null;
	}

	/**
	 * The resolved value string is the resource's file path, and a ".ic" suffix selects the
	 * rearranged-payload branch. Errors in the plain branch are swallowed and yield null.
	 */
	public static Drawable decodeDrawable(Resources resources,int resId) {
		TypedValue value = new TypedValue();
		resources.getValue(resId, value, true);
		String path = value.string.toString();
		InputStream is = resources.openRawResource(resId);
		Drawable response = null;
		if (path.endsWith(".ic")) {
			// Scrambled image: header bytes, then the payload length; the payload sits at the end of the stream
			try {
				// The first byte is skipped, the second becomes the key for swapBytes, and the
				// next four give the big-endian payload length.
				readByte(is);
				int num = readByte(is);
				int xor = readInt(is, 0);
				// Uses available() as the count of remaining bytes so exactly xor bytes stay: with
				// 1000 left and length 800, 200 are skipped.
				is.skip(is.available() - xor);
				byte[] bs = new byte[is.available()];
				if (is.read(bs) == -1)
					System.out.println("yes========");
				
				byte[] swapped = swapBytes(bs, bs.length, num);
				// Passing value lets bytesToDrawable apply the resource's density.
				response = bytesToDrawable(swapped, resources, value);
				is.close();
			} catch (IOException e) {
				ImageLoaderLog.error(e);
			}
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				response = new BitmapDrawable(resources, bitmap);
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {

			}
		}
		return response;
	}

	/**
	 * Decodes with the resource's density from value, falls back to a plain byte-array decode, and
	 * retries once at sample size 3 on OutOfMemoryError. An empty array, or bytes neither decoder
	 * can read, give null.
	 */
	public static Drawable bytesToDrawable(byte[] data, Resources res,TypedValue value) {
		if (data.length != 0) {
			try {
				// Decoding with value applies the resource's density. The plain byte-array decode
				// is tried only if that returns null.
				Bitmap bm = BitmapFactory.decodeResourceStream(res, value, new ByteArrayInputStream(data), null, null);
				if (bm == null) {
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				if (bm == null) {
					return null;
				}
				BitmapDrawable bd = new BitmapDrawable(bm);
				// Setting the target density to the bitmap's own density keeps the drawable at the
				// bitmap's pixel size.
				bd.setTargetDensity(bm.getDensity());
				return bd;
			} catch (OutOfMemoryError e) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 3 shrinks each side to about a third, so 900x600 becomes roughly
				// 300x200.
				options.inSampleSize = 3;
				Bitmap bm = BitmapFactory.decodeResourceStream(res, value, new ByteArrayInputStream(data), null, options);
				if (bm == null) {
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				BitmapDrawable bd = new BitmapDrawable(bm);
				bd.setTargetDensity(bm.getDensity());
				return bd;
			}
		} else {
			return null;
		}
	}

	// Swaps the first 20 bytes with bytes taken backwards (every second byte) from an offset derived from the length and key
	public static byte[] swapBytes(byte[] data, int length,int key) {
		// Example length 100, key 3: k starts at 56, and the loop swaps index 0 with 56, 1 with
		// 54, and finally 19 with 18.
		int k = length / 2 + key * 2;
		
		if (data == null){
			return null;
		}
		
		// k > 40 keeps the lowest index reached, k - 38, above 2. k < length keeps the first swap
		// in bounds. Otherwise the array is returned unchanged, and in every case it is modified
		// in place, not copied.
		if ((k > 40) && (k < length)) {
			for (int i = 0; i < 20; i++) {
				byte b = data[i];
				data[i] = data[k];
				data[k] = b;
				k -= 2;
			}
		}
		return data;
	}

	/**
	 * Uses the same two routes as loadResources but returns only the application info. It returns
	 * null when the manifest is unreadable without an exception, or when both routes fail.
	 */
	public static ApplicationInfo getArchiveApplicationInfo(Context context, String skinPackagePath) {
		ApplicationInfo info = null;
		try {
			PackageInfo mInfo = context.getPackageManager().getPackageArchiveInfo(skinPackagePath, PackageManager.GET_ACTIVITIES);
			if(mInfo != null)
				info = mInfo.applicationInfo; 
		}catch(Exception e) {
		    try {
				Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
				Object packageParser = packageParserClass.getConstructor(String.class).newInstance(skinPackagePath);
				DisplayMetrics metrics = new DisplayMetrics();
				metrics.setToDefaults();
				Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class , DisplayMetrics.class, int.class);
				Object pkgParserPkg = parsePackageMethod.invoke(packageParser, new File(skinPackagePath), skinPackagePath, metrics, 0);
				Field appInfoField = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
				info = (ApplicationInfo) appInfoField.get(pkgParserPkg);
			}catch(Exception ex) {
				ex.printStackTrace();
			}

		}
		return info;
	}

	/**
	 * Reads "jalmelio_preview" from an installed package. Returns null if the package or the drawable
	 * is absent.
	 */
	public static Drawable loadPreviewDrawable(Context context, String packageName) {
		Resources resources = getResourcesForPackage(context, packageName);
		if (resources != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			int id = resources.getIdentifier("jalmelio_preview", "drawable",packageName);
			if (id != 0) {
				// decodeDrawable handles both the ".ic" and the plain format.
				return decodeDrawable(resources, id);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Any exception, including a package that is not installed, yields null.
	 */
	public static Resources getResourcesForPackage(Context context,String packagename) {
		Resources resources = null;
		try {
			resources = context.getPackageManager().getResourcesForApplication(packagename);
		} catch (Exception e) {

		}
		return resources;
	}
	
	/**
	 * Package name of the last archive read by loadResources. Being static, it is shared by all
	 * callers.
	 */
	private static String sourcePackageName = null;

}
