/*
 * Holds the share text of a grid item: title, desc and url.
 */
package com.gartatia.videomanager.presentation.home.pojo;

public class VideoSharePOJO {
    public String title;
    public String desc;
    public String url;
}
