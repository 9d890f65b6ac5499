/*
 * Robolectric tests of the image viewer with images served by the local backend. viewerIntent()
 * lets the real launch method write the intent from a plain activity, and openOnSecond() opens
 * three images on the middle one, which alone has an original source and size. shown() finds a
 * view inside the current page's fragment. The tests cover the page counter, the original button,
 * rotation, a new intent, tap and double-tap gestures, and image sizing.
 */
package com.gartatia.videomanager.presentation.subchannel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.presentation.subchannel.adapter.PreviewPagerAdapter;
import com.gartatia.videomanager.presentation.subchannel.view.preview.JalmelioPrevView;
import com.gartatia.videomanager.util.DisplayUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** The image viewer: pages, the original, zoom and closing. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Backend base URL, used to build the image URLs.
     */
    private static String server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null).url();
    }

    private static UniversalImagePOJO image(String name, String source, int size) {
        UniversalImagePOJO image = new UniversalImagePOJO();
        // A null source with size 0 is what the tests use for an image with no original; such
        // images leave the original button hidden.
        image.url = server + "img/" + name;
        image.source = source;
        image.size = size;
        return image;
    }

    /** The intent the chat sends for these images, opening on the one at position. */
    private static Intent viewerIntent(int position, UniversalImagePOJO... images) {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the activity's started activities rather than built by hand, so
        // the test uses the extras the launcher writes.
        PreviewActivity.launchPreviewList(chat, new ArrayList<>(Arrays.asList(images)), position, false, true);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Opens the viewer the way the chat does, on the second of three images. */
    private static ActivityController<PreviewActivity> openOnSecondController() {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, viewerIntent(1,
                image("a.png", null, 0), image("sunset.png", server + "img/sunset.png?original", 3 * 1024 * 1024),
                image("c.png", null, 0))).setup();
        // Idling runs the page setup that the screen posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    private static PreviewActivity openOnSecond() {
        return openOnSecondController().get();
    }

    private static void tap(View view, long at) {
        // A down and an up at the same point 20 ms apart make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static JalmelioPrevView shown(PreviewActivity viewer, int id) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        PreviewPagerAdapter pages = (PreviewPagerAdapter) pager.getAdapter();
        // Takes the fragment for the current page; id picks the scaled image or the
        // original-source view.
        return (JalmelioPrevView) pages.getFragment(pager.getCurrentItem()).getView().findViewById(id);
    }

    @Test
    public void opensOnTheTappedImageAndPages() {
        PreviewActivity viewer = openOnSecond();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLACK, shown(viewer, R.id.image).getHierarchy().getRoundingParams().getOverlayColor());
        // The counter is 1-based: position 1 of three shows "2/3".
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tm_preview_num)).getText().toString());
        TextView original = (TextView) viewer.findViewById(R.id.btn_soucre);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals("加载原图 3M", original.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tm_preview_download).getVisibility());

        // Loading the original hides the button and shows the source view on the page.
        original.performClick();
        assertEquals(View.GONE, original.getVisibility());
        assertEquals(View.VISIBLE, shown(viewer, R.id.image_src).getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tm_preview_num)).getText().toString());
        // The third image has no original, so the button stays hidden.
        assertEquals(View.GONE, original.getVisibility());
    }

    @Test
    public void aRotatedViewerKeepsItsControls() {
        // recreate() rebuilds the activity as a configuration change would; idling lets the new
        // pages set up.
        ActivityController<PreviewActivity> controller = openOnSecondController().recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PreviewActivity viewer = controller.get();
        viewer.findViewById(R.id.btn_soucre).performClick();
        assertEquals(View.VISIBLE, shown(viewer, R.id.image_src).getVisibility());
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tm_preview_num)).getText().toString());
    }

    @Test
    public void aNewIntentShowsItsOwnImages() {
        ActivityController<PreviewActivity> controller = openOnSecondController();
        // A second intent reaches the same instance with two images from position 0; the pager is
        // expected to show them, "1/2", with no original button.
        controller.newIntent(viewerIntent(0, image("x.png", null, 0), image("y.png", null, 0)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PreviewActivity viewer = controller.get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        UniversalImagePOJO shown = ((PreviewPagerAdapter) pager.getAdapter()).getFragment(0).getArguments().getParcelable("pojo");
        assertEquals(server + "img/x.png", shown.url);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tm_preview_num)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_soucre).getVisibility());
    }

    @Test
    public void aDoubleTapZoomsAndASingleTapCloses() {
        PreviewActivity viewer = openOnSecond();
        JalmelioPrevView image = shown(viewer, R.id.image);
        // Two taps 100 ms apart count as a double tap; 500 ms lets the zoom settle at scale 1.75
        // without closing.
        long t = SystemClock.uptimeMillis();
        tap(image, t);
        tap(image, t + 100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1.75f, image.getScale(), 0.01f);
        assertFalse(viewer.isFinishing());

        // A lone tap, followed by 500 ms so it is not read as a double tap, closes the viewer.
        tap(image, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPhotoTapListenerIsOnlyKept() {
        PreviewActivity viewer = openOnSecond();
        // Setting a photo-tap listener only stores it; the viewer stays open.
        shown(viewer, R.id.image).setOnPhotoTapListener((view, x, y) -> { });
        assertFalse(viewer.isFinishing());
    }

    /**
     * Stub ImageInfo with only a size; the quality info is null.
     */
    private static ImageInfo info(final int width, final int height) {
        return new ImageInfo() {
            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public QualityInfo getQualityInfo() {
                return null;
            }
        };
    }

    @Test
    public void aLoadedImageIsSizedToTheScreenWidthOrItsFixedSize() {
        JalmelioPrevView view = shown(openOnSecond(), R.id.image_src);
        // With the kept layout size turned off, the view takes its size from the loaded image.
        view.keepLayoutSize = false;
        int width = DisplayUtils.getScreenWidth();
        // An image 10 px wider than the screen is clamped to the screen width.
        view.updateSizeFromImage(info(width + 10, 100));
        assertEquals(width, view.getLayoutParams().width);
        // After a fixed 100 × 50 size is set, a 400 × 400 image still gets height 50.
        view.setWidth(100);
        view.setHeight(50);
        view.updateSizeFromImage(info(400, 400));
        assertEquals(50, view.getLayoutParams().height);
    }

    @Test
    public void aTapOnTheBackgroundCloses() {
        PreviewActivity viewer = openOnSecond();
        // A tap on the background closes the viewer.
        viewer.findViewById(R.id.rl_parent).performClick();
        assertTrue(viewer.isFinishing());
    }
}
