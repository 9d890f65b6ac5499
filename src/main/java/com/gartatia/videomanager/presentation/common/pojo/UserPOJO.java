/*
 * User profile fields on top of an openable target, with a display label derived from the relation
 * code.
 */
package com.gartatia.videomanager.presentation.common.pojo;

public class UserPOJO extends BaseTargetPOJO{
    public int uid;
    public String avatar;
    public String slogan;
    public String nickname;
    public String level;
    public int themeDownNums;
    public int relation;
    public String fansNum;
    public String followNum;

    /**
     * Relations 0 and 1 share one label and 2 and 3 share the other; any other value returns an
     * empty string.
     */
    public String getRelationText() {
        String rst = "";
        switch (relation) {
            case 0:rst = "加关注";break;
            case 1:rst = "加关注";break;
            case 2:rst = "已关注";break;
            case 3:rst = "已关注";break;
        }
        return rst;
    }

    @Override
    public String toString() {
        return "UserPOJO{" +
                "uid=" + uid +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", themeDownNums=" + themeDownNums +
                ", relation=" + relation +
                '}';
    }
}
