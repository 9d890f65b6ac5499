/*
 * Notice card payload parsed from a DialogItem's data. It holds a title, a description, an
 * optional cover and a "more" label that is shown only when the inherited target is available.
 */
package com.gartatia.videomanager.presentation.message.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

public class DialogNoticeItem extends BaseTargetPOJO {
    public String id;
    public String title;
    public String desc;
    public String more;
    public UniversalImagePOJO cover;
}
