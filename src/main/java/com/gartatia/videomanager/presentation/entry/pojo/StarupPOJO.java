package com.gartatia.videomanager.presentation.entry.pojo;

/**
 * Model holding a single cover string.
 */
public class StarupPOJO {
    public String cover;
}
