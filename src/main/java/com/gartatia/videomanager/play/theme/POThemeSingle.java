/*
 * Plain description of one editor theme, filled by ThemeHelper.loadThemeJson. isMV, isFilter and
 * isEmpty call equals on a constant with themeType or themeName as the argument, so a null field
 * gives false instead of throwing. getFilterPath joins the folder and the filter file name.
 */
package com.gartatia.videomanager.play.theme;

import java.io.File;

/**
 * One theme of the video editor, read by ThemeHelper.loadThemeJson from a theme folder's
 * config.json: an MV theme (folder under MusicVideoAssets, or the "Empty" theme) or a filter
 * (folder under FilterAssets).
 */
public class POThemeSingle {

    /** Name of the theme that applies nothing. */
    public static final String THEME_EMPTY = "Empty";
    /**
     * Value of themeType that loadThemeJson uses when config.json gives no type and the folder is
     * not under FilterAssets.
     */
    public static final String TYPE_MV = "mv";
    public static final String TYPE_FILTER = "filter";

    /** Icon bundled as a drawable; 0 when the icon is the file themeIcon. */
    public int themeIconResource;
    /** Path of the icon image in the theme folder. */
    public String themeIcon;
    public String themeDisplayName;
    /** Unique name, the theme folder's name. */
    public String themeName;
    /** Name of the theme's music, null when it has none. */
    public String musicName;
    /** Absolute path of the theme folder. */
    public String themeFolder;
    /** Path of the theme's music file, null when it has none. */
    public String musicPath;
    /** TYPE_MV or TYPE_FILTER. */
    public String themeType;
    /** File name of the filter image in the theme folder (filters only). */
    public String filterFile;

    public boolean isMV() {
        return TYPE_MV.equals(themeType);
    }

    public boolean isFilter() {
        return TYPE_FILTER.equals(themeType);
    }

    public boolean isEmpty() {
        return THEME_EMPTY.equals(themeName);
    }

    /** Path of the filter image, null for a theme without a filter. */
    public String getFilterPath() {
        // An empty filterFile counts as none. For example, themeFolder /cache/FilterAssets/warm
        // with filterFile warm.png gives /cache/FilterAssets/warm/warm.png.
        if (themeFolder == null || filterFile == null || filterFile.length() == 0) {
            return null;
        }
        return new File(themeFolder, filterFile).getAbsolutePath();
    }
}
