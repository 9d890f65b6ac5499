/*
 * Plain holder of public fields: the two flags start false and video starts null until they are
 * filled in.
 */
package com.gartatia.videomanager.play.entity;

import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;

/**
 * Detail of one video for the logged-in user (the data of the detailUrl answer): whether the user
 * already liked and collected it, and the video itself, whose share block feeds the share screen.
 */
public class VideoDetailData {
    public boolean isLike;
    public boolean isCollect;
    public TwGridListDefaultItemPOJO video;
}
