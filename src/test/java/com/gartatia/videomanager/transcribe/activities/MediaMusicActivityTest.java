package com.gartatia.videomanager.transcribe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.transcribe.adapter.MusicFragmentAdapter;
import com.gartatia.videomanager.transcribe.fragments.NativeMusicFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaMusicActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    private static MediaMusicActivity open() {
        return Robolectric.buildActivity(MediaMusicActivity.class).setup().get();
    }

    private static ViewPager pager(Activity a, int pages) {
        ViewPager pager = a.findViewById(R.id.net_music_viewpager);
        Waits.until(pages + " channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
        return pager;
    }

    /** The list of one page, laid out, once it holds rows. */
    private static RecyclerView rows(View page, int rows) {
        RecyclerView list = page.findViewById(R.id.native_recycler_view);
        Waits.until("the music rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aDownloadedZipLandsInTheDatabaseAndTheCommonChannelAndIsReturned() {
        MediaMusicActivity first = open();
        ViewPager pager = pager(first, 2);
        pager.setCurrentItem(1);
        MusicFragmentAdapter pages = (MusicFragmentAdapter) pager.getAdapter();
        RecyclerView hot = rows(pages.getItem(1).getView(), 1);
        row(hot, 0, R.id.music_item_btn).performClick();
        Waits.until("the download", () -> "已下载".equals(((TextView) row(rows(pages.getItem(1).getView(), 1), 0, R.id.music_item_btn)).getText()));
        first.finish();

        MediaMusicActivity again = open();
        RecyclerView common = rows(((MusicFragmentAdapter) pager(again, 2).getAdapter()).getItem(0).getView(), 1);
        assertEquals("Rain", ((TextView) row(common, 0, R.id.music_item_title)).getText());
        row(common, 0, R.id.music_item).performClick();
        again.findViewById(R.id.media_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        String out = shadowOf(again).getResultIntent().getStringExtra("outPath");
        assertTrue(out, out.endsWith("downMusic/rain/rain.mp3"));
        assertTrue(new File(out).isFile());
    }

    @Test
    public void offlineOnlyTheCommonChannelShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewPager pager = pager(open(), 1);
        assertEquals("常用", ((MusicFragmentAdapter) pager.getAdapter()).getItem(0).getArguments()
                .<com.gartatia.videomanager.transcribe.data.MusicChannelEntity>getParcelable("item").name);
    }

    @Test
    public void aDeviceSongIsCutTo15SecondsFromTheChosenStart() throws Exception {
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
        row(rows(page, 1), 0, R.id.music_item).performClick();
        RecyclerView list = rows(page, 1);
        SeekBar seek = (SeekBar) row(list, 0, R.id.music_seek);
        seek.setProgress(5000);
        ((SeekBar.OnSeekBarChangeListener) list.getAdapter()).onStopTrackingTouch(seek);
        ShadowLog.clear();
        music.findViewById(R.id.media_title_right).performClick();
        Waits.until("the cut", () -> shadowOf(music).getResultIntent() != null);

        String out = shadowOf(music).getResultIntent().getStringExtra("outPath");
        assertTrue(out, out.contains("interceptMusic") && new File(out).isFile());
        String cmd = ShadowLog.getLogsForTag("pww").get(0).msg;
        assertTrue(cmd, cmd.contains("-i \"" + song.getAbsolutePath() + "\" -ss 5.0 -t 00:00:15 "));
    }

    /** The device's MediaStore with one 40 s song. */
    public static class DeviceSongs extends ContentProvider {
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
