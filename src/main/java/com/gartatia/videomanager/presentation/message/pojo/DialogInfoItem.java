/*
 * Data for the context card of an info message, which DialogItemInfoView parses from a
 * DialogItem's JSON data.
 */
package com.gartatia.videomanager.presentation.message.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

public class DialogInfoItem extends BaseTargetPOJO {
    public String  ctxTitle;
    public String  ctxDesc;
    public String  ctxIcon;
}
