/*
 * Creation clears the last run's temp files, sets up the recorder in a new time-named folder, and
 * stores or removes the topic pref. Tapping record alternates startRecord and stopRecord. While
 * recording, mProgressUpdate polls the duration and stops at the 15 s limit. Next requires at
 * least 3 s, then asks the recorder to encode. The encode callbacks lead to onEncodeComplete,
 * which writes thumbnails on an io thread and then opens the editor on the main thread. Pausing
 * stops a running recording, and destroying the activity releases the recorder after dropping
 * pending callbacks.
 */
package com.gartatia.videomanager.transcribe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.services.ClearFileService;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 录制界面: records clips through the camera recorder (tap to start, tap again to pause), joins
 * them and opens the editor (MediaPreviewActivity) with the recording ("extra_media_object") and
 * a folder of one thumbnail per second ("splitPath").
 * The "title" extra (a topic, from NewbieActivity) is kept under the pref KEY_UPLOAD_TITLE for the
 * upload screen; starting without one clears it.
 */
public class MediaRecordActivity extends MediaBaseActivity implements View.OnClickListener,
        MediaRecorderBase.OnEncodeListener {

    /** Pref holding the topic that MediaUploadActivity puts before the description. */
    public static final String KEY_UPLOAD_TITLE = "upload_title";
    /** Action ClearFileService is started with. */
    public static final String ACTION_CLEAR_TEMP_FILE = "com.mixiu.clear.temp.file";
    /** Longest recording in ms. */
    public static final int RECORD_TIME_MAX = 15 * 1000;
    /** Shortest recording in ms that can go on to the editor. */
    public static final int RECORD_TIME_MIN = 3 * 1000;
    /**
     * Progress refresh period in ms while recording.
     */
    private static final int PROGRESS_INTERVAL = 100;
    /** Edge of a thumbnail in the sticker time strip, in px. */
    private static final int THUMBNAIL_SIZE = 100;

    /**
     * Created in onActivityCreate and released in onDestroy; the click handlers assume it exists.
     */
    private MediaRecorderBase mMediaRecorder;
    /**
     * The recording being built; each start/stop adds a part, and its duration is the total of all
     * parts.
     */
    private MediaObject mMediaObject;
    private ProgressBar mProgressBar;
    private TextView mRecordButton;
    private TextView mDeleteButton;
    private TextView mNextButton;
    private final Handler mHandler = new Handler();
    private final Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            // Example: at 15000 ms the bar is full and recording stops; below that, polling
            // continues only while the recorder still reports recording.
            int duration = mMediaObject == null ? 0 : mMediaObject.getDuration();
            updateProgress(duration);
            if (duration >= RECORD_TIME_MAX) {
                stopRecord();
            } else if (mMediaRecorder != null && mMediaRecorder.isRecording()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tw_activity_media_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.preview_title_layout);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.media_title_text)).setText(R.string.record_title);
        findViewById(R.id.media_title_back).setOnClickListener(this);
        mNextButton = (TextView) findViewById(R.id.media_title_right);
        mNextButton.setText(R.string.record_camera_preview_next);
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.record_progress);
        mProgressBar.setMax(RECORD_TIME_MAX);
        mRecordButton = (TextView) findViewById(R.id.record_controller);
        mRecordButton.setOnClickListener(this);
        mDeleteButton = (TextView) findViewById(R.id.record_delete);
        mDeleteButton.setOnClickListener(this);

        // A non-empty title replaces the stored topic; anything else removes it so an old topic is
        // not reused.
        String title = getIntent().getStringExtra("title");
        if (title != null && title.length() > 0) {
            PrefUtils.putPrefString(this, KEY_UPLOAD_TITLE, title);
        } else {
            PrefUtils.removePref(this, KEY_UPLOAD_TITLE);
        }

        // The last run's recording, split thumbnails and cut music are removed first.
        Intent clear = new Intent(this, ClearFileService.class);
        clear.setAction(ACTION_CLEAR_TEMP_FILE);
        startService(clear);

        VCamera.initialize(getApplicationContext());
        mMediaRecorder = new MediaRecorderBase();
        mMediaRecorder.setOnEncodeListener(this);
        // The current time names a fresh subfolder, so each screen's recording is kept apart from
        // older ones.
        mMediaObject = mMediaRecorder.setOutputDirectory(String.valueOf(System.currentTimeMillis()), getRecordDirectory());
        mMediaRecorder.prepare();
        updateProgress(0);
    }

    /** The recording folder: DCIM/acme_video, which ClearFileService empties. */
    private static String getRecordDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "acme_video")
                .getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_title_back) {
            finish();
        } else if (id == R.id.record_controller) {
            // One button toggles between starting and pausing.
            if (mMediaRecorder.isRecording()) {
                stopRecord();
            } else {
                startRecord();
            }
        } else if (id == R.id.record_delete) {
            // Deleting is allowed only while paused, so the part being recorded is never removed.
            if (!mMediaRecorder.isRecording()) {
                mMediaObject.removePart(mMediaObject.getCurrentPart());
                updateProgress(mMediaObject.getDuration());
            }
        } else if (id == R.id.media_title_right) {
            if (mMediaRecorder.isRecording()) {
                stopRecord();
            }
            // Checked after stopping so the final part counts toward the minimum.
            if (mMediaObject.getDuration() < RECORD_TIME_MIN) {
                Toast.makeText(this, R.string.record_too_short, Toast.LENGTH_SHORT).show();
                return;
            }
            // The result arrives through the OnEncodeListener callbacks below.
            mMediaRecorder.startEncoding();
        }
    }

    private void startRecord() {
        // Once the limit is reached no new part can start; the user must delete a part first.
        if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
            return;
        }
        // The recorder's output folder may have been removed by ClearFileService after it was made.
        File dir = new File(mMediaObject.getOutputDirectory());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null result means recording did not start, so the button and progress stay unchanged.
        if (mMediaRecorder.startRecord() != null) {
            mRecordButton.setText(R.string.record_stop);
            mDeleteButton.setEnabled(false);
            mHandler.postDelayed(mProgressUpdate, PROGRESS_INTERVAL);
        }
    }

    private void stopRecord() {
        // Removed first so a pending poll cannot stop the recording a second time.
        mHandler.removeCallbacks(mProgressUpdate);
        mMediaRecorder.stopRecord();
        mRecordButton.setText(R.string.record_start);
        mDeleteButton.setEnabled(true);
        updateProgress(mMediaObject.getDuration());
    }

    private void updateProgress(int duration) {
        // The bar is capped at its maximum even if a part overran the limit.
        mProgressBar.setProgress(Math.min(duration, RECORD_TIME_MAX));
        // Example: 2900 ms keeps Next disabled, 3000 ms enables it.
        mNextButton.setEnabled(duration >= RECORD_TIME_MIN);
    }

    @Override
    public void onEncodeStart() {
        showProgress("", getString(R.string.record_encoding), -1);
    }

    @Override
    public void onEncodeProgress(int progress) {
    }

    /** The clips are joined: the thumbnails are made, then the editor opens. */
    @Override
    public void onEncodeComplete() {
        final String videoPath = mMediaObject.getOutputTempVideoPath();
        final int duration = mMediaObject.getDuration();
        // Observable.just evaluates getVideoSplit on the calling thread; only the thumbnail
        // writing in map runs on the io scheduler.
        Observable.just(ThemeUtil.getVideoSplit(this)).subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String splitPath) {
                saveThumbnails(videoPath, duration, new File(splitPath));
                return splitPath;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String splitPath) {
                hideProgress();
                Intent intent = new Intent(mContext, MediaPreviewActivity.class);
                // The editor receives the same object the recorder filled, including its parts and
                // output paths.
                intent.putExtra("extra_media_object", mMediaObject);
                intent.putExtra("splitPath", splitPath);
                startActivity(intent);
                // Finishes so going back from the editor does not return to a used recorder.
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                hideProgress();
                Toast.makeText(mContext, R.string.record_encode_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onEncodeError() {
        hideProgress();
        Toast.makeText(this, R.string.record_encode_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * One frame per second of the video into splitDir as 001.jpg, 002.jpg, ... A video whose
     * frames cannot be read leaves the folder empty.
     */
    private static void saveThumbnails(String videoPath, int duration, File splitDir) {
        if (!splitDir.exists()) {
            splitDir.mkdirs();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Example: 7400 ms gives 7 frames at 0 to 6 s, saved as 001.jpg to 007.jpg; anything
            // under 1 s still yields one frame.
            int seconds = Math.max(1, duration / 1000);
            for (int i = 0; i < seconds; i++) {
                Bitmap frame = retriever.getFrameAtTime(i * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A missing frame skips its number, so the files may have gaps in their numbering.
                if (frame == null) {
                    continue;
                }
                Bitmap thumb = Bitmap.createScaledBitmap(frame, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
                // Three-digit zero padding keeps the files in time order when sorted by name.
                FileOutputStream out = new FileOutputStream(new File(splitDir, String.format("%03d.jpg", i + 1)));
                try {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
            }
        } catch (RuntimeException | IOException e) {
            // Thumbnails already written stay in the folder; the editor still opens.
            Log.w("MediaRecordActivity", "no thumbnails for " + videoPath + ": " + e);
        } finally {
            try {
                // Release errors are ignored so they cannot hide the result of the loop.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here saves the part recorded so far and ends polling while the screen is
        // hidden.
        if (mMediaRecorder != null && mMediaRecorder.isRecording()) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before release so no queued progress update touches the released recorder.
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        super.onDestroy();
    }
}
