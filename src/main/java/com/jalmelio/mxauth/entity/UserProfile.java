/*
 * Plain profile fields keyed by their JSON names. toString lists every field and wraps the string
 * values in single quotes; a null string prints as 'null'.
 */
package com.jalmelio.mxauth.entity;

public class UserProfile {
    public int uid;
    public String avatar;
    public String nickname;
    public String gender;
    public String slogan;

    @Override
    public String toString() {
        return "UserProfile{" +
                "uid=" + uid +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", slogan='" + slogan + '\'' +
                '}';
    }
}
