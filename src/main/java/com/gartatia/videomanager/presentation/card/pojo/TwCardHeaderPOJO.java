/*
 * Holds one feed banner: its type, cover image, title and, through the inherited targetUrl, where
 * a tap leads. On a banner click, BaseFeedRecyclerAdapter compares getType with "url" to choose
 * between H5Activity and an implicit intent built from getTargetUrl.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

/**
 * One banner of a feed (TwDefaultPOJO.banner), shown by TwImageCycleView. type "url" opens
 * targetUrl in the web page; any other type opens targetUrl as a link.
 */
public class TwCardHeaderPOJO extends BaseTargetPOJO {

    public String type;
    public String cover;
    public String title;

    public String getType() {
        return type;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
