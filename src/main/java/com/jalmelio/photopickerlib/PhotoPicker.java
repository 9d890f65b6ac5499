/*
 * Entry point of the photo picker. It packs a PickerPhotoPOJO into an Intent for
 * ImageSelectorActivity and starts that screen for a result. The options travel as a Serializable
 * extra, and their requestCode is the code the caller's onActivityResult will see.
 */
package com.jalmelio.photopickerlib;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

/**
 * Opens the photo picker. The chosen file paths come back to the activity's onActivityResult,
 * RESULT_OK, as the ArrayList&lt;String&gt; extra "outputList", under the options' request code.
 */
public class PhotoPicker {

    /** Request code of the short form. */
    public static final int REQUEST_CODE = 66;

    /**
     * Extra keys shared with the picker screens. ImageSelectorActivity reads EXTRA_OPTIONS, and
     * every picker screen returns its paths under EXTRA_OUTPUT.
     */
    public static final String EXTRA_OPTIONS = "PickerPhotoPOJO";
    public static final String EXTRA_OUTPUT = "outputList";

    public static void open(Activity activity, PickerPhotoPOJO options) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        // options must not be null, because its requestCode is read here.
        activity.startActivityForResult(intent, options.requestCode);
    }

    /**
     * One photo, no compression, under REQUEST_CODE.
     */
    public static void open(Activity activity, boolean isShowCamera, boolean enablePreview,
            boolean enableCrop) {
        PickerPhotoPOJO options = new PickerPhotoPOJO();
        options.isShowCamera = isShowCamera;
        options.enablePreview = enablePreview;
        options.enableCrop = enableCrop;
        // compressRatio keeps the new object's 0, so the returned paths are the original files.
        options.isMultiMode = false;
        options.requestCode = REQUEST_CODE;
        open(activity, options);
    }
}
