/*
 * A static list shared by every subclass tracks live activities. addActivity appends without
 * duplicates, onDestroy removes the activity, and exitApp finishes a snapshot of the list and then
 * itself.
 */
package com.gartatia.videomanager.presentation.home.activities;

import android.app.Activity;

import com.gartatia.videomanager.presentation.common.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main-flow screens (main screen, settings, topic page, personal centre). Each of them
 * registers itself with addActivity in onCreate, so exitApp can close the whole app from the main
 * screen's double back press.
 */
public class IBaseActivity extends BaseActivity {

    /**
     * Activities registered with addActivity that are still alive; a destroyed one takes itself out.
     */
    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every registered activity, this one included.
     */
    public void exitApp() {
        // The loop walks a copy taken before clearing, so removals made in onDestroy cannot change
        // the list being walked.
        List<Activity> activities = new ArrayList<>(activityList);
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Finishes this activity even when it never registered itself.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        super.onDestroy();
    }
}
