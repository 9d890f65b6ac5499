/*
 * User details read from JSON, where the id arrives under the key "uid".
 */
package com.jalmelio.mxauth.entity;

import com.google.gson.annotations.SerializedName;

public class UserProInfo {
    @SerializedName("uid")
    public int id;
    public String avatar;
    public String nickname;
    public String gender;
    public String slogan;
}
