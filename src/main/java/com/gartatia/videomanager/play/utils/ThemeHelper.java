/*
 * Copies the editor's bundled theme folders out of the app's assets into a cache folder, lists and
 * reads themes from that copy, and draws the author end card of MV videos. prepareTheme must run
 * before parseTheme or loadThemeJson, since both read only from disk. parseTheme walks one folder
 * and calls loadThemeJson for each theme, which turns one config.json into a POThemeSingle with
 * absolute paths. Files already on disk are never rewritten, and the end card is reused unless a
 * redraw is forced.
 */
package com.gartatia.videomanager.play.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The editor's themes. The app's assets hold the folders MusicVideoAssets (MV themes),
 * FilterAssets (filters), Empty (the theme that applies nothing) and Common (files every filter
 * shares); prepareTheme copies them into the theme cache folder. Each theme is a folder with a
 * config.json:
 * {"name", "displayName", "type": "mv"|"filter", "icon", "music", "musicName", "filter"},
 * where icon, music and filter name files in that folder.
 */
public class ThemeHelper {

    private static final String TAG = "ThemeHelper";
    public static final String THEME_CONFIG = "config.json";
    /**
     * Copied in this order; an IOException in one root skips the roots after it.
     */
    private static final String[] THEME_ASSET_ROOTS = {"MusicVideoAssets", "FilterAssets", "Empty", "Common"};
    /**
     * File name of the end card inside the folder passed to updateVideoAuthorLogo.
     */
    private static final String AUTHOR_LOGO = "author_logo.png";

    /**
     * Gson target for config.json; a key the file leaves out leaves its field null, and
     * loadThemeJson then fills in a default.
     */
    private static class ThemeConfig {
        @SerializedName("name")
        String name;
        @SerializedName("displayName")
        String displayName;
        @SerializedName("type")
        String type;
        @SerializedName("icon")
        String icon;
        @SerializedName("music")
        String music;
        @SerializedName("musicName")
        String musicName;
        @SerializedName("filter")
        String filter;
    }

    /**
     * Copies the theme folders of the assets into cacheDir, file by file, where a file is not there
     * yet. Returns cacheDir, or null when it could not be written.
     */
    public static File prepareTheme(Context context, File cacheDir) {
        // A null folder gives null, the same result as a write failure.
        if (cacheDir == null) {
            return null;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        AssetManager assets = context.getAssets();
        try {
            for (String root : THEME_ASSET_ROOTS) {
                // Each root lands at cacheDir/root, for example
                // cacheDir/FilterAssets/warm/config.json. Files copied before an error stay in
                // place, and since copyAssets skips existing files, a later call picks up where
                // this one stopped.
                copyAssets(assets, root, new File(cacheDir, root));
            }
            return cacheDir;
        } catch (IOException e) {
            Log.e(TAG, "prepareTheme failed: " + e);
            return null;
        }
    }

    /**
     * The themes in cacheDir/folder: first those named by the string array orderRes, in its order,
     * then any other theme folders by name. Folders without a readable config.json are left out.
     */
    public static ArrayList<POThemeSingle> parseTheme(Context context, File cacheDir, String folder, int orderRes) {
        ArrayList<POThemeSingle> result = new ArrayList<>();
        File root = new File(cacheDir, folder);
        // Names already placed, so a folder named twice in the array, or named there and found
        // again on disk, appears only once.
        Set<String> done = new HashSet<>();
        String[] order = context.getResources().getStringArray(orderRes);
        for (String name : order) {
            if (done.add(name)) {
                // Names in the array that have no folder or no config.json are skipped without a
                // message.
                POThemeSingle theme = loadThemeJson(cacheDir, new File(root, name));
                if (theme != null) {
                    result.add(theme);
                }
            }
        }
        // listFiles returns null when root is missing or is not a folder, which leaves only what
        // the ordered pass found.
        File[] others = root.listFiles();
        if (others != null) {
            // Files compare by path, and all of these share root, so the rest come by folder name:
            // with order b, a and folders a, b and c, the result is b, a, c.
            Arrays.sort(others);
            for (File dir : others) {
                if (dir.isDirectory() && done.add(dir.getName())) {
                    POThemeSingle theme = loadThemeJson(cacheDir, dir);
                    if (theme != null) {
                        result.add(theme);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads themeDir/config.json. Null when the folder has none or it cannot be read. Without a
     * "type", a folder under FilterAssets is a filter and any other an MV theme.
     */
    public static POThemeSingle loadThemeJson(File cacheDir, File themeDir) {
        File config = new File(themeDir, THEME_CONFIG);
        if (!config.isFile()) {
            return null;
        }
        ThemeConfig themeConfig;
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(config), "UTF-8");
            themeConfig = new Gson().fromJson(reader, ThemeConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "bad theme config " + config + ": " + e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (themeConfig == null) {
            return null;
        }
        POThemeSingle theme = new POThemeSingle();
        theme.themeFolder = themeDir.getAbsolutePath();
        // The defaults chain: name falls back to the folder name, and displayName to the resulting
        // themeName, so a config of {} still gives a theme named after its folder.
        theme.themeName = isEmpty(themeConfig.name) ? themeDir.getName() : themeConfig.name;
        theme.themeDisplayName = isEmpty(themeConfig.displayName) ? theme.themeName : themeConfig.displayName;
        if (!isEmpty(themeConfig.type)) {
            theme.themeType = themeConfig.type;
        } else {
            File parent = themeDir.getParentFile();
            // For example, a config without type in cacheDir/FilterAssets/warm becomes a filter,
            // while the same config in cacheDir/MusicVideoAssets/rain or in cacheDir/Empty becomes
            // an MV theme.
            boolean filter = parent != null && "FilterAssets".equals(parent.getName());
            theme.themeType = filter ? POThemeSingle.TYPE_FILTER : POThemeSingle.TYPE_MV;
        }
        // Icon and music are kept only when the named file exists, so themeIcon and musicPath are
        // either null or the absolute path of an existing file.
        if (!isEmpty(themeConfig.icon) && new File(themeDir, themeConfig.icon).isFile()) {
            theme.themeIcon = new File(themeDir, themeConfig.icon).getAbsolutePath();
        }
        if (!isEmpty(themeConfig.music) && new File(themeDir, themeConfig.music).isFile()) {
            theme.musicPath = new File(themeDir, themeConfig.music).getAbsolutePath();
            // musicName is set only together with musicPath, and falls back to the music file's
            // name.
            theme.musicName = isEmpty(themeConfig.musicName) ? themeConfig.music : themeConfig.musicName;
        }
        // Stored without a check; getFilterPath builds the path, and the file may still be
        // missing.
        theme.filterFile = themeConfig.filter;
        return theme;
    }

    /**
     * Draws authorText as a white line on black into base/author_logo.png, the end card of an MV
     * video, and returns its path. An existing card is reused unless force is set. Null when it
     * cannot be written.
     */
    public static String updateVideoAuthorLogo(Context context, File base, String authorText, boolean force) {
        File logo = new File(base, AUTHOR_LOGO);
        // Without force, an old card is returned even when authorText has changed since it was
        // drawn.
        if (logo.isFile() && !force) {
            return logo.getAbsolutePath();
        }
        if (!base.exists() && !base.mkdirs()) {
            return null;
        }
        // Sizes scale with density. At 2.0, the text is 32 px, the card is 64 px high and 32 px
        // wider than the text, and the text starts 16 px in.
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * density);
        // A null author draws an empty card 16 dp wide.
        String text = authorText == null ? "" : authorText;
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height.
        int width = Math.max(1, (int) (paint.measureText(text) + 16 * density));
        int height = Math.max(1, (int) (32 * density));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // ascent is negative, so subtracting half of descent plus ascent from the middle puts the
        // text's centre on the card's centre line.
        canvas.drawText(text, 8 * density, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        OutputStream out = null;
        try {
            out = new FileOutputStream(logo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return logo.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "author logo not written: " + e);
            return null;
        } finally {
            // recycle frees the pixels at once; the bitmap is never returned, so nothing uses it
            // afterwards.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) throws IOException {
        // AssetManager.list gives the entries of a folder and an empty array for a file, which is
        // how the two are told apart; an asset folder with no entries therefore goes down the file
        // path and creates nothing.
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("can not create " + target);
            }
            for (String child : children) {
                copyAssets(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        // An existing target is kept as it is, even when the asset has changed.
        if (target.exists()) {
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException notAFile) {
            // An asset path that is neither a folder with entries nor a file: nothing to copy.
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // out is closed before in, and both are closed even when a read or write throws.
            out.close();
            in.close();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
