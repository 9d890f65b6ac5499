/*
 * Plain holder of a bare answer's code and message; until they are set, code is 0 and message is
 * null.
 */
package com.gartatia.videomanager.play.entity;

/**
 * Bare answer of the play report, like and collect requests: code 200 means done, message says why
 * not otherwise. toString joins both for the log.
 */
public class SimpleResultEntity {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "code = " + code + " message = " + message;
    }
}
