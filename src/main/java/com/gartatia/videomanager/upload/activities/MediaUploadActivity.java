/*
 * onCreate sets the toolbar title and sends back and publish clicks to onClick, reads the video
 * path, pre-fills the stored topic, then draws a thumbnail from the file. publish checks the file
 * and the description before writing any pref, so a rejected attempt leaves stored state
 * unchanged. On success it clears the stored topic and brings the main activity forward by class
 * name.
 */
package com.gartatia.videomanager.upload.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;
import com.gartatia.videomanager.upload.widgets.UploadInputView;
import com.gartatia.videomanager.util.PrefUtils;

import java.io.File;

/**
 * 发布界面: shows the encoded video ("path" extra) and takes its description in UploadInputView,
 * starting with the topic the record screen kept ("#topic#"). Publishing stores the pending
 * upload as prefs "filePath" and "desc", which IMainActivity.onResume uploads, and returns to the
 * main screen.
 */
public class MediaUploadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A class-name string used with setClassName, so this class holds no compile-time reference to
     * the main activity.
     */
    private static final String MAIN_ACTIVITY = "com.gartatia.videomanager.presentation.home.activities.IMainActivity";

    private String mPath;
    private UploadInputView mInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_media_upload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.preview_title_layout);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.media_title_text)).setText(R.string.upload_title);
        findViewById(R.id.media_title_back).setOnClickListener(this);
        TextView publish = (TextView) findViewById(R.id.media_title_right);
        publish.setText(R.string.upload_publish);
        publish.setVisibility(View.VISIBLE);
        publish.setOnClickListener(this);

        // May be null; publish and the thumbnail step both check for that.
        mPath = getIntent().getStringExtra("path");
        mInputView = (UploadInputView) findViewById(R.id.upload_input_view);
        // A null default; an empty topic is also ignored below.
        String topic = PrefUtils.getPrefString(this, MediaRecordActivity.KEY_UPLOAD_TITLE, null);
        if (topic != null && topic.length() > 0) {
            mInputView.setPrefixTopic(topic);
        }
        ImageView cover = (ImageView) findViewById(R.id.upload_cover);
        if (mPath != null) {
            // createVideoThumbnail returns null for an unreadable file, and the cover then keeps
            // its layout image.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                cover.setImageBitmap(thumbnail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_title_back) {
            finish();
        } else if (id == R.id.media_title_right) {
            publish();
        }
    }

    private void publish() {
        // Checked again at publish time, since the file may have gone since onCreate.
        if (mPath == null || !new File(mPath).isFile()) {
            Toast.makeText(this, R.string.upload_file_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        String desc = mInputView.getText();
        if (desc.length() == 0) {
            Toast.makeText(this, R.string.upload_desc_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        PrefUtils.putPrefString(this, "filePath", mPath);
        PrefUtils.putPrefString(this, "desc", desc);
        // Removed only after a successful publish, so the next recording does not start with this
        // topic.
        PrefUtils.removePref(this, MediaRecordActivity.KEY_UPLOAD_TITLE);
        Intent main = new Intent();
        main.setClassName(this, MAIN_ACTIVITY);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above a running main activity and
        // delivers this intent to that same instance; its onResume then finds the stored filePath
        // and desc.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }
}
