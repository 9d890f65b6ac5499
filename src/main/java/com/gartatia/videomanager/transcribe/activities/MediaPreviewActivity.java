/*
 * Previews a recorded MediaObject, lets the user edit it with an MV theme, filter, sticker, music
 * or mask, and then encodes it and hands the output to the upload screen. onActivityCreate reads
 * the media object from the intent and wires the title bar and edit buttons. The edit listener
 * either launches another activity or lazily inflates the detail panel and sticker overlay from
 * ViewStubs, and the detail callbacks push themes, masks and stickers into the surface view.
 * Tapping next starts encoding, and the encode listener shows progress, then opens
 * MediaUploadActivity and finishes. A static field exposes the live instance from a successful
 * create until destroy.
 */
package com.gartatia.videomanager.transcribe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.utils.DownloadThemeUtil;
import com.gartatia.videomanager.transcribe.views.PreviewDetailView;
import com.gartatia.videomanager.transcribe.views.PreviewEditView;
import com.gartatia.videomanager.transcribe.views.PreviewSufaceView;
import com.gartatia.videomanager.transcribe.views.ShowStickerView;
import com.gartatia.videomanager.transcribe.views.StickersView;
import com.gartatia.videomanager.upload.activities.MediaUploadActivity;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

/**
 * 视频预览编辑页面
 */
public class MediaPreviewActivity extends MediaBaseActivity implements View.OnClickListener {
	/**
	 * Copied from the media object's output path in prepareActivity and not read anywhere else in
	 * this class.
	 */
	private String mVideoPath; // 输出视频路径
	private PreviewSufaceView mSurfaceView;
	private View playStatusControl;
	private MediaObject mMediaObject;
	private PreviewDetailView mDetailView = null;
	private ShowStickerView mShowStickerView = null; //贴图
	private static final int MUSIC_REQUEST_CODE = 6000;   //选择音乐请求码
	/**
	 * Set only after a successful create and cleared in onDestroy, so getThis returns null before
	 * that point, after destroy, or when the intent carried no media object; a second instance
	 * overwrites it, and the first one's onDestroy then clears it.
	 */
	private static Activity mInstance = null ;
	/**
	 * Called by the surface view once startEncoding runs; the progress text is rebuilt on each
	 * call, so a progress of 40 shows "进度 40%".
	 */
	private MediaRecorderBase.OnEncodeListener onEncodeListener = new MediaRecorderBase.OnEncodeListener() {

		@Override
		public void onEncodeStart() {
			showProgress("提示", "开始转码", -1);
		}

		@Override
		public void onEncodeProgress(int progress) {
			showProgress("提示", "进度 " + progress + "%", -1);
		}

		@Override
		public void onEncodeError() {
			hideProgress();
		}

		@Override
		public void onEncodeComplete() {
			Log.v("ygl", "output path : " + mMediaObject.getOutputVideoPath());
			hideProgress();
			// The encoded file's path travels under the "path" extra, and finishing this screen
			// keeps Back from returning to the preview.
			Intent intent = new Intent(mContext, MediaUploadActivity.class);
			intent.putExtra("path", mMediaObject.getOutputVideoPath());
			startActivity(intent);
			finish();
		}
	};
	
	public static Activity getThis (){
		return mInstance;
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tw_activity_media_preview);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.preview_title_layout);
		setSupportActionBar(mToolbar);
		mMediaObject = getIntent().getParcelableExtra("extra_media_object");
		// On a missing object the activity finishes and all view setup is skipped, so mSurfaceView
		// stays null.
		if (mMediaObject == null) {
			Toast.makeText(this, R.string.record_read_object_faild, Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			prepareActivity();
			prepareViews();
			DownloadThemeUtil.initStickerChannel (this);
			mInstance = this;
		}
	}

	
	// 初始化数据
	private boolean prepareActivity() {
		// 从传入的MediaObject获取输出视频路径
		mVideoPath = mMediaObject.getOutputVideoPath();
	
		return true;
	}

	
	//初始化View
	private void prepareViews(){
		findViewById(R.id.media_title_back).setOnClickListener(this);
		TextView mTitleRight = (TextView)findViewById(R.id.media_title_right);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText(R.string.record_camera_preview_next);
		mTitleRight.setOnClickListener(this);
		TextView mTitleText = (TextView)findViewById(R.id.media_title_text);
		mTitleText.setText("编辑");
		((PreviewEditView)findViewById(R.id.preview_edit_mv)).setOnPreviewEditListener(onPreviewEditListener);
		((PreviewEditView)findViewById(R.id.preview_edit_filter)).setOnPreviewEditListener(onPreviewEditListener);
		((PreviewEditView)findViewById(R.id.preview_edit_sticker)).setOnPreviewEditListener(onPreviewEditListener);
		((PreviewEditView)findViewById(R.id.preview_edit_music)).setOnPreviewEditListener(onPreviewEditListener);
		((PreviewEditView)findViewById(R.id.preview_edit_mask)).setOnPreviewEditListener(onPreviewEditListener);
		// Makes the preview area square by setting its height to the screen width.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(R.id.preview_layout).getLayoutParams();
		params.height = DeviceUtils.getScreenWidth(this);
		mSurfaceView = (PreviewSufaceView)findViewById(R.id.mv_surface_view);
		mSurfaceView.setMediaObject(mMediaObject);
		mSurfaceView.setEncodeListener(onEncodeListener);
		playStatusControl = findViewById(R.id.theme_surface_play);
		playStatusControl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.media_title_back){
			back();
		}else if(id == R.id.theme_surface_play){
			// Re-enables sticker refresh before playing; onStickerClick turns it off while it
			// pauses the video.
			if(mShowStickerView!=null){
				mShowStickerView.setIsShouldRefresh(true);
			}
			// The play overlay hides while the video runs and reappears when a sticker is added or
			// selected.
			playStatusControl.setVisibility(View.GONE);
			mSurfaceView.startVideo();
		}else if(id == R.id.media_title_right){
			// Stickers are passed to the encoder only if the overlay has been inflated; otherwise
			// null is passed.
			if(mShowStickerView!=null){
				mSurfaceView.startEncoding(mShowStickerView.getAllSticker(),false);
			}else {
				mSurfaceView.startEncoding(null,false);
			}
		}
	}

	//返回键触发
	private void back(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("还差一步就完成了哦？\n确定要放弃吗？");
		// A null listener on the negative button just dismisses the dialog and keeps the user on
		// this screen.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and only the music request reads data, taking the
		// chosen path from the "outPath" extra; super still runs for every result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MUSIC_REQUEST_CODE: // 选择音乐返回
				mSurfaceView.setMusicPath(data.getStringExtra("outPath"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	private PreviewDetailView.OnDetailListener onDetailListener = new PreviewDetailView.OnDetailListener() {

		@Override
		public void onStickerClick(StickerEntity entity) {
			// Enforces a limit of three stickers: with three already added, it shows a toast and
			// returns before anything is paused. A null list passes this check.
			if(mShowStickerView.getAllSticker()!=null&&
					mShowStickerView.getAllSticker().size()>=3){
				Toast.makeText(mContext, "最多可添加3个贴纸哦！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!mShowStickerView.canAddSticker()){
				Toast.makeText(mContext, "不可以在视频末尾添加哦！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Order matters here: refresh is turned off and the video paused before the sticker is
			// added, then the play overlay is shown so playback can resume.
			mShowStickerView.setIsShouldRefresh(false);
			mSurfaceView.pauseVideo();
			mShowStickerView.addSticker(entity);
			playStatusControl.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFilterClick(POThemeSingle entity) {
			mSurfaceView.setTheme(entity);
		}

		@Override
		public void onMaskClick(MaskPOJO entity) {
			// An entity with zero images clears the mask on the surface, but its image paths are
			// still handed to the sticker overlay in both cases.
			if(entity.imgNum == 0){
				mSurfaceView.setMask(null);
			}else{
				mSurfaceView.setMask(entity);
			}
			mShowStickerView.setFrameImagePath(entity.getImgs(mContext));
		}

		@Override
		public void onStickerClose() {
			mShowStickerView.hideTimeView();
		}

	};
	
	/**
	 * A ViewStub leaves the hierarchy once inflated, so the null check makes sure inflation
	 * happens once and later calls reuse mDetailView.
	 */
	private void initDetailView() {
		if (mDetailView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.detail_view_stub);
			View inflatedView = stub.inflate();
			mDetailView = (PreviewDetailView) inflatedView.findViewById(R.id.detail_root);
			mDetailView.setOnDetailListener(onDetailListener);
		}
	}

	/**
	 * init true shows the sticker time view and false hides it. The first inflation also gives the
	 * overlay the clip duration and the "splitPath" intent extra.
	 */
	private void initShowStickersView(boolean init) {
		if (mShowStickerView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.mv_stickers_view_stub);
			View inflatedView = stub.inflate();
			mShowStickerView = (ShowStickerView) inflatedView.findViewById(R.id.show_sticker_view);
			mShowStickerView.setTimeInfo(mMediaObject.getDuration(), getIntent().getStringExtra("splitPath"));
			mShowStickerView.setOnStickerListener(onStickerListener);
			if(!init){
				mShowStickerView.hideTimeView();
			}
		}else{
			if(init){
				mShowStickerView.showTimeView();
			}else{
				mShowStickerView.hideTimeView();
			}
		}
	}
	
	/**编辑功能键监听*/
	private PreviewEditView.OnPreviewEditListener onPreviewEditListener = new PreviewEditView.OnPreviewEditListener (){
		@Override
		public void onPreviewClick(int id) {
			// MV and music both click the play overlay first, which runs the play branch of
			// onClick: the overlay hides and the video starts.
			if (id == R.id.preview_edit_mv) {// 添加MV
				playStatusControl.performClick();
				Intent intent = new Intent(mContext, MediaMVActivity.class);
				Bundle bundle = new Bundle();
				// Clears the theme on the shared media object itself, not on a copy, before it is
				// parceled for the MV screen.
				mMediaObject.mThemeObject = null;
				bundle.putParcelable("extra_media_object", mMediaObject);
				intent.putExtras(bundle);
				startActivity(intent);
				MobclickAgent.onEvent(mContext,"do_recordmain_mvclick_100");
			} else if (id == R.id.preview_edit_music) {
				playStatusControl.performClick();
				Intent intent = new Intent(mContext, MediaMusicActivity.class);
				startActivityForResult(intent, MUSIC_REQUEST_CODE);
				MobclickAgent.onEvent(mContext,"do_recordmain_musicclick_100");
			} else {
				// Sticker, filter and mask share the detail panel. Mask also inflates the overlay,
				// with its time view hidden, because onMaskClick writes the frame image path into
				// mShowStickerView; filter never touches the overlay.
				initDetailView();
				if (id == R.id.preview_edit_sticker) {// 添加贴纸
					initShowStickersView(true);
					mDetailView.init(PreviewDetailView.OPEN_TYPE_STICKER,DownloadThemeUtil.getStickerChannel (mContext));
					MobclickAgent.onEvent(mContext,"do_recordmain_stickerclick_100");
				} else if (id == R.id.preview_edit_filter) {
					mDetailView.init(PreviewDetailView.OPEN_TYPE_FILTER);
					MobclickAgent.onEvent(mContext,"do_recordmain_maskclick_100");
				} else if (id == R.id.preview_edit_mask) {
					initShowStickersView(false);
					mDetailView.init(PreviewDetailView.OPEN_TYPE_MASK);
					MobclickAgent.onEvent(mContext,"do_recordmain_maskclick_100");
				}
			}

		}
	};
	
	/**
	 * Selecting a sticker on the overlay pauses playback and shows the play control again.
	 */
	private StickersView.OnStickerListener onStickerListener = new StickersView.OnStickerListener() {
		@Override
		public void onStickerSelected() {
			mSurfaceView.pauseVideo();
			playStatusControl.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstance = null ;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the surface view, which is null here if creation bailed out
		// early.
		mSurfaceView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mSurfaceView.onPause();
	}
}
