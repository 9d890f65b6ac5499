/*
 * Previews a recorded MediaObject under selectable MV themes and encodes the result. Setup reads
 * the object from the intent, binds it to the preview surface and fills a horizontal theme list;
 * choosing a theme applies it to the preview. The Next button starts encoding, and the encode
 * callbacks drive the base's progress dialog. On completion they pass the output path to
 * MediaUploadActivity and close both this screen and the preview screen. The surface is paused and
 * resumed along with the activity.
 */
package com.gartatia.videomanager.transcribe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.transcribe.adapter.AssetInterface;
import com.gartatia.videomanager.transcribe.adapter.MVAdapter;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.views.PreviewSufaceView;
import com.gartatia.videomanager.upload.activities.MediaUploadActivity;
import com.gartatia.videomanager.util.StatsReporter;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.model.MediaObject;

/**
 * MV 主题设置
 * 
 */
public class MediaMVActivity extends MediaBaseActivity implements View.OnClickListener,
		MediaRecorderBase.OnEncodeListener, AssetInterface.OnAssetClickListener {

	/** 显示SurfaceView */
	private PreviewSufaceView mSurfaceView;
	/** 主题 */
	private MVAdapter mMVAdapter;
	/** 视频对象 */
	private MediaObject mMediaObject;
	/** 主题 */
	private RecyclerView mRecyclerView;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_media_mv);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.preview_title_layout);
		setSupportActionBar(mToolbar);

		// initData must run first so the surface receives the media object. finish() does not
		// return from this method, so initView still runs after a missing extra.
		initData();
		initView();

	}

	@Override
	public void onMVClick(POThemeSingle mvAsset) {
		// Called by MVAdapter, which receives this activity as its click listener in initView.
		mSurfaceView.setTheme(mvAsset);
	}

	@Override
	public void onMaskClick(MaskPOJO mask) {
	}

	@Override
	public void onStickerClick(StickerEntity sticker) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMediaObject is null when the intent carried no media object.
		if (mMediaObject != null) {
			mMediaObject.mThemeObject = null;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mMediaObject = getIntent().getParcelableExtra("extra_media_object");
		if (mMediaObject == null) {
			Toast.makeText(mContext, "读取视频出错", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mSurfaceView = (PreviewSufaceView) findViewById(R.id.mv_surface_view);
		mSurfaceView.setMediaObject(mMediaObject);
		// This activity is the encode listener, so the onEncode callbacks below follow
		// startEncoding.
		mSurfaceView.setEncodeListener(this);

		findViewById(R.id.media_title_back).setOnClickListener(this);

		((TextView) findViewById(R.id.media_title_text)).setText("编辑");
		TextView btnNext = (TextView) findViewById(R.id.media_title_right);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setText("下一步");
		btnNext.setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.mv_recycler_view);
		mMVAdapter = new MVAdapter(mContext, this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
				false));
		mRecyclerView.setAdapter(mMVAdapter);
		// Fills the list only after the adapter is attached to the RecyclerView.
		mMVAdapter.initMV(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_title_back) {
			finish();
			MobclickAgent.onEvent(mContext, "do_recordmvmain_back_100");
		} else if (v.getId() == R.id.media_title_right) {
			// 合成
			mSurfaceView.startEncoding(null, true);
			MobclickAgent.onEvent(mContext, "do_recordmvmain_next_100");
			// Reports whichever adapter position is selected at the moment Next is pressed.
			StatsReporter.reportMvSelected(mContext, mMVAdapter.getSelectedPosition());
		}
	}

	@Override
	public void onEncodeStart() {
		// Theme -1 keeps the default dialog style; later progress calls only change the message of
		// the same dialog.
		showProgress("提示", "开始转码", -1);
	}

	@Override
	public void onEncodeProgress(int progress) {
		// For example, progress 40 shows the message "进度 40%".
		showProgress("提示", "进度 " + progress + "%", -1);
	}

	@Override
	public void onEncodeComplete() {
		// Hides the dialog before leaving, and reads the output path from the same object that was
		// encoded.
		hideProgress();		
		Intent intent = new Intent(this, MediaUploadActivity.class);
		intent.putExtra("path", mMediaObject.getOutputVideoPath());
		startActivity(intent);
		// The preview screen is closed only if getThis returns an instance that is not already
		// finishing; this screen then closes too.
		Activity activity = MediaPreviewActivity.getThis();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		finish();
	}



	@Override
	public void onEncodeError() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the preview surface's pause and resume in step with the activity lifecycle.
		mSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
	}

}
