/*
 * Runs the photo picker from start to result. onCreate reads the PickerPhotoPOJO options, sets up
 * the three-column grid and the folder popup, and asks for read permission before loadImages fills
 * folders from MediaStore. Image taps go through onImageClick: multi mode toggles membership in
 * selected, while single mode opens the preview or calls choose. Camera, preview and crop results
 * come back through onActivityResult and meet in choose, which sends a single photo to cropping
 * when that is enabled. finishWith then compresses each path if asked and finishes RESULT_OK with
 * the list.
 */
package com.jalmelio.photopickerlib.view;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.adapter.FolderAdapter;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo picker screen: the device's images in a grid, by folder (folder list in a
 * FolderPopupWindow), with an optional camera tile, single or multiple choice and an optional
 * preview. Finishes RESULT_OK with the chosen paths in "outputList"; with enableCrop a single
 * photo is cropped first (ImageCropActivity); with a compressRatio of 1..99 the paths are JPEG
 * copies of that quality in the cache folder.
 */
public class ImageSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for this screen's own activities and permission requests. They are separate
     * from options.requestCode, which belongs to the caller that started this screen.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;
    private static final int REQUEST_CROP = 3;
    private static final int REQUEST_READ_PERMISSION = 4;
    private static final int REQUEST_CAMERA_PERMISSION = 5;
    /** Reading other apps' images needs READ_MEDIA_IMAGES from Android 13 on. */
    private static final String READ_IMAGES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Never null after onCreate: a missing extra falls back to defaults, meaning single choice
     * with no camera, preview, crop or compression.
     */
    private PickerPhotoPOJO options;
    /**
     * The list handed to the folder popup; loadImages rebuilds it.
     */
    private final List<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * Paths of the folder now shown. The grid reads this list directly, and showFolder replaces
     * its contents.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Chosen paths in tap order, without duplicates because a second tap removes a path. The list
     * survives folder switches, so a choice made in one folder stays chosen in another.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private GridAdapter gridAdapter;
    private FolderPopupWindow folderWindow;
    private TextView folderText;
    private TextView doneText;
    private TextView previewText;
    private View titleBar;
    /**
     * The MediaStore entry made before a capture; it is read or deleted when the camera returns.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        options = (PickerPhotoPOJO) getIntent().getSerializableExtra(PhotoPicker.EXTRA_OPTIONS);
        if (options == null) {
            options = new PickerPhotoPOJO();
        }

        titleBar = findViewById(R.id.picker_title_bar);
        folderText = (TextView) findViewById(R.id.picker_folder);
        doneText = (TextView) findViewById(R.id.picker_done);
        previewText = (TextView) findViewById(R.id.picker_preview);
        findViewById(R.id.picker_back).setOnClickListener(this);
        folderText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        // The done and preview buttons exist only in multi mode; in single mode a tap on an image
        // picks or previews it directly.
        doneText.setVisibility(options.isMultiMode ? View.VISIBLE : View.GONE);
        previewText.setVisibility(options.isMultiMode && options.enablePreview ? View.VISIBLE : View.GONE);

        RecyclerView grid = (RecyclerView) findViewById(R.id.picker_grid);
        // Three columns. Grid positions include the camera tile when it is shown; see
        // GridAdapter.offset.
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        gridAdapter = new GridAdapter();
        grid.setAdapter(gridAdapter);

        folderWindow = new FolderPopupWindow(this);
        folderWindow.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelect(LocalMediaFolder folder) {
                // The grid switches first and the popup closes after. Selections made in other
                // folders are kept.
                showFolder(folder);
                folderWindow.dismiss();
            }
        });

        // Loads at once when read access is held; otherwise the request goes out and loading
        // happens in onRequestPermissionsResult.
        if (granted(READ_IMAGES, REQUEST_READ_PERMISSION)) {
            loadImages();
        }
        // Puts the done and preview buttons into their empty state, disabled and without a count.
        updateSelection();
    }

    /** True when the permission is held; otherwise asks for it (answer in onRequestPermissionsResult). */
    private boolean granted(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for a single permission. An
        // empty array, as when the request is interrupted, counts as refused.
        boolean ok = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_READ_PERMISSION) {
            if (ok) {
                loadImages();
            } else {
                Toast.makeText(this, R.string.picker_load_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && ok) {
            openCamera();
        }
    }

    /**
     * Reads the device's JPEG and PNG images, newest first, into an "all images" folder and one
     * folder per directory.
     */
    private void loadImages() {
        // Clearing first lets loadImages run again without duplicating folders.
        folders.clear();
        LocalMediaFolder all = new LocalMediaFolder(getString(R.string.picker_all_images));
        // LinkedHashMap keeps folders in the order their first image appears. With the
        // newest-first query, this puts the folder holding the latest image first.
        Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // DATA is the file path column. The two placeholders take the MIME types from the
            // selection arguments, so only JPEG and PNG rows come back.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA },
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] { "image/jpeg", "image/png" },
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or whose file no longer exists are skipped, so a stale
                // MediaStore entry never becomes a grid tile.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                all.addImage(path);
                File dir = new File(path).getParentFile();
                // Folders are keyed by full directory path but named by its last segment, so two
                // directories both named Camera stay separate while showing the same name. A path
                // without a parent goes under key "" with name "/".
                String dirPath = dir == null ? "" : dir.getPath();
                LocalMediaFolder folder = byDir.get(dirPath);
                if (folder == null) {
                    folder = new LocalMediaFolder(dir == null ? "/" : dir.getName());
                    byDir.put(dirPath, folder);
                }
                folder.addImage(path);
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.picker_load_failed, Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The all-images folder is always first, even when it is empty.
        folders.add(all);
        folders.addAll(byDir.values());
        folderWindow.setFolders(folders);
        // Starts on the all-images folder, which also resets the grid after a reload.
        showFolder(all);
    }

    private void showFolder(LocalMediaFolder folder) {
        folderText.setText(folder.getName());
        images.clear();
        images.addAll(folder.getImages());
        // The grid reads images directly, so it has to be told the list changed.
        gridAdapter.notifyDataSetChanged();
    }

    private void updateSelection() {
        // Both buttons are disabled while nothing is chosen. onClick repeats the empty check, so a
        // click that arrives anyway does nothing.
        doneText.setEnabled(!selected.isEmpty());
        previewText.setEnabled(!selected.isEmpty());
        // With two images chosen the label gets "(2)" appended; with none it is the bare label.
        doneText.setText(getString(R.string.picker_done) + (selected.isEmpty() ? "" : "(" + selected.size() + ")"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_back) {
            finish();
        } else if (id == R.id.picker_folder) {
            // The folder list drops down under the title bar.
            folderWindow.showAsDropDown(titleBar);
        } else if (id == R.id.picker_done) {
            if (!selected.isEmpty()) {
                finishWith(selected);
            }
        } else if (id == R.id.picker_preview) {
            if (!selected.isEmpty()) {
                // The preview of the chosen images starts at the first one, and what the preview
                // returns goes through choose.
                openPreview(selected, 0);
            }
        }
    }

    private void onImageClick(String path) {
        if (options.isMultiMode) {
            // In multi mode a second tap on a chosen image removes it. The whole grid is then
            // refreshed so that every check box matches selected.
            if (selected.contains(path)) {
                selected.remove(path);
            } else {
                selected.add(path);
            }
            updateSelection();
            gridAdapter.notifyDataSetChanged();
        } else if (options.enablePreview) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            openPreview(one, 0);
        } else {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            // In single mode without preview, the tap itself is the choice.
            choose(one);
        }
    }

    private void openPreview(ArrayList<String> paths, int position) {
        Intent intent = new Intent(this, ImageSelectPreviewActivity.class);
        intent.putStringArrayListExtra(ImageSelectPreviewActivity.EXTRA_IMAGES, paths);
        intent.putExtra(ImageSelectPreviewActivity.EXTRA_POSITION, position);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * The camera writes into a new MediaStore entry; its file is then offered as the chosen photo.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take the photo, only a toast is shown, before any permission is asked.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.picker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app declares CAMERA (for recording), so the capture intent needs it granted.
        if (!granted(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION)) {
            // When the permission is missing, the request goes out and onRequestPermissionsResult
            // calls openCamera again once it is granted.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // An empty JPEG entry is inserted first, so the camera has a MediaStore URI to write into.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Resolves a MediaStore URI to its file path through the DATA column and gives null when there
     * is no row. The cursor is closed on every path.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // The path is looked up only after RESULT_OK, so a cancelled capture leaves it null.
            String path = resultCode == RESULT_OK && cameraUri != null ? pathOf(cameraUri) : null;
            // The file must also exist: a capture that returned OK but wrote nothing counts as
            // failed.
            if (path != null && new File(path).isFile()) {
                ArrayList<String> one = new ArrayList<>();
                one.add(path);
                choose(one);
            } else if (cameraUri != null) {
                // A failed or cancelled capture deletes the inserted entry, so no empty image row
                // is left behind.
                getContentResolver().delete(cameraUri, null, null);
                cameraUri = null;
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            ArrayList<String> chosen = data.getStringArrayListExtra(PhotoPicker.EXTRA_OUTPUT);
            if (chosen != null && !chosen.isEmpty()) {
                // Preview results go through choose, so a single previewed photo can still be
                // cropped.
                choose(chosen);
            }
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // The crop screen returns one path under the same key, and finishWith then applies
            // compression like any other pick.
            finishWith(data.getStringArrayListExtra(PhotoPicker.EXTRA_OUTPUT));
        }
    }

    /** With enableCrop, a single photo goes through the crop screen before it is returned. */
    private void choose(ArrayList<String> paths) {
        // Crop applies only in single mode, so enableCrop has no effect in multi mode. Only the
        // first path is handed to the crop screen.
        if (options.enableCrop && !options.isMultiMode) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra(ImageCropActivity.EXTRA_PATH, paths.get(0));
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            finishWith(paths);
        }
    }

    private void finishWith(List<String> paths) {
        ArrayList<String> output = new ArrayList<>();
        for (String path : paths) {
            // Compression runs only for 1..99. With compressRatio 80, each path is replaced by a
            // JPEG copy at quality 80; with 0 or 100, the original path is returned.
            output.add(options.compressRatio > 0 && options.compressRatio < 100
                    ? compress(path, options.compressRatio) : path);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.EXTRA_OUTPUT, output);
        // The result goes to whoever started this screen, under the request code that caller used,
        // as PhotoPicker does with options.requestCode.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * JPEG copy of the image at the given quality in the cache folder; the original path when it
     * cannot be decoded or written.
     */
    private String compress(String path, int quality) {
        // Decodes at full size without sampling; an unreadable file gives null and keeps its
        // original path.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(getCacheDir(), "photopicker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return path;
        }
        // The name joins the current time with the path's hash code, so copies made in the same
        // millisecond from different paths get different names.
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // The copy is always JPEG, even when the source was a PNG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            return out.getPath();
        } catch (IOException e) {
            return path;
        } finally {
            // The decoded bitmap is freed once the write has succeeded or failed.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        /**
         * 1 when the camera tile takes grid position 0, else 0; image positions are shifted by
         * this amount.
         */
        private int offset() {
            return options.isShowCamera ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the camera tile and 1 an image. With the camera shown, position 0 is
            // the camera and position 3 shows images.get(2).
            return position < offset() ? 0 : 1;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.item_picker_camera : R.layout.item_picker_image;
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (getItemViewType(position) == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
                // The camera tile has no image or check box to bind.
                return;
            }
            final String path = images.get(position - offset());
            Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(holder.image);
            // The check box shows only in multi mode and mirrors selected. It is made unclickable
            // so that taps reach the row's listener, which toggles the choice through
            // onImageClick.
            holder.check.setVisibility(options.isMultiMode ? View.VISIBLE : View.GONE);
            holder.check.setChecked(selected.contains(path));
            holder.check.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra item for the camera tile: 10 images with the camera shown give 11 items.
            return images.size() + offset();
        }

        /**
         * One holder class serves both layouts; binding touches image and check only for image
         * rows.
         */
        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final CheckBox check;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.picker_image);
                check = (CheckBox) itemView.findViewById(R.id.picker_check);
            }
        }
    }
}
