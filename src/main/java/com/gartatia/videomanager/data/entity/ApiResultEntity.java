/*
 * Gson-filled envelope holding a numeric code, message text and typed data payload.
 */
package com.gartatia.videomanager.data.entity;

public class ApiResultEntity<T> {
    public int code;
    public String message;
    public T data;
}
