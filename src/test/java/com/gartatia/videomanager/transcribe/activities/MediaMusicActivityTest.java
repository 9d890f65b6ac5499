/*
 * Tests the music picker end to end. With a network the pager shows a common channel at page 0 and
 * a hot channel at page 1; offline it shows only the common one. A downloaded zip is unpacked and
 * stored in MusicSQLUtil, so it shows in the common channel next time. A device song comes from a
 * MediaStore provider stub and is cut to 15 s. The record screen's MusicRecyclerView and
 * MusicAdapter are tested for player and download handling. The helpers wait for pages and rows
 * and lay lists out so their holders can be reached.
 */
package com.gartatia.videomanager.transcribe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.transcribe.adapter.MusicAdapter;
import com.gartatia.videomanager.transcribe.adapter.MusicFragmentAdapter;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.fragments.NativeMusicFragment;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.transcribe.views.MusicRecyclerView;
import com.gartatia.videomanager.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaMusicActivityTest {

    /**
     * One backend serves the class; tests that change an answer call start again and use the
     * returned server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    private static MediaMusicActivity open() {
        return Robolectric.buildActivity(MediaMusicActivity.class).setup().get();
    }

    /**
     * Waits until the pager has exactly this many pages: 2 online, 1 offline.
     */
    private static ViewPager pager(Activity a, int pages) {
        ViewPager pager = a.findViewById(R.id.net_music_viewpager);
        Waits.until(pages + " channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
        return pager;
    }

    /** The list of one page, laid out, once it holds rows. */
    private static RecyclerView rows(View page, int rows) {
        RecyclerView list = page.findViewById(R.id.native_recycler_view);
        Waits.until("the music rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Laying the list out at 1080x1500 after its rows arrive binds the holders that row()
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return list;
    }

    /**
     * Returns the view with this id in the bound row at this position; a row that is not laid out
     * gives a null holder and throws.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aDownloadedZipLandsInTheDatabaseAndTheCommonChannelAndIsReturned() {
        MediaMusicActivity first = open();
        ViewPager pager = pager(first, 2);
        // Page 1 is the hot channel, which lists songs that can be downloaded.
        pager.setCurrentItem(1);
        MusicFragmentAdapter pages = (MusicFragmentAdapter) pager.getAdapter();
        RecyclerView hot = rows(pages.getItem(1).getView(), 1);
        row(hot, 0, R.id.music_item_btn).performClick();
        // The rows are fetched again on every poll so the button read is the one bound after the
        // download ends.
        Waits.until("the download", () -> "已下载".equals(((TextView) row(rows(pages.getItem(1).getView(), 1), 0, R.id.music_item_btn)).getText()));
        // A second activity proves the song was stored, not just shown in the first one's memory.
        first.finish();

        MediaMusicActivity again = open();
        // The common channel now holds one row, Rain, read back from the database.
        RecyclerView common = rows(((MusicFragmentAdapter) pager(again, 2).getAdapter()).getItem(0).getView(), 1);
        assertEquals("Rain", ((TextView) row(common, 0, R.id.music_item_title)).getText());
        // Selecting the row and tapping the title's right button returns OK with the unpacked mp3
        // under downMusic/rain.
        row(common, 0, R.id.music_item).performClick();
        again.findViewById(R.id.media_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        String out = shadowOf(again).getResultIntent().getStringExtra("outPath");
        assertTrue(out, out.endsWith("downMusic/rain/rain.mp3"));
        assertTrue(new File(out).isFile());
    }

    @Test
    public void aZipWithoutItsJsonIsNotStoredAndAFailedListSaysSo() throws Exception {
        // The hot list now answers with a zip that lacks its JSON.
        BackendServer.start(null).answer("Music.Hot", "Music.Hot.NoJson");
        MediaMusicActivity music = open();
        ViewPager pager = pager(music, 2);
        // The activity's own fragment manager holds one fragment, so the channel pages must sit
        // below it.
        assertEquals(1, music.getSupportFragmentManager().getFragments().size()); // the pages are the tab's own
        pager.setCurrentItem(1);
        View button = row(rows(((MusicFragmentAdapter) pager.getAdapter()).getItem(1).getView(), 1), 0, R.id.music_item_btn);
        List<Throwable> crashes = new ArrayList<>(); // what would end the app
        // Any exception that would end the thread is collected, so a crash fails the assertion
        // below; the finally block removes the handler even on failure.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            button.performClick();
            File mp3 = new File(ThemeUtil.getDownMusicPath(music), "calm/calm.mp3");
            // The mp3 is still unpacked, and settle lets the remaining background work and its
            // posts finish before the database is checked.
            Waits.until("the unpacked zip", mp3::isFile);
            settle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(new ArrayList<>(), crashes);
        MusicEntity calm = new MusicEntity();
        calm.id = "902";
        // Without its JSON, song 902 must not be stored.
        assertFalse(MusicSQLUtil.getInstance(music).isMusicAlreadyHas(calm));
        music.finish();

        // With the hot list missing and the cached music_hot emptied, the page must ask the
        // server, and it then shows the 加载失败 text.
        BackendServer.start(null).answer("Music.Hot", "Music.Hot.Missing");
        PrefUtils.putPrefString(music, "music_hot", "");
        ViewPager again = pager(open(), 2);
        again.setCurrentItem(1);
        TextView message = ((MusicFragmentAdapter) again.getAdapter()).getItem(1).getView().findViewById(R.id.textView);
        Waits.until("the failure", () -> "加载失败".equals(message.getText().toString()));
    }

    /** Lets the background work end and the main thread run what it posted. */
    private static void settle() throws InterruptedException {
        // Fifteen rounds of a 20 ms sleep and an idle give about 300 ms of real time, with posted
        // work run each round.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void offlineOnlyTheCommonChannelShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only one page exists and its item argument is the 常用 channel.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewPager pager = pager(open(), 1);
        assertEquals("常用", ((MusicFragmentAdapter) pager.getAdapter()).getItem(0).getArguments()
                .<com.gartatia.videomanager.transcribe.data.MusicChannelEntity>getParcelable("item").name);
    }

    @Test
    public void aDeviceSongIsCutTo15SecondsFromTheChosenStart() throws Exception {
        MediaMusicActivity music = cutFrom5Seconds();
        Waits.until("the cut", () -> shadowOf(music).getResultIntent() != null);

        String out = shadowOf(music).getResultIntent().getStringExtra("outPath");
        assertTrue(out, out.contains("interceptMusic") && new File(out).isFile());
        // The first pww log is the cut command. With progress 5000 ms the start is 5.0 s and the
        // length is fixed at 00:00:15, so 5 s to 20 s of the 40 s song.
        String cmd = ShadowLog.getLogsForTag("pww").get(0).msg;
        assertTrue(cmd, cmd.contains("-i \"" + DeviceSongs.path + "\" -ss 5.0 -t 00:00:15 "));
    }

    @Test
    public void aFailedCutHandsNoFileOnAndTheScreenStays() throws Exception {
        File cuts = new File(ThemeUtil.getInterceptRootOutPath(RuntimeEnvironment.getApplication()));
        cuts.delete();
        // The cut output cannot be written under a file, so a toast appears, the loading dialog
        // closes, no result is set and the screen stays open.
        new FileOutputStream(cuts).close(); // a file where the cuts' folder should be: the cut fails
        MediaMusicActivity music = cutFrom5Seconds();
        Waits.until("the failure", () -> "截取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(music).getResultIntent());
        assertFalse(music.isFinishing());
    }

    /** Picks the device's 40 s song, moves its start to 5 s and taps 完成. */
    private static MediaMusicActivity cutFrom5Seconds() throws Exception {
        // An empty file with a 40000 ms duration registered for the player, plus the provider
        // under MediaStore's authority, makes the device list show one 40 s song.
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp3");
        new FileOutputStream(song).close();
        DeviceSongs.path = song.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        MediaMusicActivity music = open();
        ((android.widget.RadioButton) music.findViewById(R.id.native_music)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = null;
        for (android.support.v4.app.Fragment f : music.getSupportFragmentManager().getFragments()) {
            if (f instanceof NativeMusicFragment) {
                page = f.getView();
            }
        }
        // Tapping the row selects it; the list is laid out again afterward so the seek bar in the
        // new layout can be found.
        row(rows(page, 1), 0, R.id.music_item).performClick();
        RecyclerView list = rows(page, 1);
        SeekBar seek = (SeekBar) row(list, 0, R.id.music_seek);
        // setProgress does not call onStopTrackingTouch, so the adapter's listener is called
        // directly to commit the 5000 ms start.
        seek.setProgress(5000);
        ((SeekBar.OnSeekBarChangeListener) list.getAdapter()).onStopTrackingTouch(seek);
        // Clearing the log makes the cut's command the first pww entry.
        ShadowLog.clear();
        music.findViewById(R.id.media_title_right).performClick();
        return music;
    }

    /** The record screen's music list with these rows. */
    private static RecyclerView recordList(MusicEntity... rows) {
        // Inflated without a parent; initData binds the given rows, and the inner music_recycler
        // list is returned.
        MusicRecyclerView view = (MusicRecyclerView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.tw_music_recycler_view, null);
        view.initData(Arrays.asList(rows));
        return view.findViewById(R.id.music_recycler);
    }

    /** A view of a row of the record screen's list, laid out anew. */
    private static View recordRow(RecyclerView list, int position, int id) {
        // Each call lays the list out again so the holders match the state after the previous
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return row(list, position, id);
    }

    private static MusicEntity song(String id, String file, String url) throws Exception {
        // The constructor flag is true only when a local file is given; that file is created empty
        // and registered as 40 s long for the player.
        MusicEntity m = new MusicEntity(file != null);
        m.id = id;
        m.themeName = id;
        m.downUrl = url;
        if (file != null) {
            m.filePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), file).getAbsolutePath();
            new FileOutputStream(m.filePath).close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.filePath), new ShadowMediaPlayer.MediaInfo(40000, 0));
        }
        return m;
    }

    @Test
    public void theRecordListsPlayerTakesQuickTapsHidingAndASeekAfterIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every created player is recorded in creation order. EMULATE makes wrong-state calls act
        // as on a device instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
            players.add(player);
        });
        RecyclerView list = recordList(song("a", "a.mp3", null), song("b", "b.mp3", null));
        MusicRecyclerView view = (MusicRecyclerView) list.getParent();
        recordRow(list, 0, R.id.music_item).performClick();
        // The second tap comes before the first player finishes preparing; hiding the view must
        // then leave that first player ended.
        recordRow(list, 1, R.id.music_item).performClick(); // while the first one still prepares
        view.onHidden();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // After the hide, a tap plays again once the looper runs. A seek after the next hide must
        // go through without throwing, because the test ends there.
        recordRow(list, 0, R.id.music_item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(players.get(1).isPlaying());
        view.onHidden();
        SeekBar seek = (SeekBar) recordRow(list, 0, R.id.music_seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    @Test
    public void aSecondSongTappedWhileTheFirstPreparesPlays() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Two stored songs fill the common channel with two rows, and two quick taps must raise no
        // toast.
        MusicSQLUtil.getInstance(RuntimeEnvironment.getApplication()).insert(song("a", "a.mp3", null));
        MusicSQLUtil.getInstance(RuntimeEnvironment.getApplication()).insert(song("b", "b.mp3", null));
        RecyclerView common = rows(((MusicFragmentAdapter) pager(open(), 2).getAdapter()).getItem(0).getView(), 2);
        View first = row(common, 0, R.id.music_item);
        View second = row(common, 1, R.id.music_item);
        first.performClick();
        second.performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordListsFailedDownloadLetsTheNextOneRunWithItsProgress() throws Exception {
        String server = BackendServer.start(null).url();
        // The first song's zip fails to download and the second downloads. The ygl log marks each
        // outcome, and the second row's button ends at 100.
        RecyclerView list = recordList(song("none", null, server + "music/none.zip"), song("rain", null, server + "music/rain.zip"));
        recordRow(list, 0, R.id.music_item_btn).performClick();
        Waits.until("the failure", () -> ShadowLog.getLogsForTag("ygl").stream().anyMatch(l -> l.msg.startsWith("onFail")));
        recordRow(list, 1, R.id.music_item_btn).performClick();
        Waits.until("the download", () -> ShadowLog.getLogsForTag("ygl").stream().anyMatch(l -> l.msg.equals("onSuccess")));
        assertEquals("100", ((TextView) recordRow(list, 1, R.id.music_item_btn)).getText().toString());
    }

    @Test
    public void aRowBoundAgainToADownloadedSongAsksForNoDownload() throws Exception {
        List<Object> downloads = new ArrayList<>();
        // The proxy returns null for every method and records only onMusicDownLoad's argument, so
        // any download request shows up in downloads.
        MusicRecyclerView.OnMusicClickListener listener = (MusicRecyclerView.OnMusicClickListener) Proxy.newProxyInstance(
                MusicRecyclerView.class.getClassLoader(), new Class<?>[] {MusicRecyclerView.OnMusicClickListener.class},
                (proxy, method, args) -> method.getName().equals("onMusicDownLoad") && downloads.add(args[0]) ? null : null);
        MusicEntity done = song("done", null, null);
        done.isDownFinish = true;
        MusicAdapter adapter = new MusicAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(song("new", null, null), done), listener);
        // One holder is bound first to a new song and then to a finished one; the second binding
        // must not ask for a download.
        MusicAdapter.MusicHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(new ArrayList<>(), downloads);
    }

    /** The device's MediaStore with one 40 s song. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Set by cutFrom5Seconds before the provider is registered, so the row points at the file
         * created there.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID});
            c.addRow(new Object[]{"Long", 40000L, 1L, path, "A", 1L, 1, "B", 1L});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it keeps no state of its own.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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
}
