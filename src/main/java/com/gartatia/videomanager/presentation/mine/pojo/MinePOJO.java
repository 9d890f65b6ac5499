/*
 * Two flags: isInit, false by default, and isValidUser.
 */
package com.gartatia.videomanager.presentation.mine.pojo;

public class MinePOJO {
    public boolean isInit = false;
    public boolean isValidUser;
}
