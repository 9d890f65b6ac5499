/*
 * Holds an upload's result code and message; toString prints them as "code = X message = Y".
 */
package com.gartatia.videomanager.upload.util.entity;

public class UploadResultEntity {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "code = " + code + " message = " + message;
    }
}
