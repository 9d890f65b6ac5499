/*
 * Checks that RecyclingImageView loads images from a backend URL, from a file and from a resource.
 * Network loads go through ImageCache's memory and disk caches and obey ImageLoader's pause
 * switch. Network availability is set through the shadowed ConnectivityManager, so loads can be
 * made to fail or to fall back on the disk copy. Each test adds its own query to the image URL, so
 * its cache entries are kept apart from the other tests'.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecyclingImageViewTest {

    private static String image;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class; the 16-pixel-wide cover.png it serves is the image every network
        // test loads.
        image = BackendServer.start(null).url() + "search/cover.png";
    }

    private RecyclingImageView newView() {
        return new RecyclingImageView(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the bitmap the view currently shows; the cast fails if the view shows anything but a
     * BitmapDrawable.
     */
    private static Bitmap shown(RecyclingImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the networks before setting one, so only the network given here is active; null
        // leaves no active network.
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void networkImageLoadsThroughBothCachesAndALaterLoadComesFromThem() {
        String url = image + "?case=caches";
        RecyclingImageView first = newView();
        first.setImageUrl(url);
        // The first load is asynchronous, so the test waits for the view's loaded flag.
        Waits.until("network image shown", first::getIsLoad);
        assertEquals(16, shown(first).getWidth());
        // The memory cache holds the very bitmap shown, keyed by the full URL.
        BitmapDrawable cached = ImageCache.getInstance().getBitmapFromMemCache(url);
        assertSame(cached.getBitmap(), shown(first));
        // A disk copy is written as well; the third load below depends on it.
        assertTrue(new File(CacheConfig.picturePath, ImageCache.getFileName(url) + ".jpg").isFile());

        RecyclingImageView second = newView();
        second.setImageUrl(url);
        // No wait here: a memory hit is shown during the call itself.
        assertTrue(second.getIsLoad());
        assertSame(cached.getBitmap(), shown(second));

        // With memory cleared and no network, only the disk copy can supply the third load.
        ImageCache.getInstance().getMemoryCache().clear();
        network(false);
        RecyclingImageView third = newView();
        third.setImageUrl(url);
        Waits.until("disk copy shown", third::getIsLoad);
        assertEquals(16, shown(third).getWidth());
    }

    @Test
    public void aFailedLoadIsTriedAgainOnTheNextCall() {
        String url = image + "?case=retry";
        RecyclingImageView view = newView();
        // No network, so the first load fails.
        network(false);
        view.setImageUrl(url);
        Waits.until("load failed", view::getIsLoadFail);

        network(true);
        // Calling again with the same URL after a failure starts a new load instead of keeping the
        // failed state.
        view.setImageUrl(url);
        Waits.until("second try shown", view::getIsLoad);
        // The retried image reaches the memory cache like a first success.
        assertNotNull(ImageCache.getInstance().getBitmapFromMemCache(url));
    }

    @Test
    public void pausedWorkWaitsUntilResumed() throws Exception {
        String url = image + "?case=pause";
        RecyclingImageView view = newView();
        // ImageLoader is shared, so the finally block always resumes it and later tests are not
        // left waiting.
        ImageLoader.getInstance().setPauseWork(true);
        try {
            view.setImageUrl(url);
            // Gives a paused load time to run, in case the pause did not hold it.
            Thread.sleep(300);
            Waits.until("nothing yet", () -> true);
            assertFalse(view.getIsLoad());
            // While work is paused, the view stays loading but not loaded.
            assertTrue(view.getIsLoading());
        } finally {
            ImageLoader.getInstance().setPauseWork(false);
        }
        // Resuming lets the held load finish.
        Waits.until("shown after resume", view::getIsLoad);
    }

    @Test
    public void localFileAndResourceLoadsAreShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        // Copies the backend's own cover.png into the cache dir, to load as a local file.
        Files.copy(Paths.get(BackendServer.DEFAULT_DATA, "search", "cover.png"), file.toPath());
        RecyclingImageView local = newView();
        local.loadImage(file.getPath(), CacheConfig.LoadType.LOCAL, CacheConfig.SaveType.DEFAULT,
                CacheConfig.ShowType.NORMAL);
        RecyclingImageView resource = newView();
        // A resource load takes the drawable's id written as a decimal string.
        resource.loadImage(String.valueOf(R.drawable.share_circle), CacheConfig.LoadType.RESOURCE,
                CacheConfig.SaveType.DEFAULT, CacheConfig.ShowType.ROUND);
        // Both loads run at once, and the test waits for the pair.
        Waits.until("both shown", () -> local.getIsLoad() && resource.getIsLoad());
        assertNotNull(shown(local));
        assertNotNull(shown(resource));
    }
}
