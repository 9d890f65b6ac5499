/*
 * Plays one video item at the head of a list. onFinishInflate looks up the VideoView and cover
 * image. setVideoItem, which depends on that lookup, sizes the view from the item's aspect ratio,
 * loads the cover, and configures playback. The onInfo listener pauses while buffering starts,
 * then restarts playback and hides the cover when buffering ends. The owner forwards activity
 * pauses through onActivityPause.
 */
package com.gartatia.videomanager.play.widgets;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.yixia.camera.util.DeviceUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaSimpleController;
import io.vov.vitamio.widget.VideoView;

public class HeadView extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnInfoListener{

	private VideoView mVideoView;
	private RecyclingImageView mImageView;
	private TwGridListDefaultItemPOJO mVideoItem;
	private Context mContext;
	
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Writes width to dimens[0] and height to dimens[1] by comparing screen and video aspect
	 * ratios. Mode 2 fills the screen, mode 3 covers it by overflowing one side, mode 4 keeps the
	 * item's size, and mode 0 keeps it only when smaller than the screen. Otherwise it fits inside
	 * the screen. For example, in mode 1, a 1080x1920 screen (0.5625) and a 640x360 video (about
	 * 1.78) give a width of 1080 and a height of about 607.
	 */
	private void getVideoSize(int[] dimens, int mode) {
		int bestWidth = DeviceUtils.getScreenWidth(mContext);
		int bestHeight = DeviceUtils.getScreenHeight(mContext);
		float bestRatio = (float) bestWidth / bestHeight;
		float videoRatio = (float) this.mVideoItem.getWidth() / this.mVideoItem.getHeight();
		int videoWidth = this.mVideoItem.getWidth();
		int videoHeight = this.mVideoItem.getHeight();
		if (mode == 0 && videoWidth < bestWidth && videoHeight < bestHeight) {
			dimens[0] = (int) (videoHeight * videoRatio);
			dimens[1] = videoHeight;
		} else if (mode == 3) {
			dimens[0] = bestRatio > videoRatio ? bestWidth : (int) (bestHeight * videoRatio);
			dimens[1] = bestRatio < videoRatio ? bestHeight : (int) (bestWidth / videoRatio);
		} else if (mode == 4) {
			dimens[0] = this.mVideoItem.getWidth();
			dimens[1] = this.mVideoItem.getHeight();
		} else {
			boolean full = mode == 2;
			dimens[0] = full || bestRatio < videoRatio ? bestWidth : (int) (bestHeight * videoRatio);
			dimens[1] = full || bestRatio > videoRatio ? bestHeight : (int) (bestWidth / videoRatio);
		}
	}
	
	private void setVideoSize(){
		
		int[] size = new int[2];
		// Mode 1 fits the whole video inside the screen without cropping.
		getVideoSize(size, 1);
		
		// Relies on layout params already set when this view was inflated; the computed size
		// replaces them.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = size[0];
		params.height = size[1];
		requestLayout();
	}
	
	public void onActivityPause(){
		
		mVideoView.pause();
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mVideoView = (VideoView)findViewById(R.id.video_view);
		mImageView = (RecyclingImageView)findViewById(R.id.video_image_view);
	}

	/**
	 * Returning true marks every info event as handled, including ones this switch ignores.
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:// buffering start
			if (mVideoView.isPlaying())
				mVideoView.pause();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			// The cover stays visible until the first buffering-end event, so it hides any blank
			// frame during loading.
			mImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Sizing runs first because it reads the new item. The cover loads only when the picture list
	 * is non-empty. With a null or empty URL, no player is set up and only the cover remains.
	 */
	public void setVideoItem(TwGridListDefaultItemPOJO videoItem){
		mVideoItem = videoItem;
		setVideoSize();
		
		if(mVideoItem.getMpic() != null && mVideoItem.getMpic().size() > 0){
			
			mImageView.setImageUrl(mVideoItem.getMpic().get(0));
		}
		
		if(mVideoItem.getUrl() != null && !mVideoItem.getUrl().isEmpty()){
			
			mVideoView.setVideoURI(Uri.parse(this.mVideoItem.getUrl()));
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setMediaController(new MediaSimpleController(mContext,null));
			mVideoView.requestFocus();
			mVideoView.setOnBufferingUpdateListener(HeadView.this);
			mVideoView.setOnInfoListener(HeadView.this);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Resets playback speed to normal each time the stream is prepared.
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
		}
	}
	
	private final int HANDLE_UPDATE_PROGRESS = 0x8000;
	private final int HANDLE_STOP_UPDATE_PROGRESS = 0x8001;
	
	/**
	 * Handles only the stop message, which drops any pending update-progress messages.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_STOP_UPDATE_PROGRESS:
				mHandler.removeMessages(HANDLE_UPDATE_PROGRESS);
				break;
			default:
				break;
			}
		}
	};
}
