/*
 * Plain Serializable options object passed between screens as an Intent extra. All fields are
 * public and default to false and 0.
 */
package com.jalmelio.photopickerlib.model;

import java.io.Serializable;

/**
 * Options of one photo pick: crop the chosen photo, preview before choosing, choose several,
 * offer the camera tile, JPEG quality (1..99) of the returned copies (0 or 100 keeps the files),
 * and the request code the result comes back under.
 */
public class PickerPhotoPOJO implements Serializable {
    public boolean enableCrop;
    public boolean enablePreview;
    public boolean isMultiMode;
    public boolean isShowCamera;
    public int requestCode;
    /**
     * Checked as 0 < compressRatio < 100, so negative values and values above 100 also keep the
     * files.
     */
    public int compressRatio;
}
