/*
 * Plain data holder: one public cover string, no behaviour.
 */
package com.gartatia.videomanager.presentation.entry.pojo;

/**
 * Model holding a single cover string.
 */
public class StartupPOJO {
    public String cover;
}
