/*
 * Loads the image named by the path extra at reduced size and shows it in a CropImageView. One
 * HighlightView goes over it as the crop frame: a centred square whose side is four fifths of the
 * shorter image side. On Done, save cuts the frame's rectangle out of the loaded bitmap, writes it
 * as a JPEG at quality 100 into the photopicker folder of the cache directory, and returns its
 * path as the one-item result list. Cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.gartatia.videomanager.presentation.webview.view.CropImageView;
import com.gartatia.videomanager.presentation.webview.view.HighlightView;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crops one picked image (extra "path"): the image fitted into a CropImageView under a square
 * HighlightView that the user moves and resizes. "Done" finishes RESULT_OK with the cropped part,
 * a JPEG in the cache folder, as the only path in "outputList".
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_PATH = "path";
    /**
     * The longest side allowed for the decoded bitmap; decode doubles the sample size until the
     * image fits.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * save cuts the crop from this bitmap, so the result has the decoded resolution, not the
     * file's.
     */
    private Bitmap bitmap;
    private HighlightView highlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
        bitmap = decode(getIntent().getStringExtra(EXTRA_PATH));
        // A missing path or an unreadable file ends the screen at once, with no result set.
        if (bitmap == null) {
            Toast.makeText(this, R.string.picker_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CropImageView cropView = (CropImageView) findViewById(R.id.crop_image);
        cropView.setImageBitmap(bitmap);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Example: a 1000 x 600 bitmap gives a side of 480, so the frame spans x 260..740 and y
        // 60..540.
        float side = Math.min(w, h) * 4 / 5;
        highlight = new HighlightView(cropView);
        // The frame and the whole-image bounds are given in bitmap coordinates, together with the
        // view's current image matrix.
        highlight.setup(cropView.getImageMatrix(), new RectF(0, 0, w, h),
                new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2), true);
        cropView.highlightViews.add(highlight);
    }

    /** The image, sampled down until its longer side is at most MAX_SIDE; null when unreadable. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // A 4000 x 3000 photo tries 4000/1, then 4000/2, then 4000/4 = 1000, which fits. It stops
        // at sample size 4 and is decoded at about 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at that sample size and gives null when the file
        // cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_cancel) {
            finish();
        } else if (v.getId() == R.id.crop_done) {
            // When saving fails, the screen stays open with a toast, so the user can try again or
            // cancel.
            String path = save();
            if (path == null) {
                Toast.makeText(this, R.string.picker_load_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<String> output = new ArrayList<>();
            output.add(path);
            // Uses the same key as every picker result, so ImageSelectorActivity reads the crop
            // like any other pick.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_OUTPUT, output));
            finish();
        }
    }

    private String save() {
        Rect r = highlight.getCropRect();
        // Clips the frame to the bitmap's bounds, because createBitmap needs a region that lies
        // inside its source.
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        File dir = new File(getCacheDir(), "photopicker");
        // Crops are named after the current time in milliseconds, as CROP_<millis>.jpg, in the
        // same cache folder the selector uses for compressed copies.
        File out = new File(dir, "CROP_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            // The folder is created on first use; if it cannot be made, save returns null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            fos = new FileOutputStream(out);
            // Quality 100 keeps the loss from the JPEG encoding lowest; the selector may still
            // compress the result after this screen returns.
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return out.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path. A failure on close is ignored, because the
            // returned value has already been decided.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
