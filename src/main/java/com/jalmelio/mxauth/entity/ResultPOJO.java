/*
 * Maps the JSON "data" value onto the boolean isSuccess through the SerializedName annotation.
 */
package com.jalmelio.mxauth.entity;

import com.google.gson.annotations.SerializedName;

public class ResultPOJO {

    @SerializedName("data")
    public boolean isSuccess;
}
