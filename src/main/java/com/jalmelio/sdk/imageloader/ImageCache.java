/*
 * Keeps decoded images in two layers: an LRU of drawables capped at an eighth of the heap, and a
 * directory of compressed files named by the MD5 hex of each source. Callers take the single
 * instance from getInstance, try memory first, then getCachedBitmap for disk, and pass finished
 * drawables to addBitmapToCache, which fills memory and, for network loads, disk.
 */
package com.jalmelio.sdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jalmelio.sdk.imageloader.utils.ImageLoaderLog;
import com.jalmelio.sdk.imageloader.utils.RecyclingBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory cache (an LRU of drawables, 1/8 of the heap) and disk cache (files under
 * CacheConfig.picturePath named by getFileName) of the image loader. Only network images are
 * written to disk.
 */
public class ImageCache {

    private static ImageCache instance;

    private final MemoryCache memoryCache;

    /**
     * LRU of drawables keyed by source, sized in kilobytes.
     */
    public static class MemoryCache extends LruCache<String, BitmapDrawable> {

        MemoryCache(int maxSizeKb) {
            super(maxSizeKb);
        }

        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            // Size is in kilobytes to match the limit: a 100×100 ARGB_8888 bitmap is 40000 bytes,
            // giving 39, and anything under 1024 bytes rounds to 0, which is counted as 1 so every
            // entry still takes room.
            int size = bitmap == null ? 0 : bitmap.getByteCount() / 1024;
            return size == 0 ? 1 : size;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                BitmapDrawable newValue) {
            // Runs on eviction, on explicit removal, on evictAll and on replacement under the same
            // key; lowering the count lets the drawable recycle once no view shows it either.
            if (oldValue instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
            }
        }

        /** Empties the memory cache. */
        public void clear() {
            evictAll();
        }
    }

    private ImageCache() {
        // The heap limit in KB divided by eight, so a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new MemoryCache(maxKb);
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public BitmapDrawable getBitmapFromMemCache(String source) {
        if (source == null) {
            return null;
        }
        return memoryCache.get(source);
    }

    /**
     * The disk copy of a network image, or null when there is none.
     */
    public Bitmap getCachedBitmap(String source) {
        File file = findDiskFile(source);
        if (file == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getPath());
        } catch (OutOfMemoryError e) {
            ImageLoaderLog.error(e);
            memoryCache.clear();
            return null;
        }
    }

    public void addBitmapToCache(String source, BitmapDrawable drawable,
            CacheConfig.LoadType loadType, CacheConfig.SaveType saveType) {
        if (source == null || drawable == null) {
            return;
        }
        // The count is raised before put so that putting the same drawable again under its key,
        // whose replacement triggers entryRemoved on it, never drops the count to zero in between
        // and recycles it.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsCached(true);
        }
        memoryCache.put(source, drawable);
        // A file with either extension counts as present, so an existing disk copy is never
        // overwritten, and other load types never reach disk.
        if (loadType == CacheConfig.LoadType.NET && findDiskFile(source) == null) {
            writeDiskFile(source, drawable.getBitmap(), saveType);
        }
    }

    /**
     * File name (without extension) for a source: the MD5 hex of the source string.
     */
    public static String getFileName(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(path.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF stops sign extension: byte -1 would print as ffffffff, but
                // masked it prints as ff. A single digit such as a is padded to 0a, so MD5 names
                // are always 32 characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // The fallback name is the decimal hash, which may carry a minus sign; path must be
            // non-null on either branch.
            return String.valueOf(path.hashCode());
        }
    }

    private File findDiskFile(String source) {
        if (source == null) {
            return null;
        }
        String name = getFileName(source);
        for (String ext : new String[] { ".jpg", ".png" }) {
            File file = new File(CacheConfig.picturePath, name + ext);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private void writeDiskFile(String source, Bitmap bitmap, CacheConfig.SaveType saveType) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // An explicit PNG or JPG save type wins, and any other value falls back to
        // CacheConfig.compressFormat; every format other than PNG gets the .jpg extension.
        Bitmap.CompressFormat format = saveType == CacheConfig.SaveType.PNG
                ? Bitmap.CompressFormat.PNG
                : saveType == CacheConfig.SaveType.JPG ? Bitmap.CompressFormat.JPEG
                        : CacheConfig.compressFormat;
        File dir = new File(CacheConfig.picturePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, getFileName(source)
                + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            ImageLoaderLog.error(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ImageLoaderLog.error(e);
                }
            }
        }
    }
}
