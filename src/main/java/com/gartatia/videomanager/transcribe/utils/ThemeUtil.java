/*
 * Builds the file paths used for theme caches, downloads and temporary output. Each path is placed
 * under external cache storage when it is mounted and built in, and under the app's internal cache
 * otherwise. Every helper except getCacheDir and the two .mx file getters also creates its
 * directory. getCacheTempDir places its folders directly under the cache root, not inside Theme.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.Context;
import android.os.Environment;

import com.gartatia.videomanager.transcribe.data.MusicChannelEntity;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;

public class ThemeUtil {

    /**
     * 获取主题缓存目录.
     *   注意, 这里仅获取文件地址, 并没有实际创建文件. :)
     */
    public static File getCacheDir(Context context) {
        // sd card is available?
        return "mounted".equals(Environment
                .getExternalStorageState())
                && !isExternalStorageRemovable() ? new File(context.getExternalCacheDir(), "Theme")
                : new File(context.getCacheDir(), "Theme");
    }

    /**
     * Cache sub directory with the given name, created if missing.
     */
    public static File getCacheTempDir(Context context, String parentName) {
        // sd card is available?
        File tempDir;
        // The storage test matches getCacheDir, so for the same device state a temp folder sits
        // beside the Theme folder in the same root.
        if("mounted".equals(Environment.getExternalStorageState()) && !isExternalStorageRemovable()){
            tempDir = new File(context.getExternalCacheDir(),parentName);
            if(!tempDir.exists()){
                tempDir.mkdirs();
            }
        } else {
            tempDir = new File(context.getCacheDir(),parentName);
            if(!tempDir.exists()){
                tempDir.mkdirs();
            }
        }
        return tempDir;
    }

    public static String getVideoSplit(Context context){
        // Gives the path <cache root>/temp/split. Its parent is created by getCacheTempDir, and
        // this split folder is created here.
        File tempDir = new File(getCacheTempDir(context, "temp"), "split");
        if(!tempDir.exists()) tempDir.mkdirs();
        return tempDir.getAbsolutePath();
    }

    public static File getDefaultStickerFile(Context context) {
        return new File(getCacheDir(context), "sticker.mx");
    }

    public static File getStickerFile(Context context, MusicChannelEntity musicChannelEntity) {
        // Builds a name such as sticker_<alias>.mx, one file per channel alias, inside the Theme
        // folder. The folder may not exist yet.
        return new File(getCacheDir(context), "sticker_" + musicChannelEntity.alias + ".mx");
    }

    public static File getMusicFile(Context context, MusicChannelEntity musicChannelEntity) {
        return new File(getCacheDir(context), "music_" + musicChannelEntity.alias + ".mx");
    }

    public static String getDownStickerPath(Context context){
        File downLoadPath = getCacheTempDir(context, "downSticker");
        if(!downLoadPath.exists()){
            downLoadPath.mkdirs();
        }
        return downLoadPath.getAbsolutePath();
    }

    public static String getDownMusicPath(Context context){
        File downLoadPath = getCacheTempDir(context, "downMusic");
        if(!downLoadPath.exists()){
            downLoadPath.mkdirs();
        }
        return downLoadPath.getAbsolutePath();
    }

    public static String getInterceptRootOutPath(Context context){
        // A single mkdir is enough here, since getCacheTempDir has just created the temp parent.
        File rootOutPath = new File(getCacheTempDir(context, "temp"), "interceptMusic");
        if(!rootOutPath.exists()){
            rootOutPath.mkdir();
        }
        return rootOutPath.getAbsolutePath();
    }

    public static String getMaskRootPath(Context context){
        File maskAssetsRoot = new File(getCacheDir(context), "MaskAssets");
        // mkdirs, because the Theme directory itself may not exist yet.
        if(!maskAssetsRoot.exists()){
            maskAssetsRoot.mkdirs();
        }
        return maskAssetsRoot.getAbsolutePath();
    }

    /**
     * Check if external storage is build-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     *         otherwise.
     */
    private static boolean isExternalStorageRemovable() {
        // On Gingerbread and later this asks the platform. Before that, only the state "removed"
        // counts as removable.
        if (DeviceUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return "removed".equals(Environment.getExternalStorageState());
    }
}
