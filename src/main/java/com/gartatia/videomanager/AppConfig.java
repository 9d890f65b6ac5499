/*
 * Builds every server address once, from one base URL sent through an optional override host, and
 * holds the folder that saved pictures go to. The constants are computed when the class loads,
 * each as getBaseUrl plus json.php?do= and an action name, so serverUrl reads the override
 * property at that moment. Setting the property later changes what getBaseUrl returns but not the
 * stored constants. Callers then append their own &name=value pairs.
 */
package com.gartatia.videomanager;

import android.os.Environment;

import okhttp3.HttpUrl;

/**
 * Server addresses and paths of the app. Every API address is the base URL plus
 * "json.php?do=Area.Action", the pattern the server uses (see UpdateChecker and the mxauth calls),
 * so each one already holds a query string and callers append their parameters with '&'.
 */
public class AppConfig {

    /**
     * JVM system property naming the one server that stands in for every host the code names,
     * for example "http://127.0.0.1:8080/". Unset or empty leaves the code's own hosts.
     */
    public static final String SERVER_PROPERTY = "videomanager.server";

    /**
     * Always passed through serverUrl before use, so the override property can replace its scheme,
     * host and port.
     */
    private static final String BASE_URL = "https://media.app.example/";

    /**
     * Returns url with its scheme, host and port replaced by those of the server named in
     * SERVER_PROPERTY; path and query stay. Without the property, or for a url that does not
     * parse, url is returned as it is.
     */
    public static String serverUrl(String url) {
        // Read on each call, not cached.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        // Both must parse as http or https URLs; anything HttpUrl rejects gives null, and url
        // comes back untouched.
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl local = HttpUrl.parse(server);
        if (target == null || local == null) {
            return url;
        }
        return target.newBuilder()
                .scheme(local.scheme())
                .host(local.host())
                .port(local.port())
                .build()
                .toString();
    }

    /**
     * Base URL of the media server, ending with '/'.
     */
    public static String getBaseUrl() {
        return serverUrl(BASE_URL);
    }

    /**
     * SEARCH_URL and SEARCH_RECOMMEND_URL add a trailing &keyword= to its result, so their callers
     * append only the keyword itself.
     */
    private static String api(String action) {
        // For example, action Video.Detail gives the base URL followed by
        // json.php?do=Video.Detail; the action text is appended as is, without encoding.
        return getBaseUrl() + "json.php?do=" + action;
    }

    /** Splash cover list, bare JSON {code, data:{list:[{cover}]}}. */
    public static final String OPEN_URL = api("Open.Cover");
    /** Play report of one video; callers append &videoId=, &token=, &userId=, &imei=. */
    public static final String VIDEO_DETAIL_URL = api("Video.Detail");
    /** Like a video; callers append &token=, &videoId=, &userId=, &imei=. */
    public static final String PRISE_URL = api("Video.Prise");
    /** Collect a video; callers append &token=, &videoId=, &userId=, &imei=. */
    public static final String COLLECT_URL = api("Video.Collect");
    /** The user's collected videos; callers append &token=, &userId=, &imei=. */
    public static final String COLLECT_LIST_URL = api("User.Collect.List");
    /** The user's own published videos; callers append &token=, &userId=, &imei=. */
    public static final String MY_VIDEO_LIST_URL = api("User.Video.List");
    /** Home feed "精品" (TwNewestMainView type 1). */
    public static final String HOME_QUALITY_URL = api("Video.Quality");
    /** Home feed "最新" (TwNewestMainView type 2). */
    public static final String HOME_NEWEST_URL = api("Video.Newest");
    /** Tag feed of the home screen. */
    public static final String TAGS_URL = api("Tag.List");
    /** Music channels of the recorder. */
    public static final String MUSIC_CHANNEL_URL = api("Music.Channel");
    /** Search results; callers append the keyword. */
    public static final String SEARCH_URL = api("Search.Video") + "&keyword=";
    /** Hot search tags. */
    public static final String SEARCH_TAG_URL = api("Search.Tag");
    /** Search suggestions; callers append the keyword. */
    public static final String SEARCH_RECOMMEND_URL = api("Search.Recommend") + "&keyword=";

    /** Message list of the logged-in user. */
    public static final String MESSAGE_LIST_URL = api("Message.List");
    /** One dialog, by type and target. */
    public static final String MESSAGE_DIALOG_URL = api("Message.Dialog");
    /** Sends a text message (POST). */
    public static final String MESSAGE_SEND_TEXT_URL = api("Message.Send.Text");
    /** Sends an image message (multipart POST). */
    public static final String MESSAGE_SEND_IMAGE_URL = api("Message.Send.Image");
    /** Fans of a user. */
    public static final String USER_FANS_URL = api("User.Fans");
    /** Users a user follows. */
    public static final String USER_FOLLOWS_URL = api("User.Follows");
    /** Follows a user (POST). */
    public static final String USER_FOLLOW_URL = api("User.Follow");
    /** Unfollows a user (POST). */
    public static final String USER_UNFOLLOW_URL = api("User.Unfollow");
    /** The logged-in user's own page. */
    public static final String USER_MINE_URL = api("User.Mine");

    /** Folder that saved pictures are written to, so the gallery lists them. */
    public static final String saveDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/jalmelio/";
}
