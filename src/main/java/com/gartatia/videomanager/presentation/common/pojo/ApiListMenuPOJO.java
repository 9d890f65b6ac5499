/*
 * Holds a description string and an API string as public fields.
 */
package com.gartatia.videomanager.presentation.common.pojo;

public class ApiListMenuPOJO {
    public String postDesc;
    public String postApi;
}
