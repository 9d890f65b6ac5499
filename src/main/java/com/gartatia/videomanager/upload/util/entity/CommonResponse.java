/*
 * Generic server reply: an integer code, a message, and a typed data payload.
 */
package com.gartatia.videomanager.upload.util.entity;

public class CommonResponse<T> {

    public int code;
    public String message;
    public T data;

}
