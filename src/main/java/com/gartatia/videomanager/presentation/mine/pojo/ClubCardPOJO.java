/*
 * Club card fields: id, avatar, title and description, on top of the base target data.
 */
package com.gartatia.videomanager.presentation.mine.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

public class ClubCardPOJO extends BaseTargetPOJO{
    public String id;
    public String avatar;
    public String title;
    public String desc;
}
