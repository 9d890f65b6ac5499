/*
 * Describes a home screen as a header, holding a user and a cover image, and a list of tab configs
 * with title, type and url. TabConfig.getType returns an empty string for a null type, so callers
 * can compare it without a null check.
 */
package com.gartatia.videomanager.presentation.mine.pojo;

import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.presentation.common.pojo.UserPOJO;

import java.util.ArrayList;

public class MineHomePOJO {
    public Header header;
    public ArrayList<TabConfig> tabs;
    public class Header {
        public UserPOJO user;
        public UniversalImagePOJO cover;
    }
    public class TabConfig {
        public String title;
        public String type;
        public String url;
        public String getType() {
            return type == null ? "" : type;
        }
    }

}
