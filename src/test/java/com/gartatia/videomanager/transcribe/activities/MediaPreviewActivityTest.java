/*
 * Drives the preview screen from a prepared five-second recording through its edit panels
 * (sticker, mask, filter, music) and the title bar's next button, then checks the encoder's logged
 * command, the file handed to the upload screen, and the toasts and dialogs. Each test builds a
 * fresh recording in the cache and waits for the bundled sticker and mask assets before open()
 * starts the screen. Panel choices go through tapEdit, which opens a panel, and tapItem, which
 * clicks a row's icon after item() has forced the list to lay out. Encoding runs off the main
 * thread, so tests poll by sleeping and idling the main looper until an activity starts, a log
 * line appears or a toast shows.
 */
package com.gartatia.videomanager.transcribe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.utils.AssetVersionUtil;
import com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil;
import com.gartatia.videomanager.transcribe.utils.StickerSQLUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.transcribe.views.StickersView;
import com.gartatia.videomanager.util.PrefUtils;
import com.gartatia.videomanager.upload.activities.MediaUploadActivity;
import com.yixia.camera.model.MediaObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {

    /**
     * Set anew before every test by recording(); media is the clip the screen receives as
     * extra_media_object.
     */
    private Application app;
    private MediaObject media;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, before any test opens a screen that sends requests to it.
        BackendServer.start(null);
    }

    /** A 5 s recording, as the record screen hands it on, and the assets the main screen unpacks. */
    @Before
    public void recording() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "rec");
        // The result of mkdirs is not checked, since the folder may already exist.
        dir.mkdirs();
        media = new MediaObject("clip", dir.getAbsolutePath());
        // buildMediaPart adds one part to media, and ending it 5000 ms after its start gives the
        // recording its five seconds.
        MediaObject.MediaPart part = media.buildMediaPart();
        part.endTime = part.startTime + 5000;
        // The temp video only has to exist as a file, so 100 zero bytes are enough;
        // aFailedEncodeTakesTheProgressDialogAway deletes it to make the encode fail.
        FileOutputStream out = new FileOutputStream(media.getOutputTempVideoPath());
        out.write(new byte[100]);
        out.close();
        // The unzip runs in the background, so the wait below must pass before any panel is
        // opened, or the sticker and mask lists could still be empty.
        DefaultThemeUtil.asyncUnZip(app);
        Waits.until("sticker and mask assets", () -> AssetVersionUtil.isStickerVersion(app) && AssetVersionUtil.isMaskVersion(app));
    }

    private MediaPreviewActivity open() {
        // splitPath is the same folder the record screen hands on, which MediaRecordActivityTest
        // checks is a directory.
        Intent intent = new Intent().putExtra("extra_media_object", media).putExtra("splitPath", ThemeUtil.getVideoSplit(app));
        // setup() takes the screen through create, start and resume, and the 700 ms idle lets work
        // it posted on opening run before the first tap.
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return preview;
    }

    private static void tapEdit(Activity a, int button) {
        // Each edit button is a container; the click has to reach its inner preview_edit_image to
        // open the panel.
        a.findViewById(button).findViewById(R.id.preview_edit_image).performClick();
    }

    /** The row of the detail panel's list, laid out. */
    private static View item(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.detail_recycler);
        // The adapter may still be filling in the background, so this waits for more rows than
        // position; for position 0 one row is enough.
        Waits.until("list items", () -> list.getAdapter().getItemCount() > position);
        // Robolectric lays nothing out by itself, so the list is measured and placed in a 1080×300
        // box; without this no view holders are bound and findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapItem(Activity a, int position) {
        item(a, position).findViewById(R.id.icon).performClick();
    }

    @Test
    public void nextEncodesTheStickerMaskAndMusicAndOpensTheUploadScreen() throws Exception {
        MediaPreviewActivity preview = open();
        tapEdit(preview, R.id.preview_edit_sticker);
        // Row 0 of the sticker panel is the unpacked sticker whose sticker/sticker.png the command
        // must name.
        tapItem(preview, 0);
        tapEdit(preview, R.id.preview_edit_mask);
        // Mask row 1 is the one whose frame/frame1.png the command must name.
        tapItem(preview, 1);
        tapEdit(preview, R.id.preview_edit_music);
        // The music button starts MediaMusicActivity for a result; the test takes that intent and
        // answers it itself instead of running the picker.
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(MediaMusicActivity.class.getName(), pick.getComponent().getClassName());
        File music = new File(app.getCacheDir(), "song.mp3");
        // An empty file is enough because only its path is looked for in the command.
        new FileOutputStream(music).close();
        // Hands back outPath as the picker would, through the screen's result handling.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("outPath", music.getAbsolutePath()));
        // Drops the picker launch so that the later peek sees only what the next button starts.
        shadowOf(preview).clearNextStartedActivities();

        // Cleared so that entry 0 under the encoder tag is the command of this encode.
        ShadowLog.clear();
        preview.findViewById(R.id.media_title_right).performClick();
        // Up to 100 rounds: each sleeps 20 ms for the background encode, then advances the main
        // looper 200 ms to deliver its callbacks; the loop stops as soon as an activity is
        // started.
        for (int i = 0; i < 100 && shadowOf(preview).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }

        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(MediaUploadActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        // The output is named after the media's "clip" key with a _1 suffix.
        assertTrue(path.endsWith("clip_1.mp4"));
        assertTrue(new File(path).isFile());
        String cmd = ShadowLog.getLogsForTag("encoder").get(0).msg;
        assertTrue(cmd, cmd.contains("sticker" + File.separator + "sticker.png"));
        assertTrue(cmd, cmd.contains("frame" + File.separator + "frame1.png"));
        assertTrue(cmd, cmd.contains(music.getAbsolutePath()));
        // Handing off to the upload screen also finishes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aFilterIsEncodedFirstAndTheMaskPassReadsItsOutput() throws Exception {
        MediaPreviewActivity preview = open();
        tapEdit(preview, R.id.preview_edit_filter);
        // Filter row 1 is picked before the mask so that both passes have to run.
        tapItem(preview, 1);
        tapEdit(preview, R.id.preview_edit_mask);
        tapItem(preview, 1);
        ShadowLog.clear();
        preview.findViewById(R.id.media_title_right).performClick();
        for (int i = 0; i < 100 && shadowOf(preview).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The filter pass writes clip.mp4 into the folder of the temp video.
        String filtered = new File(media.getOutputTempVideoPath()).getParent() + File.separator + "clip.mp4";
        assertTrue(new File(filtered).isFile());
        // The first logged command takes the filtered file as its first input, followed by a
        // further input, so the mask pass runs after the filter pass and reads its result.
        assertTrue(ShadowLog.getLogsForTag("encoder").get(0).msg.contains("-i " + filtered + " -i "));
        // Even with two passes, the file handed to the upload screen is still clip_1.mp4.
        assertTrue(shadowOf(preview).getNextStartedActivity().getStringExtra("path").endsWith("clip_1.mp4"));
    }

    @Test
    public void aServerStickerIsDownloadedUnzippedAndThenAdded() {
        MediaPreviewActivity preview = open();
        // The channel list is fetched in the background after the screen opens and stored in the
        // sticker_channel preference; the test waits for it before opening the panel.
        Waits.until("the channel list", () -> PrefUtils.getPrefString(app, "sticker_channel", "").contains("hot"));
        tapEdit(preview, R.id.preview_edit_sticker);
        RadioGroup channels = preview.findViewById(R.id.home_toolbar_layout_radio_group);
        // Exactly two channel buttons are expected; the second is the hot channel.
        assertEquals(2, channels.getChildCount());
        ((RadioButton) channels.getChildAt(1)).setChecked(true);
        // the channel's list comes in the background; until then the default (unpacked) stickers show
        Waits.until("the hot channel's list", () -> "Rain".equals(((TextView) item(preview, 0).findViewById(R.id.title)).getText().toString()));
        // The first tap on a sticker that has not been downloaded starts the download and unzip
        // instead of adding it.
        tapItem(preview, 0);
        // icon_need_download turns INVISIBLE once the sticker is unzipped, and only after that
        // does a tap add it.
        Waits.until("the unzipped sticker", () -> item(preview, 0).findViewById(R.id.icon_need_download).getVisibility() == View.INVISIBLE);
        // The unzipped sticker lands under the download sticker path, in rain/sticker/sticker.png.
        assertTrue(new File(ThemeUtil.getDownStickerPath(app), "rain/sticker/sticker.png").isFile());
        tapItem(preview, 0);
        // Only the second tap adds a sticker, so the view holds exactly one.
        assertEquals(1, ((StickersView) preview.findViewById(R.id.preview_stickers)).getStickers().size());
    }

    /** A downloaded sticker stored after the unpacked one, so it is listed first. */
    private StickerEntity stored(String name, int type, File image) {
        // id and name are given the same value; 100×100 is the stored size of the image.
        StickerEntity s = new StickerEntity();
        s.id = name;
        s.name = name;
        s.type = type;
        s.width = s.height = 100;
        s.isNative = true;
        s.imagePath = image.getAbsolutePath();
        // Stored before open() so that the sticker list built when the screen opens includes it.
        StickerSQLUtil.getInstance(app).insert(s);
        return s;
    }

    @Test
    public void aStickerWhoseImageIsGoneLeavesTheNextOneTappable() {
        // gone.png is never created, so the stored image path points at nothing.
        stored("Star", 1, new File(app.getCacheDir(), "gone.png"));
        MediaPreviewActivity preview = open();
        tapEdit(preview, R.id.preview_edit_sticker);
        tapItem(preview, 0);
        // Tapping that row shows a toast saying the resources were cleared and asking for the
        // download to be retried, and adds nothing.
        assertEquals("资源已清理，请重试下载！", ShadowToast.getTextOfLatestToast());
        // Tapping row 0 again now adds a sticker, so the broken entry no longer blocks that row.
        tapItem(preview, 0);
        assertEquals(1, ((StickersView) preview.findViewById(R.id.preview_stickers)).getStickers().size());
    }

    @Test
    public void aGifStickerThatDoesNotDecodeIsDrawnAndEncoded() throws Exception {
        File gif = new File(app.getCacheDir(), "empty.gif");
        // A zero-byte GIF, which cannot be decoded.
        new FileOutputStream(gif).close();
        stored("Gif", 2, gif);
        MediaPreviewActivity preview = open();
        tapEdit(preview, R.id.preview_edit_sticker);
        tapItem(preview, 0);
        View stickers = preview.findViewById(R.id.preview_stickers);
        // Drawing onto a 100×100 bitmap makes the sticker view render the undecodable GIF; the
        // test only passes if this does not throw.
        stickers.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        ShadowLog.clear();
        preview.findViewById(R.id.media_title_right).performClick();
        // Only the logged command is waited for here, not the upload screen.
        Waits.until("the encoder's command", () -> !ShadowLog.getLogsForTag("encoder").isEmpty());
        String cmd = ShadowLog.getLogsForTag("encoder").get(0).msg;
        // -ignore_loop 0 must come right before the GIF input so that the GIF keeps looping.
        assertTrue(cmd, cmd.contains("-ignore_loop 0 -i " + gif.getAbsolutePath()));
        assertTrue(cmd, cmd.indexOf(" -shortest") > cmd.indexOf("-filter_complex")); // an output option, after the inputs
    }

    @Test
    public void aFailedEncodeTakesTheProgressDialogAway() {
        MediaPreviewActivity preview = open();
        tapEdit(preview, R.id.preview_edit_mask);
        tapItem(preview, 1);
        // Removing the recorded video before next is what makes the encode fail.
        new File(media.getOutputTempVideoPath()).delete();
        preview.findViewById(R.id.media_title_right).performClick();
        // The toast says the composed video failed.
        Waits.until("the encoder's answer", () -> "合成视频出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed encode nothing is started, so the preview stays open.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MediaPreviewActivity preview = open();
        // Back only shows a confirmation dialog; it does not finish the screen.
        preview.findViewById(R.id.media_title_back).performClick();
        assertFalse(preview.isFinishing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so the looper is idled before
        // finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }
}
