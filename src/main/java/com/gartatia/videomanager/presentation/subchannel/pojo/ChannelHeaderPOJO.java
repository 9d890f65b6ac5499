/*
 * Adds the header's author and description text to the targetable-image data; the fields are
 * public and are set directly.
 */
package com.gartatia.videomanager.presentation.subchannel.pojo;

import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;
import com.gartatia.videomanager.presentation.common.pojo.UserPOJO;

/**
 * Channel header POJO class
 */
public class ChannelHeaderPOJO extends TargetAbleImagePOJO {

    public UserPOJO author;
    public String desc;

}
