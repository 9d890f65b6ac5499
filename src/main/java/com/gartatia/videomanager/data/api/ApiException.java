/*
 * Unchecked exception pairing a result code with its message; ResultUnwrapper throws it for any
 * code other than 200.
 */
package com.gartatia.videomanager.data.api;

public class ApiException extends RuntimeException {
    private int code;
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }



    public int getCode() {
        return code;
    }
}
