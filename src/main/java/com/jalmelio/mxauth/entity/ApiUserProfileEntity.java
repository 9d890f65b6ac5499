/*
 * API result whose data is a UserProfile. toString serializes only data to JSON, not the inherited
 * fields.
 */
package com.jalmelio.mxauth.entity;

import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.google.gson.Gson;

public class ApiUserProfileEntity extends ApiResultEntity {
    public UserProfile data;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(data);
    }
}
