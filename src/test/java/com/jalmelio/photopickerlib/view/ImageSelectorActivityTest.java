/*
 * Exercises the photo picker on a faked media store. A content provider under the "media"
 * authority serves three JPEGs in two folders plus a row for new camera photos. The needed
 * permissions are granted, and a plain host activity opens the picker through PhotoPicker. Each
 * screen the picker starts (camera, preview, crop) is driven by hand and its result passed back.
 * The tests read the path list returned under "outputList", and the crop tests drag the box in
 * image coordinates and check its final size or position.
 */
package com.jalmelio.photopickerlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;

import com.gartatia.videomanager.presentation.webview.view.CropImageView;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /**
     * The device's image table, as MediaStore answers it: one _data path per image, newest first; a
     * new entry (row 99) gets the path the camera is to write to.
     */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the setup clears and refills it
         * before each test.
         */
        static final ArrayList<String> paths = new ArrayList<>();
        /**
         * Path returned for row 99; the file there is only written when the camera test plays the
         * camera.
         */
        static String newEntry;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // Only a row URI ending in 99 gets the camera path. Every other query returns all
            // images, regardless of selection or sort, so any split into folders comes from the
            // paths themselves.
            for (String path : "99".equals(uri.getLastPathSegment()) ? Arrays.asList(newEntry) : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers row 99, so the camera's output URI always leads to newEntry.
            return ContentUris.withAppendedId(uri, 99);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity host;

    @Before
    public void deviceWithImagesInTwoFolders() throws Exception {
        // Real files under the app's external files dir, so the picker can decode them and sort
        // them by parent folder.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Cleared first because the list is static and would otherwise grow with each test.
        DeviceImages.paths.clear();
        // Order a, b, c is the newest-first order the picker sees; a and b share DCIM, while c is
        // alone in Download.
        DeviceImages.paths.add(image(new File(root, "DCIM/a.jpg")));
        DeviceImages.paths.add(image(new File(root, "DCIM/b.jpg")));
        DeviceImages.paths.add(image(new File(root, "Download/c.jpg")));
        DeviceImages.newEntry = new File(root, "DCIM/Camera/new.jpg").getPath();
        // Registers the provider under the MediaStore authority "media", so the picker's media
        // queries and inserts reach DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a solid red 400x300 JPEG; the crop tests' coordinates are worked out from that size.
     */
    private static String image(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private ImageSelectorActivity openPicker(PickerPhotoPOJO options) {
        PhotoPicker.open(host, options);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The picker must be started with the request code given in the options.
        assertEquals(options.requestCode, started.requestCode);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
        // Runs what the picker posted to the main looper while starting, so the grid is filled
        // before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void tap(ImageSelectorActivity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.picker_grid);
        // An unspecified measure, then a 480x800 layout, so rows exist for the first positions;
        // findViewHolderForAdapterPosition gives null for an item that is not laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theCameraTileReturnsTheNewPhoto() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the capture intent the picker
        // builds resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PickerPhotoPOJO options = new PickerPhotoPOJO();
        options.isShowCamera = true;
        ImageSelectorActivity picker = openPicker(options);

        // With isShowCamera set, the first tile is the camera.
        tap(picker, 0);
        ShadowActivity.IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        // The output URI is the inserted row, 99.
        assertEquals("99", ((Uri) toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // Writes the photo where row 99 points, as the camera would, before its result arrives.
        image(new File(DeviceImages.newEntry));
        // The result intent is null, so the picker must find the photo through the inserted row
        // rather than through returned data.
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList(DeviceImages.newEntry),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList"));
    }

    /** Hands the screen the picker started the answer that screen gives. */
    private static void answer(Activity from, Activity to) {
        Intent sent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(sent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    @Test
    public void severalChosenImagesComeBackInOutputList() {
        PickerPhotoPOJO options = new PickerPhotoPOJO();
        options.isMultiMode = true;
        options.requestCode = 7;
        ImageSelectorActivity picker = openPicker(options);

        // Folder 2 is Download, which holds only c.jpg.
        openFolder(picker, 2);
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.picker_grid)).getAdapter().getItemCount());
        tap(picker, 0);
        // Folder 0 is all images, where position 0 is a.jpg, the first path.
        openFolder(picker, 0);
        tap(picker, 0);
        picker.findViewById(R.id.picker_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Paths come back in the order they were chosen, c before a.
        assertEquals(Arrays.asList(DeviceImages.paths.get(2), DeviceImages.paths.get(0)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList"));
    }

    /** Opens the folder list (all images, DCIM, Download) and taps one folder. */
    private static void openFolder(ImageSelectorActivity picker, int position) {
        picker.findViewById(R.id.picker_folder).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        RecyclerView folders = (RecyclerView) window.getContentView().findViewById(R.id.folder_list);
        // Three entries: all images plus the two folders.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 800);
        folders.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the popup's delayed work run for a second, so its dismissal can be checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(window.isShowing());
    }

    @Test
    public void theProfilesAvatarPickIsPreviewedCroppedSquareAndCompressed() {
        PickerPhotoPOJO options = new PickerPhotoPOJO();
        options.enableCrop = true;
        options.requestCode = 103;
        options.enablePreview = true;
        options.isShowCamera = true;
        options.compressRatio = 30;
        ImageSelectorActivity picker = openPicker(options);

        // Position 0 is the camera tile here, so position 1 is the first image, as the crop path
        // check confirms.
        tap(picker, 1);
        // Peeked rather than taken, so answer() can take the same started intent.
        Intent toPreview = shadowOf(picker).peekNextStartedActivityForResult().intent;
        ImageSelectPreviewActivity preview = Robolectric.buildActivity(ImageSelectPreviewActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.preview_done).performClick();
        // The preview's confirmation makes the picker start the crop screen next.
        answer(picker, preview);

        Intent toCrop = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(DeviceImages.paths.get(0), toCrop.getStringExtra("path"));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        growTheBoxByItsCorner((CropImageView) crop.findViewById(R.id.crop_image));
        crop.findViewById(R.id.crop_done).performClick();
        answer(picker, crop);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> out = shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList");
        assertEquals(1, out.size());
        // The cropped file is written into the picker's cache dir.
        assertTrue(out.get(0).startsWith(picker.getCacheDir().getPath()));
        Bitmap avatar = BitmapFactory.decodeFile(out.get(0));
        // 270 is the default 240 square grown by 15 image px on each side, with the square shape
        // kept.
        assertEquals(270, avatar.getWidth());
        assertEquals(270, avatar.getHeight());
    }

    /** The 400x300 image starts under a centred 240 square; its corner dragged out by 15 image px each way. */
    private static void growTheBoxByItsCorner(CropImageView view) {
        // The box's bottom-right corner sits at 80 + 240 = 320 across and 30 + 240 = 270 down; it
        // is dragged to 335, 285.
        drag(view, 320, 270, 335, 285);
    }

    /** A drag from one image point to another. */
    private static void drag(CropImageView view, float... corner) {
        // mapPoints turns both image points into view coordinates in place, because the touch
        // events are read in view space.
        view.getImageMatrix().mapPoints(corner);
        long t = SystemClock.uptimeMillis();
        // Down at the first point, then move and up at the second, 10 ms apart.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, corner[2], corner[3], 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, corner[2], corner[3], 0));
    }

    @Test
    public void aBoxGrownPastTheImagesBottomStaysAtTheBottom() {
        Intent intent = new Intent(host, ImageCropActivity.class).putExtra(ImageCropActivity.EXTRA_PATH, DeviceImages.paths.get(0));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView view = (CropImageView) crop.findViewById(R.id.crop_image);
        // A drag from the image centre, 200,150, moves the box down by 50. Its bottom would reach
        // 320, past the image's 300, so it rests at 300 with its top at 60.
        drag(view, 200, 150, 200, 200);
        // Growing by 15 each way would span 45 to 315; held at the bottom, the box ends at 300
        // with its top at 300 - 270 = 30.
        drag(view, 320, 300, 335, 315);
        Rect box = view.highlightViews.get(0).getCropRect();
        // A tolerance of 1 allows for rounding between view and image coordinates.
        assertEquals(300, box.bottom, 1);
        assertEquals(30, box.top, 1);
    }
}
