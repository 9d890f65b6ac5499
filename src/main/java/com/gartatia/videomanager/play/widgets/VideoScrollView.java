/*
 * Shows a scrolling detail page for one video. setVideoItem fills the author, title and preview,
 * sizes the frame and inflates a Vitamio VideoView that replays the clip, and nextInit wires the
 * like, collect and share controls. Each control goes through isLogin; a signed-out user is sent
 * to the login screen, and the host later calls onLoginResult, which stores the action and calls
 * getDetail. getDetail loads the user's like and collect state into mVideoDetail, refreshes the
 * controls and replays the stored action. Call onFinishInflate, then setVideoItem, then nextInit,
 * because getDetail and changeControlStatus read mVideoItem.
 */
package com.gartatia.videomanager.play.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.play.entity.SimpleResultEntity;
import com.gartatia.videomanager.play.entity.VideoDetailData;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.share.ShareActivity;
import com.gartatia.videomanager.util.DeviceIds;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.ui.activity.LoginActivity;
import com.jalmelio.share.pojo.SharePOJO;
import com.yixia.camera.util.DeviceUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaSimpleController;
import io.vov.vitamio.widget.VideoView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Listens for its own control clicks and for buffering and info events from the player. The
 * constructor casts its context to Activity, so this view can only be inflated inside an Activity.
 */
public class VideoScrollView extends ScrollView implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener {

	private TwGridListDefaultItemPOJO mVideoItem;
	private ControlImageView controlPrise, controlShare, controlCollect;
	/**
	 * Stays null until getDetail's onNext runs. While it is null, prise and collect do nothing and
	 * showShareLayout only shows an error toast.
	 */
	private VideoDetailData mVideoDetail = null;
	private Activity mContext;
	private FrameLayout mVideoFrame;
	private TextView authorName, videoInfo, attention;
	private UniversalImageView authorView, videoPreview;
	private Handler mHandler = new Handler();
	private VideoView mVideoView;
	private long currentPosition = 0;
	/**
	 * Holds the control action waiting for a login, with -1 meaning none. onLoginResult sets it
	 * and getDetail's onNext reads it to replay the tap.
	 */
	private int action = -1;
	public VideoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Activity is needed for startActivityForResult in isLogin and for finish on a
		// completion error; any other Context throws ClassCastException here.
		mContext = (Activity) context;
	}

	/**
	 * The count always comes from mVideoItem.downnum, but the like and collect icons change only
	 * once mVideoDetail has loaded.
	 */
	private void changeControlStatus() {
		controlPrise.setText(mVideoItem.downnum + "");

		if(mVideoDetail != null){
			if (mVideoDetail.isLike) {
				controlPrise.setImageId(R.drawable.tw_video_prise);
			} else {
				controlPrise.setImageId(R.drawable.tw_video_unprise);
			}
			if (mVideoDetail.isCollect) {
				controlCollect.setImageId(R.drawable.tw_video_collect);
			} else {
				controlCollect.setImageId(R.drawable.tw_video_uncollect);
			}
		}
	}

	
	/**
	 * Updates the UI before the request: isCollect is set and the icons are refreshed first. A
	 * non-200 reply only toasts and onError only logs, so the control stays collected either way.
	 */
	private void collect() {
		if(mVideoDetail != null){
			if(mVideoDetail.isCollect){
				Toast.makeText(mContext, "已经收藏过了哦！", Toast.LENGTH_SHORT).show();
			}else{
				StringBuilder builder = new StringBuilder();
				builder.append(AppConfig.COLLECT_URL).append("&token=").append(AuthManager.getToken()).append("&videoId=")
						.append(mVideoItem.resid).append("&userId=").append(AuthManager.getUserAuthInfo(mContext).user.id)
						.append("&imei=").append(DeviceIds.getDeviceId(mContext));
				Log.v("VideoScroll", "收藏：" + mVideoItem.resid);
				mVideoDetail.isCollect = true;
				changeControlStatus();
			
				ApiClient.submit(builder.toString(), SimpleResultEntity.class).subscribe(
						new Subscriber<SimpleResultEntity>() {

							@Override
							public void onCompleted() {
								Log.v("VideoScroll", "收藏");
							}

							@Override
							public void onError(Throwable error) {
								Log.v("VideoScroll", "收藏" + error.toString());
							}

							@Override
							public void onNext(SimpleResultEntity result) {
								Log.v("VideoScroll", "收藏--》" + result.toString());
								// Any code other than 200 counts as failure, but the local
								// isCollect flag set above is not reverted.
								if(result.code != 200){
									Toast.makeText(mContext, "收藏出错", Toast.LENGTH_SHORT).show();
								}
							}
						});
				
			}
		}
		

	}

	/**
	 * Appends token, user id and device id to the item's detailUrl. getUserAuthInfo(...).user is
	 * dereferenced directly, so this is only reached for a logged-in user (nextInit and
	 * onLoginResult both ensure that).
	 */
	private void getDetail() {
		StringBuilder builder = new StringBuilder();
		builder.append(mVideoItem.detailUrl).append("&token=").append(AuthManager.getToken()).append("&userId=")
				.append(AuthManager.getUserAuthInfo(mContext).user.id).append("&imei=")
				.append(DeviceIds.getDeviceId(mContext));
		Log.v("VideoScroll", "获取详情地址：" + mVideoItem.detailUrl);
		Log.i("VideoScroll--", "getDetail:    ===>>>   detailUrl = " + mVideoItem.detailUrl);
		ApiClient.fetch(builder.toString(), VideoDetailData.class).subscribe(
				new Subscriber<VideoDetailData>() {

					@Override
					public void onCompleted() {
						Log.v("VideoScroll", "获取详情-onCompleted");
					}

					@Override
					public void onError(Throwable error) {
						Log.v("VideoScroll", "获取详情-" + error.toString());
					}

					@Override
					public void onNext(VideoDetailData data) {

						// Replaces the whole detail object, so later prise and collect calls see
						// the server's isLike and isCollect values.
						mVideoDetail = data;
						changeControlStatus();
						// Resume the action that was interrupted by the login screen
						switch (action) {
						case MediaPlayActivity.LOGIN_ACTION_PRISE:
							prise();
							break;
						case MediaPlayActivity.LOGIN_ACTION_COLLECT:
							collect();
							break;
						case MediaPlayActivity.LOGIN_ACTION_SHARE:
							showShareLayout();
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Writes the target width and height into size[0] and size[1]. Mode 0 keeps native size when
	 * the video is smaller than the screen, 2 stretches to the screen, 3 fills and may overflow, 4
	 * is native, and others fit inside the screen. Example: a 1080x1920 screen (ratio 0.5625) and
	 * a 1280x720 video (1.778) in fit mode give 1080x607. Mode 3 gives 3413x1920. A zero video
	 * height makes videoRatio infinite, or NaN when the width is also zero, because float division
	 * does not throw.
	 */
	private void getVideoSize(int[] size, int type) {
		int screenWidth = DeviceUtils.getScreenWidth(mContext);
		int screenHeight = DeviceUtils.getScreenHeight(mContext);
		float screenRatio = (float) screenWidth / (float) screenHeight;
		float videoRatio = (float) mVideoItem.getWidth() / (float) mVideoItem.getHeight();
		int width = mVideoItem.getWidth();
		int height = mVideoItem.getHeight();
		if (type == 0 && width < screenWidth && height < screenHeight) {
			size[0] = (int) (height * videoRatio);
			size[1] = height;
		} else if (type == 3) {
			size[0] = screenRatio > videoRatio ? screenWidth : (int) (screenHeight * videoRatio);
			size[1] = screenRatio < videoRatio ? screenHeight : (int) (screenWidth / videoRatio);
		} else if (type == 4) {
			size[0] = mVideoItem.getWidth();
			size[1] = mVideoItem.getHeight();
		} else {
			boolean full = type == 2;
			size[0] = !full && !(screenRatio < videoRatio) ? (int) (screenHeight * videoRatio) : screenWidth;
			size[1] = !full && !(screenRatio > videoRatio) ? (int) (screenWidth / videoRatio) : screenHeight;

		}
	}

	/**
	 * Returns true when signed in. Otherwise it starts the login screen and returns false, so the
	 * caller skips the action until onLoginResult replays it.
	 */
	private boolean isLogin(int action) {
		if (!AuthManager.isLoggedIn(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("from", "play");
			intent.putExtra("action", action);
			// Request code REQUEST_LOGIN must match what the host activity checks before passing the
			// result to onLoginResult. The action extra comes back in that result so the tapped
			// control can be replayed after login.
			mContext.startActivityForResult(intent, MediaPlayActivity.REQUEST_LOGIN);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Like collect, this is optimistic: isLike and the displayed count change before the server
	 * answers, and a later failure only shows a toast.
	 */
	private void prise() {

		if (mVideoDetail != null) {
			if (mVideoDetail.isLike) {
				Toast.makeText(mContext, "不可以多次点赞哦！", Toast.LENGTH_SHORT).show();
			} else {
				StringBuilder builder = new StringBuilder();
				builder.append(AppConfig.PRISE_URL).append("&token=").append(AuthManager.getToken()).append("&videoId=")
						.append(mVideoItem.resid).append("&userId=").append(AuthManager.getUserAuthInfo(mContext).user.id)
						.append("&imei=").append(DeviceIds.getDeviceId(mContext));
				Log.v("VideoScroll", "点赞" + mVideoItem.resid);

				mVideoDetail.isLike = true;
				// Bumps the local count so the number under the like icon updates at once. It is
				// not decremented if the request fails.
				mVideoItem.downnum = mVideoItem.downnum + 1;
				changeControlStatus();
			

				ApiClient.submit(builder.toString(), SimpleResultEntity.class).subscribe(
						new Subscriber<SimpleResultEntity>() {

							@Override
							public void onCompleted() {
								Log.v("VideoScroll", "点赞回复消息");
							}

							@Override
							public void onError(Throwable error) {
								Log.v("VideoScroll", "点赞回复消息" + error.toString());

							}

							@Override
							public void onNext(SimpleResultEntity result) {
								if (result.code != 200) {
									Toast.makeText(mContext, "点赞出错", Toast.LENGTH_SHORT).show();
								} else {
									Log.v("VideoScroll", "点赞回复消息" + result);
								}

							}
						});
			}
		}

	}

	/**
	 * Uses fit mode 1 so the whole video shows inside the screen. mVideoFrame must already have
	 * layout params, since they are edited in place and then requestLayout applies them.
	 */
	private void setVideoSize() {
		int[] size = new int[2];
		getVideoSize(size, 1);
		ViewGroup.LayoutParams params = mVideoFrame.getLayoutParams();
		params.width = size[0];
		params.height = size[1];
		mVideoFrame.requestLayout();
	}

	/**
	 * Needs a loaded detail that carries share data. When the user is not logged in yet, or the
	 * detail fetch has not returned, the same error toast shows.
	 */
	private void showShareLayout() {
		if (mVideoDetail != null) {
			if (mVideoDetail.video.share != null) {
				Log.v("VideoScroll", "title = " + mVideoDetail.video.share.title);
				Log.v("VideoScroll", "url = " + mVideoDetail.video.share.url);
				// Like setVideoItem, takes the first preview image when there is one; without one the
				// share has no image.
				SharePOJO pojo = new SharePOJO(mVideoDetail.video.share.title,
						"",
						mVideoDetail.video.share.desc, mVideoItem.getMpic() != null && mVideoItem.getMpic().size() > 0 ? mVideoItem.getMpic().get(0) : null, null, mVideoDetail.video.share.url,
						"false");
				Intent intent = new Intent(mContext, ShareActivity.class);
				intent.putExtra("SHAREPOJO", pojo);
				mContext.startActivity(intent);

			}else {
				Toast.makeText(mContext, "分享出错", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "分享出错", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Adds click listeners to the three controls. Detail is fetched only for a signed-out-free
	 * session; signed-out users get it after login through onLoginResult.
	 */
	public void nextInit() {
		controlPrise = (ControlImageView) findViewById(R.id.video_control_prise_11);
		controlShare = (ControlImageView) findViewById(R.id.video_control_share);
		controlCollect = (ControlImageView) findViewById(R.id.video_control_collect);

		controlPrise.setOnClickListener(this);
		controlCollect.setOnClickListener(this);
		controlShare.setOnClickListener(this);
		if(AuthManager.isLoggedIn(mContext)){
			getDetail();
		}
	}

	/**
	 * Saves the playback position after pausing; a player that was not playing is still queried.
	 */
	public void onActivityPause() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			currentPosition = mVideoView.getCurrentPosition();
		}
	}

	/**
	 * Starts the player whether or not onActivityPause paused it.
	 */
	public void onActivityResume() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {

	}

	/**
	 * Like, collect and share are all gated by login. Follow only switches the label to its
	 * followed style, with no request and no way back.
	 */
	@Override
	public void onClick(View v) {

		if (v == controlCollect) {
			if (isLogin(MediaPlayActivity.LOGIN_ACTION_COLLECT)){
				collect();
			}
		} else if (v == controlPrise) {
			if (isLogin(MediaPlayActivity.LOGIN_ACTION_PRISE)){
				prise();
			}
		} else if (v == controlShare) {
			if (isLogin(MediaPlayActivity.LOGIN_ACTION_SHARE)){
				showShareLayout();
			}
		} else if(v == attention){
			setAttentionStatus(attention, true);
		}

	}

	/**
	 * Caches the views present right after inflation. The control buttons are looked up later in
	 * nextInit.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		videoPreview = (UniversalImageView) findViewById(R.id.video_preview_image);
		authorView = (UniversalImageView) findViewById(R.id.video_author_image);
		authorName = (TextView) findViewById(R.id.video_author_name);
		videoInfo = (TextView) findViewById(R.id.video_info);
		attention = (TextView) findViewById(R.id.tv_attention_detail);
		attention.setOnClickListener(this);
	}

	/**
	 * Pauses while the player buffers and starts again when buffering ends. Returning true marks
	 * every info event as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:

			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			// The 300 ms delay keeps the preview image on screen until the first frames can draw.
			// The visibility check schedules the hide only while the preview is still showing.
			if (videoPreview != null && videoPreview.getVisibility() != View.GONE) {

				// Hide the preview image shortly after playback resumes
				Observable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
						.subscribe(new Action1<Long>() {

							@Override
							public void call(Long tick) {
								videoPreview.setVisibility(View.GONE);
							}
						});
			}

			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Expects data with a "from" extra. For any of the three known actions it reloads the detail,
	 * and getDetail's onNext then runs the stored action with fresh like and collect state.
	 */
	public void onLoginResult(Intent data){
		if (data.getStringExtra("from").equals("play")) {
			action = data.getIntExtra("action", -1);

			switch (action) {
			case MediaPlayActivity.LOGIN_ACTION_PRISE:
				getDetail();
				break;
			case MediaPlayActivity.LOGIN_ACTION_COLLECT:
				getDetail();
				break;
			case MediaPlayActivity.LOGIN_ACTION_SHARE:
				getDetail();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * true applies the followed text, color and background; false restores the default follow
	 * button.
	 */
	public void setAttentionStatus(TextView attentionText , boolean attentionStatus) {
		if(attentionStatus){
			attentionText.setTextColor(getResources().getColor(R.color.tw_title_not_choose_color));
			attentionText.setText("已关注");
			attentionText.setBackgroundResource(R.drawable.attention_over);
		}else {
			attentionText.setTextColor(getResources().getColor(R.color.video_like_text_color));
			attentionText.setText("+关注");
			attentionText.setBackgroundResource(R.drawable.attention);
			
		}
	}

	/**
	 * Call once per view. The ViewStub can be inflated only a single time, after which it leaves
	 * the layout and the lookup below returns null.
	 */
	public void setVideoItem(TwGridListDefaultItemPOJO videoItem) {
		mVideoFrame = (FrameLayout) findViewById(R.id.video_frame_layout);
		authorName.setText(videoItem.userName);
		authorView.setImageURI(videoItem.cover);
		videoInfo.setText(videoItem.title);
		this.mVideoItem = videoItem;
		setVideoSize();
		if (videoItem.getMpic() != null && videoItem.getMpic().size() > 0) {
			videoPreview.setImageURI(videoItem.getMpic().get(0));
		}
		ViewStub stub = (ViewStub) findViewById(R.id.video_view_stub);
		View inflate = stub.inflate();
		mVideoView = (VideoView) inflate.findViewById(R.id.video_view_play);
		ViewGroup parent = (ViewGroup) findViewById(R.id.video_frame_layout);

		// With no URL the VideoView is inflated but gets no source or listeners, so onInfo never
		// fires and the preview image stays visible.
		if (this.mVideoItem.getUrl() == null || this.mVideoItem.getUrl().isEmpty()) {
			return;
		}

		mVideoView.setVideoURI(Uri.parse(this.mVideoItem.getUrl()));
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVideoView.setMediaController(new MediaSimpleController(mContext, parent));
		mVideoView.requestFocus();
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			// Loop playback by reloading the video shortly after it ends
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Waits 100 ms, then sets the same URI again and starts it, which restarts the
				// clip from the beginning.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mVideoView.setVideoURI(Uri.parse(mVideoItem.getUrl()));
						mVideoView.start();
					}
				}, 100);
			}

			@Override
			public void onCompletionError(MediaPlayer mp) {
				// A completion error closes the whole host Activity.
				mContext.finish();
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Runs on every prepare, including each replay reload, so speed returns to normal
				// each loop.
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});

	}

}
