/*
 * Holds an integer code and one TwGridListDefaultItemPOJO as its data.
 */
package com.gartatia.videomanager.presentation.home.pojo;

public class BasePOJO  {

    public int code;
    public TwGridListDefaultItemPOJO data;
}
