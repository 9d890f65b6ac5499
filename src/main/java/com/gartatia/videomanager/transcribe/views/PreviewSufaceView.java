/*
 * A square RelativeLayout that previews a recorded video with a theme or filter through a child
 * ThemeSufaceView, then exports the final video. The caller sets the media object, which loads a
 * default "Empty" theme after 500 ms, and can set a mask, music and theme before calling
 * startEncoding with the stickers. One Handler on the view's thread sequences all work. Either the
 * surface view encodes alone, or an ffmpeg command built from the stickers, mask images and music
 * runs on an io thread, or both run in turn when a filter is set. Progress goes to the
 * OnEncodeListener, partly polled from native code and partly from fixed 200 ms increments capped
 * at 98.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.play.utils.IsUtils;
import com.gartatia.videomanager.play.utils.ThemeHelper;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;
import com.gartatia.videomanager.transcribe.data.Sticker;
import com.gartatia.videomanager.transcribe.data.StickerOutputEntity;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.model.MediaThemeObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class PreviewSufaceView extends RelativeLayout implements View.OnClickListener, UtilityAdapter.OnNativeListener,
		ThemeSufaceView.OnCompleteListener {

	/**
	 * Message codes for mHandler. The handler also has literal cases 0 to 3, which arrive as
	 * native codes through ndkNotify; restart also posts 2.
	 */
	private final int HANDLER_ENCODING_START = 0x6000;
	private final int HANDLER_ENCODING_PROGRESS = 0x6001;
	private final int HANDLER_ENCODING_END = 0x6002;
	private final int HANDLER_SET_DEFAULT_THEME = 0x6003;
	private final int HANDLER_ENCODING_START_WITH_MV = 0x6004;
	private final int HANDLER_UPDATE_PROGRESS_STICKER_ONLY = 0x6005;
	private final int HANDLER_ENCODING_STICKER_AFTER_FILTER = 0x6006;
	private final int HANDLER_UPDATE_FILTER_PROGRESS = 0x6007;
	private final int HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS = 0x6008;
	private POThemeSingle mCurrentTheme;
	private ThemeSufaceView mThemeSufaceView;
	private View mWaitView;
	private Handler mHandler;
	/**
	 * Set by onPause only when it stopped a playing preview, so that onResume reloads it.
	 */
	private boolean mNeedResume = false;
	/**
	 * Set once on detach; from then on native messages are dropped and a pending reload or
	 * completion does nothing.
	 */
	private boolean isFinishing = false;
	private String mOutputTempPath;
	private MediaObject mMediaObject;
	private String mAuthorBitmapPath;
	private String mOutputPath;
	/**
	 * Set by releaseVideo and cleared by restart; a delayed reload (case 2) checks it so a reload
	 * posted before a release does not restart playback.
	 */
	private boolean mStopPlayer = false;
	private MaskPOJO mask = null;
	/**
	 * Accumulated by the timer-driven progress cases, adding singleProgress per 200 ms tick;
	 * startEncoding resets it to 0 and derives singleProgress from the video duration.
	 */
	private float currentProgress;
	private float singleProgress;
	private Context mContext;
	/**
	 * Assigned only in startEncoding's sticker branch and read by startVideoEncoding and
	 * getCmdLine.
	 */
	private List<Sticker> allSticker;
	private long startTime;
	private MediaRecorderBase.OnEncodeListener mEncoderListener = null;

	public PreviewSufaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHandler();
	}


	private String getCmdLine(List<StickerOutputEntity> list) {
		// Input 0 is the temp recording when no filter is set, otherwise the output video path
		// given to the surface view in setMediaObject. Sticker inputs follow, then mask images,
		// then music.
		StringBuilder cmdLine=new StringBuilder();
		//添加滤镜
		cmdLine.append("ffmpeg -d stdout -loglevel verbose -i ").append(StringUtils.isEmpty(mThemeSufaceView.mFilterPath)?
				mMediaObject.getOutputTempVideoPath():mMediaObject.getOutputVideoPath());
		for(int i=0;i<list.size();i++){
				StickerOutputEntity entity=list.get(i);
				// Ids start at 1 because input 0 is the video; getCmdLine later uses these ids as
				// ffmpeg input indexes in "[id:v]", so they must be set before the filter strings
				// are built.
				entity.setId(i+1);
				//判断gif
				if(entity.isGif){
					// -ignore_loop 0 makes the GIF input repeat indefinitely. The output's -shortest
					// keeps the output from running as long as that endless stream.
					cmdLine.append(" -ignore_loop 0 -i ").append(list.get(i).imgPath);
				}else{
					cmdLine.append(" -i ").append(list.get(i).imgPath);
				}
		}
		if(mask!=null){
			// Mask images come after the stickers, so their input indexes run from list.size()+1.
			// With two stickers and a two-image mask, the inputs are 0 video, 1 and 2 stickers,
			// and 3 and 4 mask.
			for(int i=0;i<mask.getImgs(mContext).size();i++){
				cmdLine.append(" -i ").append(mask.getImgs(mContext).get(i));
			}
		}
		cmdLine.append(" -filter_complex \"");
		//添加贴纸
		//缩放 旋转
		for(StickerOutputEntity stick:list){
			// Each sticker is scaled by one factor on both axes and labeled with its getImg()
			// name; the rotate step reads and rewrites that same label.
			cmdLine.append(String.format("[%d:v]scale=in_w*%f:in_h*%f[%s];", stick.getId(), stick.scale, stick.scale, stick.getImg()));
		}
		for(StickerOutputEntity stick:list){
			// Degrees are converted to radians, corners are left transparent, and the frame is
			// sized to the values from getOutSize.
			cmdLine.append(String.format("[%s]rotate=%d*PI/180:fillcolor"
					        + "=none:out_w=%d:out_h=%d[%s];", stick.getImg(),stick.getRotate(),stick.outWidth, stick.outHeight, stick.getImg()));
		}
		//添加贴纸位置
		for(int i=0;i<list.size();i++) {
			StickerOutputEntity entity = list.get(i);
			// The first overlay reads the raw video and later ones read [bkg], so each sticker is
			// drawn over the previous result and shown only between its own start and end times.
			if(i==0){
				cmdLine.append(String.format("[0:v][%s]overlay=%d:%d:enable=" +
						"'between(t, %f, %f)'[bkg];", entity.getImg(), entity.overLay_X, entity.overLay_Y,entity.getStartTime(),entity.getEndTime()));
			}else{
				cmdLine.append(String.format("[bkg][%s]overlay=%d:%d:enable=" +
						"'between(t, %f, %f)'[bkg];", entity.getImg(), entity.overLay_X, entity.overLay_Y,entity.getStartTime(),entity.getEndTime()));
			}
		}
		//添加水印
		//设置水印在贴纸之上
		if(mask==null||mask.imgNum==0){
			// 无水印且有贴纸   去shu后缀[bkg];
			if(allSticker.size()!=0) {
				// With no mask the last overlay must not name an output, so the trailing "[bkg];"
				// is cut. The span runs from the last "[bkg]" to the last "]" plus 2 and also
				// removes the ";". For example, "...2.0)'[bkg];" becomes "...2.0)'".
				cmdLine.replace(cmdLine.lastIndexOf("[bkg]"),cmdLine.lastIndexOf("]")+2,"");
			}
		}
		String mask_prefix = "";
		// The mask chain starts from the raw video when there are no stickers, otherwise from the
		// sticker chain's [bkg].
		if(allSticker.size()==0) {
			mask_prefix = "0:v";
		}else{
			mask_prefix = "bkg";
		}
		// A mask with no images counts as no mask, as above.
		if(mask!=null&&mask.imgNum!=0) {
			switch (mask.imgNum) {
				case 1:
					cmdLine.append(String.format("[" + mask_prefix + "][%d:v]overlay=0:0", (list.size() + 1)));
					break;
				case 2:
					// Two images alternate every quarter second: floor(mod(t*4,2)) is 0 for t in
					// [0,0.25) and 1 for [0.25,0.5), so each image shows in turn.
					cmdLine.append(String.format("[" + mask_prefix + "][%d:v]overlay=0:0:enable='eq(floor(mod(t*4,2)),0)'[bkg];", (list.size() + 1))).
							append("[bkg][").append(list.size() + 2)
							.append("" +
									":v]overlay=0:0:enable='eq(floor(mod(t*4,2)),1)'");
					break;
				case 3:
					// Three images cycle every third of a second: floor(mod(t*3,3)) gives 0, 1, 2
					// for t in [0,1/3), [1/3,2/3) and [2/3,1).
					cmdLine.append(String.format("[" + mask_prefix + "][%d:v]overlay=0:0:enable='eq(floor(mod(t*3,3)),0)'[bkg];", (list.size() + 1))).
							append("[bkg][").append(list.size() + 2)
							.append("" +
									":v]overlay=0:0:enable='eq(floor(mod(t*3,3)),1)'[bkg];")
							.append("[bkg][").append(list.size() + 3)
							.append("" +
									":v]overlay=0:0:enable='eq(floor(mod(t*3,3)),2)'");
					break;
				// Only 1 to 3 mask images are supported. Any other count reaching here throws.
				default:
					throw new IndexOutOfBoundsException("The number of pictures can not be more than three!");
			}
		}
		cmdLine.append("\"");
		//添加本地音乐
		if(!StringUtils.isEmpty(mThemeSufaceView.mMusicPath)){
			// Music is given after the filter graph, so its input index is the next one after the
			// mask images.
			cmdLine.append(" -i ").append(mThemeSufaceView.mMusicPath);
		}
		cmdLine.append(" -vcodec libx264 -profile:v baseline -b:v 800k -g 30 -ar 44100 -ac 1 -b:a 64k -f mp4 -shortest ").append(mMediaObject.updateOutputPath());
		Log.v("encoder","cmdLine ============ \n"+cmdLine.toString());
		return cmdLine.toString();
	}

	/**
	 * Copies a sticker's scale, position, output size, rotation, time range and image into an
	 * entity for getCmdLine, and links the entity back to the sticker. The two-int array is
	 * reused, first for the x,y overlay offsets and then for the width and height.
	 */
	private StickerOutputEntity getStickerOutput(Sticker sticker) {
		StickerOutputEntity entity=new StickerOutputEntity();
		//缩放比例
		entity.scale=sticker.getScaleValueByWindow();
		//贴纸位置
		int[] p=new int[2];
		sticker.getSaveLocation(p);
		entity.overLay_X=p[0];
		entity.overLay_Y=p[1];
		//获取贴纸拉伸后输出的宽和高
		sticker.getOutSize(p);
		entity.outWidth=p[0];
		entity.outHeight=p[1];
		//旋转的角度
		entity.rotate=sticker.getRotate();
		//贴纸支持的时间段
		entity.setStartTime(sticker.chooseStartTime);
		entity.setAllTime(sticker.chooseTime);
		//设置贴纸的图片
		entity.imgPath=sticker.getStickerPojo().imagePath;
		if(sticker.getStickerPojo().isGif()){
			entity.isGif=true;
		}else{
			entity.isGif=false;
		}
		sticker.setOutputPOJO(entity);
		return entity;
	}

	private void hideLoading() {
		if (mWaitView != null) {
			mWaitView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the author end-card image and applies the cached "Empty" theme. setMV ignores the
	 * theme unless the media object is set and this image path is non-empty, so this must run
	 * after setMediaObject, which is why it is posted from there.
	 */
	private void initAuthInfo() {
		File basePath = ThemeUtil.getCacheDir(mContext);
		mAuthorBitmapPath = ThemeHelper
				.updateVideoAuthorLogo(mContext, basePath, mContext.getString(R.string.record_camera_author,
						mContext.getString(R.string.app_name) + " By ExampleStudio"), false);
		POThemeSingle defaultTheme = ThemeHelper.loadThemeJson(basePath, new File(basePath, "Empty"));
		setMV(defaultTheme);
	}
	/**
	 * 编码过程中信息更新
	 **/
	private void initHandler() {
		// Handler() binds to the looper of the thread constructing the view, so every case below
		// runs there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SET_DEFAULT_THEME: {
					initAuthInfo();
				}
					break;
				case 0: {
					showLoading();
				}
					break;
				case 1: {
					hideLoading();
				}
					break;
				case 2: {
					// A reload posted before the view was released or detached must not restart
					// playback.
					if (isFinishing || mStopPlayer) {
						return;
					}
					showLoading();
					mThemeSufaceView.release();
					mThemeSufaceView.initFilter();
				}
					break;
				case 3:
					Toast.makeText(
							mContext,
							R.string.record_preview_theme_load_faild,
							Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_ENCODING_START_WITH_MV: {
					mThemeSufaceView.startEncoding();
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeStart();
					}
				}
					break;
				case HANDLER_ENCODING_START: {
					startVideoEncoding();
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeStart();
					}
				}
					break;
				case HANDLER_ENCODING_PROGRESS: {
					// Native progress runs from 0 to 100 and is polled every 200 ms; reaching 100
					// ends the encode.
					int process = UtilityAdapter.FilterParserInfo(UtilityAdapter.FILTERINFO_PROGRESS);
					if (process < 100) {
						sendEmptyMessageDelayed(HANDLER_ENCODING_PROGRESS, 200);
					} else {
						sendEmptyMessage(HANDLER_ENCODING_END);
					}
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeProgress(process);
					}
				}
					break;
				// Maps the filter pass to 0–60%: native 50 reports 30, native 99 gives 59 and
				// keeps polling, and native 100 gives 60 and starts the sticker pass.
				case HANDLER_UPDATE_FILTER_PROGRESS: {
					//从0到60.0%
					int ffmpegProcess = (int) (0.6f * UtilityAdapter.FilterParserInfo(UtilityAdapter.FILTERINFO_PROGRESS));
					//滤镜进度
					if (ffmpegProcess < 60) {
						sendEmptyMessageDelayed(HANDLER_UPDATE_FILTER_PROGRESS, 200);
					} else {
						//从60.0%到98%
						sendEmptyMessage(HANDLER_ENCODING_STICKER_AFTER_FILTER);
					}
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeProgress(ffmpegProcess);
					}
				}
					break;
				// Clearing the music path keeps the sticker pass command from adding a music
				// input.
				case HANDLER_ENCODING_STICKER_AFTER_FILTER: {
					//视频100%合成
					mThemeSufaceView.mMusicPath=null;
					//ffmpeg合成  添加了贴纸  滤镜  没有音乐逻辑暂未添加
					startVideoEncoding();
					//进度从60%到98%
					sendEmptyMessageDelayed(HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS, 200);
				}
					break;
				case HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS: {
					// Capped at 38 so the reported value, offset by 60, never exceeds 98. The loop
					// reposts itself until startVideoEncoding's result handler removes it.
					currentProgress += singleProgress;
					currentProgress = currentProgress > 38.0f ? 38.0f : currentProgress;
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeProgress(((int) currentProgress) + 60);
					}
					sendEmptyMessageDelayed(HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS, 200);
				}
					break;
				case HANDLER_ENCODING_END: {
					//release时间大概就等ffmpeg结束时间
					mThemeSufaceView.release();
					mEncoderListener.onEncodeComplete();
				}
					break;
					//ffmpeg进度
				case HANDLER_UPDATE_PROGRESS_STICKER_ONLY: {
					// Capped at 98, so 100 is never reported by the timer. For a 10 s video, time
					// is 15 and each tick adds 20/15≈1.33, reaching 98 after 74 ticks, about 14.8
					// s.
					currentProgress += singleProgress;
					currentProgress = currentProgress >= 98.0f ? 98.0f : currentProgress;
					if (mEncoderListener != null) {
						mEncoderListener.onEncodeProgress((int) currentProgress);
					}
					sendEmptyMessageDelayed(HANDLER_UPDATE_PROGRESS_STICKER_ONLY, 200);
				}
					break;
				default:
					super.handleMessage(msg);
				}
			}

		};
	}
	/**
	 * 释放视频
	 **/
	private synchronized void releaseVideo() {
		mStopPlayer = true;
		mThemeSufaceView.pauseClearDelayed();
		mThemeSufaceView.release();
	}

	private synchronized void restart() {
		mStopPlayer = false;
		// Removing any pending reload first makes repeated calls collapse into one reload 200 ms
		// after the last call.
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessageDelayed(2, 200);
	}

	private void setMV(POThemeSingle mPOThemeSingle) {
		// A theme whose name matches the current one is skipped, so reapplying it does not reload
		// the preview.
		if (mPOThemeSingle == null || mMediaObject == null || StringUtils.isEmpty(mAuthorBitmapPath)) {
			return;
		}
		if (mCurrentTheme != null && IsUtils.equals(mCurrentTheme.themeName, mPOThemeSingle.themeName)) {
			return;
		}
		mCurrentTheme = mPOThemeSingle;
		if (mMediaObject.mThemeObject == null) {
			mMediaObject.mThemeObject = new MediaThemeObject();
		}
		// A theme may be both MV and filter; the MV branch resets the surface view and gives it
		// the theme folder, end image, input and music, while the filter branch only sets the
		// filter path.
		if (mCurrentTheme.isMV()) {
			mMediaObject.mThemeObject.mMVThemeName = mPOThemeSingle.themeName;
			mMediaObject.mThemeObject.mMusicThemeName = mPOThemeSingle.musicName;
			mThemeSufaceView.reset();
			mThemeSufaceView.setMVPath(mCurrentTheme.themeFolder);
			mThemeSufaceView.setTheme(mCurrentTheme);
			mThemeSufaceView.setVideoEndPath(mAuthorBitmapPath);
			mThemeSufaceView.setInputPath(mOutputTempPath);
			mThemeSufaceView.setMusicPath(mCurrentTheme.musicPath);
		}
		if (mCurrentTheme.isFilter()) {
			mMediaObject.mThemeObject.mFilterThemeName = mPOThemeSingle.themeName;
			mThemeSufaceView.setFilterPath(mCurrentTheme.getFilterPath());
		}
		restart();
	}

	private void showLoading() {
		if (mWaitView != null) {
			mWaitView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 生成贴纸和水印合成的ffmpeg命令并执行
	 **/
	private void startVideoEncoding() {
		startTime=System.currentTimeMillis();
		// With nothing to overlay, ffmpeg is skipped: the timer loops are stopped and the encode
		// ends at once.
		if((allSticker==null||allSticker.size()==0)&&mask==null) {
			//直接ffmpeg结束
			mHandler.removeMessages(HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS);
			mHandler.removeMessages(HANDLER_UPDATE_PROGRESS_STICKER_ONLY);
			mHandler.sendEmptyMessage(HANDLER_ENCODING_END);
		}else{
			// Stickers become entities on an io thread, toList waits for all of them so a single
			// command is built, FFmpegRun executes it, and its result is delivered on the main
			// thread.
			Observable.from(allSticker).subscribeOn(rx.schedulers.Schedulers.io())
					.map(new Func1<Sticker, StickerOutputEntity>() {
						@Override
						public StickerOutputEntity call(Sticker s) {
							return getStickerOutput(s);
						}
					}).toList().map(new Func1<List<StickerOutputEntity>, String>() {
						@Override
						public String call(List<StickerOutputEntity> list) {
							return getCmdLine(list);
						}
					}).map(new Func1<String, Integer>() {
						@Override
						public Integer call(String cmdLine) {
							return UtilityAdapter.FFmpegRun("",cmdLine);
						}
					}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
				@Override
				public void call(Integer result) {
					Log.v("encoder","result = "+result + " time ="+(System.currentTimeMillis()-startTime));
					// Both timer-driven progress loops reschedule themselves forever, so they must
					// be stopped here whatever the result. Only a result of 0 is treated as
					// success; a failure is reported to the listener, which takes its dialog away.
					mHandler.removeMessages(HANDLER_UPDATE_PROGRESS_STICKER_ONLY);
					mHandler.removeMessages(HANDLER_UPDATE_STICKER_AFTER_FILTER_PROGRESS);
					if(result==0){
						mHandler.sendEmptyMessage(HANDLER_ENCODING_END);
					}else{
						Toast.makeText(mContext,"合成视频出错",Toast.LENGTH_SHORT).show();
						if (mEncoderListener != null) {
							mEncoderListener.onEncodeError();
						}
					}
				}
			});
		}
	}

	public String getSetting() {
		return mThemeSufaceView.getSetting();
	}

	@Override
	public void ndkNotify(int code, int what) {
		// Native notification codes are forwarded as handler messages until the view is detached;
		// the code argument is ignored.
		if (!isFinishing) {
			mHandler.sendEmptyMessage(what);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onComplete() {
		// When preview playback completes, the surface view is released, unless the view is
		// detaching.
		if (!isFinishing) {
			mThemeSufaceView.release();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isFinishing = true;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Forces a square with the screen width as its side; this needs layout params from the
		// parent.
		lp.width = DeviceUtils.getScreenWidth(mContext);
		lp.height = DeviceUtils.getScreenWidth(mContext);
		mThemeSufaceView = (ThemeSufaceView) findViewById(R.id.theme_surface_view);
		mWaitView = findViewById(R.id.loading);
		mThemeSufaceView.setOnCompleteListener(this);
	}

	public void onPause() {
		// 解注册NDK回调
		UtilityAdapter.registerNativeListener(null);
		if (mThemeSufaceView != null && mThemeSufaceView.isPlaying()) {
			mNeedResume = true;
			releaseVideo();
		}
	}

	public void onResume() {
		// 注册NDK回调
		UtilityAdapter.registerNativeListener(this);
		// Reloads only if onPause stopped playback and a theme has been applied; the flag is
		// cleared in either case.
		if (mThemeSufaceView != null && mNeedResume && mCurrentTheme != null) {
			restart();
		}
		mNeedResume = false;
	}

	public void pauseVideo() {
		mThemeSufaceView.pause();
	}

	public void setEncodeListener(MediaRecorderBase.OnEncodeListener mListener) {
		mEncoderListener = mListener;
	}

	public void setMask(MaskPOJO mask) {
		this.mask = mask;
	}

	public void setMediaObject(MediaObject mediaObject) {
		// Needs onFinishInflate to have run, since it configures the child surface view. The
		// default theme is posted 500 ms later.
		mMediaObject = mediaObject;
		mOutputTempPath = mMediaObject.getOutputTempVideoPath();
		mOutputPath = mMediaObject.getOutputVideoPath();
		mThemeSufaceView.setOutputPath(mOutputPath);
		mThemeSufaceView.setMediaObject(mediaObject);
		File themeBaseFile = ThemeUtil.getCacheDir(mContext);
		if (FileUtils.checkFile(themeBaseFile)) {
			File filterCommonFile = new File(themeBaseFile, "Common");
			mThemeSufaceView.setFilterCommonPath(filterCommonFile.getAbsolutePath());
		}
		mHandler.sendEmptyMessageDelayed(HANDLER_SET_DEFAULT_THEME, 500);
	}

	public void setMusicPath(String musicPath) {
		mThemeSufaceView.setMusicPath(musicPath);
	}

	public void setTheme(POThemeSingle themePOJO) {
		setMV(themePOJO);
	}
	/**
	 * 开始合成视频
	 **/
	public void startEncoding(List<Sticker> allSticker,boolean isJump) {
		//统计点数据处理
		if(allSticker!=null&&allSticker.size()>0){
			// One analytics event is sent per sticker, carrying its category.
			for(Sticker sticker:allSticker) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("category",sticker.getStickerPojo().category);
				MobclickAgent.onEvent(mContext,"do_sticker_use_category_100",map);
			}
		}
		// The preview is stopped before encoding starts so the surface view can be reused for the
		// encode.
		releaseVideo();
		if (mMediaObject != null && mMediaObject.mThemeObject != null) {
			// 当滤镜切换到mv...或者mv切换到滤镜时，重新设置声音大小；当然，如果都没有改变，也重设下
			mMediaObject.mThemeObject.mThemeMute = true;
			mMediaObject.mThemeObject.mOrgiMute = true;
		}
		// A jump, or having no stickers and no mask, lets the surface view encode alone with
		// native progress; otherwise the sticker path runs.
		if(isJump||((allSticker==null||allSticker.size()==0)&&mask==null) ) {
			//直接发布按钮点到编译
			mHandler.sendEmptyMessage(HANDLER_ENCODING_START_WITH_MV);
			//每200ms触发一次
			mHandler.sendEmptyMessageDelayed(HANDLER_ENCODING_PROGRESS,200);
		}else{
			this.allSticker=allSticker;
			//总进度为100%
			currentProgress=0f;
			//以下计算是为了更平稳的给用户进度触觉，本质思想为:重新加载进度值  如果有滤镜
			float time=(mMediaObject.getDuration()/1000f)*1.5f;
			//滤镜动画编码进度
			if(!StringUtils.isEmpty(mThemeSufaceView.mFilterPath)) {
				// time is 1.5 × the duration in seconds. With a filter each tick adds 8/time, so a
				// 10 s video adds 0.53 per tick and hits the cap of 38 after about 72 ticks, about
				// 14.3 s.
				singleProgress = 8.0f / time;
				//重新滤镜编码并且合成
				mHandler.sendEmptyMessage(HANDLER_ENCODING_START_WITH_MV);
				//每200ms更新一次
				mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_FILTER_PROGRESS,200);
			}else{
				//直接合成，耗时贴纸视频的支持情况
				singleProgress = 20.0f / time;
				//ffmpeg开始执行
				mHandler.sendEmptyMessage(HANDLER_ENCODING_START);
				//每200ms更新一次
				mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_PROGRESS_STICKER_ONLY,200);
			}
		}
	}

	public void startVideo() {
		mThemeSufaceView.start();
	}
}
