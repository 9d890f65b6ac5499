/*
 * Collects image paths for one folder. addImage appends paths in call order and keeps the first
 * path it is given as the cover, so the cover depends on the order in which images are added.
 */
package com.jalmelio.photopickerlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of device images: its name, cover (first image) and image paths.
 */
public class LocalMediaFolder {
    private String name;
    private String firstImagePath;
    /**
     * getImages returns this list itself, so changes made through it also change getImageNum; the
     * cover is not updated by such changes.
     */
    private List<String> images = new ArrayList<>();

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public List<String> getImages() {
        return images;
    }

    public int getImageNum() {
        return images.size();
    }

    public void addImage(String imagePath) {
        if (firstImagePath == null) {
            firstImagePath = imagePath;
        }
        images.add(imagePath);
    }
}
