/*
 * Finds each screen through intents rather than fixed classes: the launcher activity comes from
 * the package manager, and the main screen from the intent the splash records as started.
 * Robolectric only records a started activity and never shows it, so each screen is built and set
 * up here from its intent. A video's title comes from the parcel its click would hand to the
 * player, while author and likes come from the cell's text views.
 */
package com.gartatia.videomanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * Starts the app on Robolectric, the way a user launches it: the backend stand-in on
 * stubs/server/data, the manifest's launcher activity with the real Application, the splash's 2 s
 * timer, then the main screen it opens. Prints the home feed it shows: each video's title (the one
 * a tap on it plays), author and like count.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend stand-in at " + BackendServer.start(null).url());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry from the manifest, so the run follows whichever activity the manifest
        // marks rather than a class named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + splash.getClass().getSimpleName());
        // Advances the main looper clock by 2 s so the splash's delayed start of the next screen
        // fires.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Takes the activity the splash started from Robolectric's record of started activities.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("then " + main.getClass().getSimpleName());
        RecyclerView grid = main.findViewById(R.id.listContainer);
        // The feed loads off the main thread; Waits runs posted work until the adapter exists and
        // has bound at least one cell.
        Waits.until("the home feed", () -> grid.getAdapter() != null && grid.getChildCount() > 0);

        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            View image = cell.findViewById(R.id.video_image);
            // Cells with no video image have no video to open and are skipped.
            if (image == null) {
                continue;
            }
            image.performClick();
            // The click records the player intent, and its video extra is the item that tap would
            // play.
            TwGridListDefaultItemPOJO video = shadowOf(main).getNextStartedActivity().getParcelableExtra("video");
            System.out.println("  " + video.getTitle() + " — " + ((TextView) cell.findViewById(R.id.video_author_name)).getText()
                    + ", " + ((TextView) cell.findViewById(R.id.video_like_num)).getText() + " likes");
        }
    }
}
