/*
 * Drives the profile screen of a signed-in user against a local backend. Each test seeds the
 * stored login, builds the activity, and edits fields through clicks, dialogs and handed-back
 * activity results. It then checks the request the backend recorded, the toast, the login saved
 * back to preferences and the result code. The backend is started once for the class and its
 * requests are read per action name, so a test reads only the request it caused. The login must be
 * written before the activity is built, because the screen fills its fields when it is created.
 */
package com.jalmelio.mxauth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.videomanager.Waits;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.srv.AuthState;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Seeded login for uid 1001 with gender male and slogan "hello". The five characters of that
     * slogan give the slogan screen its starting count of 5/22.
     */
    private static final String USER = "{\"token\":\"qq-token-1001\",\"user\":{\"uid\":1001,"
            + "\"avatar\":\"\",\"nickname\":\"老名字\",\"gender\":\"male\",\"slogan\":\"hello\"}}";

    /**
     * Shared by every test in the class; tests read what it recorded through request().
     */
    private static BackendServer backend;
    private Application app;
    private ProfileActivity profile;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(null);
    }

    @Before
    public void loggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Writes the login before building the activity, so the screen opens already filled from
        // USER.
        AuthState.fresh(app, USER);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /**
     * Returns the login JSON saved in preferences, or an empty string when none was saved, so the
     * contains() checks fail instead of throwing.
     */
    private String stored() {
        return app.getSharedPreferences("mx_auth_auth_info", 0).getString("auth", "");
    }

    /**
     * Takes the request the backend recorded for that action name; its body and query show exactly
     * what the screen sent.
     */
    private static RecordedRequest request(String action) throws InterruptedException {
        return backend.nextRequest(action);
    }

    @Test
    public void aGenderEditPostsOnlyThatFieldAndStoresTheAnswer() throws Exception {
        // The stored male gender shows as this label before any edit.
        assertEquals("帅哥", ((TextView) profile.findViewById(R.id.edt_sex)).getText().toString());
        profile.findViewById(R.id.rl_sex).performClick();
        // The gender dialog's content holds the choice list as its first child; item 0 is the
        // choice the posted body later shows to be female.
        ViewGroup genderDialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView choices = (ListView) genderDialog.getChildAt(0);
        shadowOf(choices).performItemClick(0);
        View save = profile.findViewById(R.id.tv_save);
        // Save is checked as visible only after a field has been changed.
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        // The screen finishes once the save answer has been handled, so waiting on isFinishing
        // lets the later checks see the completed save.
        Waits.until("profile saved", profile::isFinishing);

        String body = request("User.Set.Profile").getBody().readUtf8();
        // Only the changed field is posted: nickname and slogan, though present in the login, are
        // absent from the body.
        assertEquals("gender=female", body);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The answer is also written back into the stored login JSON, not only shown on screen.
        assertTrue(stored().contains("\"gender\":\"female\""));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void aNewSloganFromItsScreenIsCountedShownAndPostedAlone() throws Exception {
        profile.findViewById(R.id.rl_slogan).performClick();
        ShadowActivity.IntentForResult toSlogan = shadowOf(profile).getNextStartedActivityForResult();
        // Request code 105 is the code under which the screen must later receive the slogan.
        assertEquals(105, toSlogan.requestCode);
        ModifySloganActivity edit = Robolectric.buildActivity(ModifySloganActivity.class, toSlogan.intent).setup().get();
        TextView count = (TextView) edit.findViewById(R.id.tv_count);
        // "hello" counts 5 of a 22-character limit, and the four characters of the new slogan drop
        // it to 4/22, so the counter follows each text change.
        assertEquals("5/22", count.getText().toString());
        ((EditText) edit.findViewById(R.id.edt_slogan)).setText("新的签名");
        assertEquals("4/22", count.getText().toString());
        edit.findViewById(R.id.tv_ok).performClick();
        // Hands the slogan screen's own result code and intent back to the profile, as the system
        // would when that screen closes.
        shadowOf(profile).receiveResult(toSlogan.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新的签名", ((TextView) profile.findViewById(R.id.edt_slogan)).getText().toString());

        profile.findViewById(R.id.tv_save).performClick();
        Waits.until("profile saved", profile::isFinishing);
        // The Chinese slogan is sent as a form value, URL-encoded as UTF-8.
        assertEquals("slogan=" + URLEncoder.encode("新的签名", "UTF-8"),
                request("User.Set.Profile").getBody().readUtf8());
        assertTrue(stored().contains("新的签名"));
    }

    @Test
    public void aUserWithNoGenderSloganOrNicknameCanSetThem() throws Exception {
        // A login with only a token and a uid, so gender, slogan and nickname start absent; the
        // activity is rebuilt so it reads this login.
        AuthState.fresh(app, "{\"token\":\"t-5\",\"user\":{\"uid\":5}}");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.rl_sex).performClick();
        ViewGroup genderDialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Item 1 this time, which shows as the male label checked below.
        shadowOf((ListView) genderDialog.getChildAt(0)).performItemClick(1);
        profile.findViewById(R.id.rl_slogan).performClick();
        // The result itself carries the new slogan under the "slogan" extra; the intent that was
        // started only pairs the result with its request.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("slogan", "新的签名"));
        profile.findViewById(R.id.rl_name).performClick();
        ((EditText) profile.findViewById(R.id.edt_name)).setText("新名字");

        assertEquals("帅哥", ((TextView) profile.findViewById(R.id.edt_sex)).getText().toString());
        assertEquals("新的签名", ((TextView) profile.findViewById(R.id.edt_slogan)).getText().toString());
        // No save is made here; the test shows that empty fields accept edits and turn saving on.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void aNicknameOverSixteenIsRefusedWithTheWholeMessageAndBackAsksToSave() {
        profile.findViewById(R.id.rl_name).performClick();
        ((EditText) profile.findViewById(R.id.edt_name)).setText("12345678901234567");
        // The name typed above has 17 characters, one over the 16 allowed, so saving is refused
        // with the full length message.
        profile.findViewById(R.id.tv_save).performClick();
        assertEquals(profile.getString(R.string.mxauth_user_name_lenght_over), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the screen open with the edit kept.
        assertFalse(profile.isFinishing());

        // Back with unsaved edits opens the SaveDialog instead of leaving.
        profile.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof ProfileActivity.SaveDialog && asked.isShowing());
        // This dialog button leaves without saving, so the screen finishes.
        asked.findViewById(R.id.tm_close_back).performClick();
        assertTrue(profile.isFinishing());
    }

    /**
     * Opens the avatar picker from the profile and answers with one path under "outputList", the
     * same key the picker itself answers with.
     */
    private void pick(String path) {
        profile.findViewById(R.id.rl_avatar).performClick();
        Intent toPicker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), toPicker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(path);
        shadowOf(profile).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", chosen));
    }

    @Test
    public void theAvatarFromThePickerIsUploadedAndTheProfileFetchedAgain() throws Exception {
        File image = new File(app.getCacheDir(), "avatar.jpg");
        // Five bytes beginning with the JPEG start-of-image marker FF D8.
        Files.write(image.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        pick(image.getPath());
        // Waits for the new avatar name in the stored login; the profile fetch checked below
        // follows the upload.
        Waits.until("avatar stored", () -> stored().contains("avatar1001-new.jpg"));

        RecordedRequest upload = request("User.Set.Avatar");
        // The token travels as a query parameter, not in the form body.
        assertEquals("qq-token-1001", upload.getRequestUrl().queryParameter("token"));
        String part = upload.getBody().readUtf8();
        // The upload is a multipart part named avatar with the file name image.jpg, whatever the
        // local file is called.
        assertTrue(part.contains("name=\"avatar\"; filename=\"image.jpg\""));
        assertEquals("qq-token-1001", request("User.Profile").getRequestUrl().queryParameter("token"));
        // Storing the fetched profile keeps the token alongside it.
        assertTrue(stored().contains("qq-token-1001"));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        // The progress dialog shown for the upload is dismissed once the upload completes.
        assertFalse(profile.progressDialog.isShowing());
    }

    @Test
    public void aMissingPictureOrARefusedUploadLeavesNoProgressDialogUp() throws Exception {
        // This file is never created, so the pick is refused locally and the toast reports the
        // missing picture.
        pick(new File(app.getCacheDir(), "gone.jpg").getPath());
        assertEquals("图片不存在，上传失败", ShadowToast.getTextOfLatestToast());
        // On this path the dialog may never have been created, so null counts as not showing.
        assertTrue(profile.progressDialog == null || !profile.progressDialog.isShowing());

        BackendServer server = BackendServer.start(null);
        // Makes the backend answer the avatar upload with the refused reply; the finally block
        // passes null so later tests get the usual answer.
        server.answer("User.Set.Avatar", "User.Set.Avatar.Refused");
        try {
            File image = new File(app.getCacheDir(), "avatar.jpg");
            // Three bytes that do exist on disk, so this pick reaches the backend.
            Files.write(image.toPath(), new byte[] {1, 2, 3});
            pick(image.getPath());
            // The failure toast carries the status code 500 of the refused reply.
            Waits.until("refusal shown", () -> ShadowToast.getTextOfLatestToast().startsWith("图片上传失败,500"));
            // Takes the recorded upload request, confirming that the refused call was actually
            // sent.
            request("User.Set.Avatar");
            assertFalse(profile.progressDialog.isShowing());
        } finally {
            server.answer("User.Set.Avatar", null);
        }
    }
}
