/*
 * Extracts the sticker and mask zip bundles shipped in the app assets into the cache directory and
 * registers the default stickers in the sticker database. asyncUnZip runs an RxJava chain on an io
 * thread and skips the work when the StickerAssets folder exists and the stored version is
 * current. Otherwise it clears the shared defaultPOJO list, extracts the zip, turns each child
 * folder's config.json into a StickerEntity, and on completion inserts the collected entries and
 * records the version. The mask bundle follows the same check, extract and record pattern without
 * parsing. The remaining static helpers unzip archives and read or write whole files.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.gartatia.videomanager.transcribe.data.StickerEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 初始化默认主体
 */
public class DefaultThemeUtil {

    /**
     * Static collector shared between the sticker chain's onNext and onCompleted; it is cleared
     * just before extraction so a fresh run starts from an empty list.
     */
    private static ArrayList<StickerEntity> defaultPOJO = new ArrayList<>();

    /**
     * 异步抽取
     *
     * @param context
     */
    public static void asyncUnZip(final Context context) {
        // The emitted File only marks the extracted folder. The first filter decides whether to
        // proceed and the second does the extraction. A false from either filter emits no items,
        // but the chain still reaches onCompleted.
        Observable.just(new File(ThemeUtil.getCacheDir(context), "StickerAssets"))
                .subscribeOn(Schedulers.io())
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return shouldUnZip(context, file);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        defaultPOJO.clear();
                        // Extraction targets the cache root, while the next step lists the marker
                        // folder, so the sticker subfolders come from what the archive places
                        // under StickerAssets.
                        return unZip(context, "StickerAssets.zip", ThemeUtil.getCacheDir(context).getAbsolutePath());
                    }
                })
                .flatMap(new Func1<File, Observable<File>>() {
                    @Override
                    public Observable<File> call(File file) {
                        // Each child of the extracted folder becomes one item, one sticker per
                        // folder.
                        return Observable.from(file.listFiles());
                    }
                })
                .map(new Func1<File, StickerEntity>() {
                    @Override
                    public StickerEntity call(File file) {
                        // A null result, from a missing or empty config, is passed on and dropped
                        // in onNext.
                        return jsonToStickerItem(file);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Observer<StickerEntity>() {
                    @Override
                    public void onCompleted() {
                        // Runs once after all items have been emitted, including when a filter
                        // stopped the chain, and writes the collected entries to the database.
                        saveDefaultSticker(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the chain without onCompleted, so neither the inserts nor
                        // the version mark happen, and the next call extracts again.
                        Log.e("jdoe", e.getMessage());
                    }

                    @Override
                    public void onNext(StickerEntity pojo) {
                        if (pojo != null) {
                            defaultPOJO.add(pojo);
                        }
                    }
                });
        asyncUnMaskZip(context);
    }

    private static void asyncUnMaskZip(final Context context) {
        Observable.just(new File(ThemeUtil.getCacheDir(context), "MaskAssets"))
                .subscribeOn(Schedulers.io())
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // Extract when the MaskAssets folder is missing, or when it exists but the
                        // stored mask version differs from the current one.
                        return file.exists() ? Boolean.valueOf(!AssetVersionUtil.isMaskVersion(context)) : Boolean.valueOf(true);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return unZip(context, "MaskAssets.zip", ThemeUtil.getCacheDir(context).getAbsolutePath());
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        // Reached only after unZip returned true, so a failed extraction leaves
                        // the version unrecorded and is retried on the next call.
                        AssetVersionUtil.setMaskVersion(context);
                    }
                });
    }

    /**
     * 保存默认配置
     *
     * @param context
     */
    private static void saveDefaultSticker(Context context) {

        // With nothing collected, nothing is inserted and the sticker version stays unrecorded, so
        // shouldUnZip returns true again on the next start.
        if (defaultPOJO.size() == 0) {
            return;
        }
        Log.i("jdoe", "saveDefaultSticker \n" + new Gson().toJson(defaultPOJO));

        for (StickerEntity entity : defaultPOJO) {
            // Set again before insert; jsonToStickerItem already sets it for parsed entries.
            entity.isNative = true;
            StickerSQLUtil.getInstance(context).insert(entity);
        }

        // Recorded after the insert loop, so the version counts as current only once the entries
        // have been handed to the database.
        AssetVersionUtil.setStickerVersion(context);
    }

    /**
     * 将zip保存到磁盘
     *
     * @param in
     * @param basePath
     */
    public static boolean unZip(Context context, String in, String basePath) {
        // Streams the named asset zip into basePath one entry at a time, creating a folder for
        // each directory entry. Any IOException stops the loop and returns false, and files
        // already written stay in place.
        Log.v("jdoe", "unZip");
        boolean unzip = true;
        ZipInputStream zis = null;
        InputStream inputStream = null;
        //生成basePath
        File doc = new File(basePath);
        if (!doc.exists())
            doc.mkdirs();
        try {
            inputStream = context.getAssets().open(in);
            zis = new ZipInputStream(inputStream);
            ZipEntry ze = zis.getNextEntry();
            // One 512 KiB buffer is reused for all entries; zis.read returns only the current
            // entry's bytes and ends with -1, so the inner loop copies exactly one entry.
            byte[] buffer = new byte[512 * 1024];
            while (ze != null) {
                if (!ze.isDirectory()) {
                    // Only basePath itself is created up front, so a file entry needs its parent
                    // directory entry to have been processed earlier; otherwise createNewFile
                    // throws and the method returns false.
                    File zippedFile = new File(basePath + File.separator + ze.getName());
                    zippedFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(
                            zippedFile);
                    int sum;
                    while ((sum = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, sum);
                    }
                    fout.close();
                } else {
                    File zippedFile = new File(basePath + File.separator + ze.getName());
                    zippedFile.mkdir();
                }
                ze = zis.getNextEntry();
            }
        } catch (IOException e) {
            unzip = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
        }
        return unzip;
    }

    /**
     * Same extraction as the asset overload, but reads from a File and skips any entry whose
     * canonical path does not start with the canonical basePath followed by a separator.
     */
    public static boolean unZip(File file, String basePath) {
        boolean unzip = true;
        ZipInputStream zis = null;
        InputStream inputStream = null;
        //生成basePath
        File doc = new File(basePath);
        if (!doc.exists())
            doc.mkdirs();
        try {
            inputStream = new FileInputStream(file);
            zis = new ZipInputStream(inputStream);
            ZipEntry ze = zis.getNextEntry();
            byte[] buffer = new byte[512 * 1024];
            // Example: with basePath /x/out, an entry named ../a.txt resolves to /x/a.txt, which
            // lacks the prefix /x/out/, so it is passed over without writing.
            String basePathCanonical = doc.getCanonicalPath() + File.separator;
            while (ze != null) {
                File zippedFile = new File(basePath + File.separator + ze.getName());
                // skip entries that would resolve outside basePath
                if (!zippedFile.getCanonicalPath().startsWith(basePathCanonical)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                if (!ze.isDirectory()) {
                    zippedFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(
                            zippedFile);
                    int sum;
                    while ((sum = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, sum);
                    }
                    fout.close();
                } else {
                    zippedFile.mkdir();
                }
                ze = zis.getNextEntry();
            }
        } catch (IOException e) {
            unzip = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
        }
        return unzip;
    }

    /**
     * 将文件转化为String
     *
     * @param fileToString
     * @return
     */
    public static String fileToString(File fileToString) {
        // Reads the file line by line and joins the lines with no separator, so "a\nb" becomes
        // "ab"; returns null when the file cannot be opened or read.
        String result = null;
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        try {
            in = new FileInputStream(fileToString);
            isr = new InputStreamReader(in);
            br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * 将字符串存储在文件中，以做本地缓存
     *
     * @param str
     * @param context
     * @param strToFile
     * @return
     */
    public static boolean strToFile(String str, Context context, File strToFile) {
        // Creates the file if needed, then overwrites it from the start with the string's bytes in
        // the platform default charset; returns true only when the write completed without an
        // IOException.
        boolean stringToFile = false;
        FileOutputStream fout = null;
        try {
            if (!strToFile.exists()) {
                strToFile.createNewFile();
            }

            fout = new FileOutputStream(strToFile);
            fout.write(str.getBytes());
            stringToFile = true;
            Log.i("jdoe", "save default sticker success!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("jdoe", "save default sticker error :" + e.toString());
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }
        return stringToFile;
    }

    /**
     * True when the extracted folder is missing or the stored sticker version differs from
     * ASSET_STICKER_VERSION; either case triggers a fresh extraction.
     */
    private static boolean shouldUnZip(Context context, File assetExtractsFile) {
        Log.v("jdoe", "shouldUnZip");
        return !assetExtractsFile.exists() || !AssetVersionUtil.isStickerVersion(context);
    }

    /**
     * Builds an entity from dir/config.json and returns null when that file is missing, unreadable
     * or empty. Malformed JSON makes Gson throw, which ends the Rx chain in onError.
     */
    private static StickerEntity jsonToStickerItem(File dir) {
        StickerEntity pojo;
        final File jsonFile = new File(dir, "config.json");
        final String json = fileToString(jsonFile);
        if (json == null || json.isEmpty()) {
            Log.e("jdoe", "the json is empty");
            pojo = null;
        } else {
            pojo = new Gson().fromJson(json, StickerEntity.class);
            if (pojo == null) {
                pojo = null;
            } else {
                pojo.rootPath = dir.getAbsolutePath();
                pojo.coverPath = pojo.rootPath + File.separator + "image.png";
                pojo.isNative = true;
                // Only the two known types get an imagePath, and any other type keeps what the
                // JSON gave. Example: a GIF entry with isMP3 set gets sticker/sticker.gif and
                // sticker/music.mp3 under its folder.
                switch (pojo.type) {
                    // static image sticker
                    case StickerEntity.SINGLE_PNG:
                        pojo.imagePath = pojo.rootPath + File.separator + "sticker" + File.separator + "sticker.png";
                        break;
                    // gif sticker, optionally with music
                    case StickerEntity.GIF:
                        pojo.imagePath = pojo.rootPath + File.separator + "sticker" + File.separator + "sticker.gif";
                        if (pojo.isMP3) {
                            pojo.musicPath = pojo.rootPath + File.separator + "sticker" + File.separator + "music.mp3";
                        }
                        break;
                }
            }
        }

        return pojo;
    }
}
