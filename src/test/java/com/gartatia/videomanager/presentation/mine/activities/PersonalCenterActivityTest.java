/*
 * Robolectric test of profile editing. The nickname is changed through MessageSetActivity, driven
 * here by hand with the intent the profile screen started, and the gender is changed through a
 * wheel in a dialog. The save button stays hidden until something is edited, and tapping it
 * finishes the screen.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.gartatia.videomanager.presentation.mine.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editsTheNicknameThroughMessageSetAndTheGenderOnTheWheel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4949, "旧名");
        // hasResult is static, so it is reset before the activity is built to keep an earlier run
        // from affecting it.
        PersonalCenterActivity.hasResult = false;
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("旧名", text(activity, R.id.tv_nickname_content));
        // The app id row shows the uid passed to signIn.
        assertEquals("4949", text(activity, R.id.tv_app_id_content));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_title_save).getVisibility());

        activity.findViewById(R.id.layout_nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        // The editor is started from the captured intent, so it gets whatever extras the profile
        // screen put in it.
        MessageSetActivity set = Robolectric.buildActivity(MessageSetActivity.class, edit.intent).setup().get();
        assertEquals("修改昵称", text(set, R.id.title_text));
        ((EditText) set.findViewById(R.id.edt_message)).setText(" 新名 ");
        // Saving trims the spaces around " 新名 ", finishes with RESULT_OK, and returns 新名 under the
        // message extra.
        set.findViewById(R.id.tv_title_save).performClick();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        Intent result = shadowOf(set).getResultIntent();
        assertEquals("新名", result.getStringExtra("message"));
        // The result is fed back by hand for the captured request; the new name appears and the
        // save button becomes visible.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, result);
        assertEquals("新名", text(activity, R.id.tv_nickname_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_title_save).getVisibility());

        // gender: one row down the wheel, then the finger lifts
        activity.findViewById(R.id.layout_male).performClick();
        // Idling the main looper lets the dialog appear before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_constellation_or_male);
        // The wheel's first child holds the rows, so scrolling by one row's measured height moves
        // the selection from row 0 to row 1.
        View row = ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0);
        wheel.scrollTo(0, row.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // 200 ms of looper time lets any delayed settling after the touch run before the text is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("男", text(activity, R.id.tv_male_content));

        activity.findViewById(R.id.tv_title_save).performClick();
        assertTrue(activity.isFinishing());
    }
}
