/*
 * Video detail screen that shows one item passed in the intent and reports the view to the server.
 * onActivityCreate checks Vitamio, reads the "video" parcelable and hands it to VideoScrollView.
 * onResume posts a delayed init message; its handler runs nextInit once and schedules the play
 * report 5.5 seconds later. reportPlay builds the detail URL with the video id, device id and,
 * when logged in, the token and user id, and fetches it through ApiClient, only logging the
 * outcome. finish cancels any pending report, and login results are forwarded to the scroll view.
 */
package com.gartatia.videomanager.play.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.play.entity.SimpleResultEntity;
import com.gartatia.videomanager.play.widgets.VideoScrollView;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.transcribe.activities.MediaBaseActivity;
import com.gartatia.videomanager.util.DeviceIds;
import com.gartatia.videomanager.util.StatsReporter;
import com.jalmelio.mxauth.AuthManager;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import rx.Observer;

/**
 * 视频播放页
 */
public class MediaPlayActivity extends MediaBaseActivity
        implements View.OnClickListener {

    private final int HANDLE_INIT_VIEW = 0x8000;
    private final int HANDLE_ALC = 0x8004;


    private TwGridListDefaultItemPOJO mVideoItem;
    private VideoScrollView mVideoScrollView;


    /**
     * Guards the HANDLE_INIT_VIEW branch so that nextInit and the report scheduling happen once
     * per activity instance, even though onResume posts the message on every resume.
     */
    private boolean isAlreadyInit = false;

    /**
     * 未登录时触发的操作，点赞
     */
    public static final int LOGIN_ACTION_PRISE = 0x8002;

    /**
     * 未登录时触发的操作，收藏
     */
    public static final int LOGIN_ACTION_COLLECT = 0x8003;

    /**
     * 未登录时触发的操作，分享
     */
    public static final int LOGIN_ACTION_SHARE = 0x8004;

    /**
     * 请求登录的requestCode
     */
    public static final int REQUEST_LOGIN = 0x8001;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity, the
     * main thread; handleMessage therefore runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_INIT_VIEW:
                    if (!isAlreadyInit) {
                        mVideoScrollView.nextInit();
                        // The report fires 5500 ms after init. finish removes it, so leaving
                        // earlier sends nothing, and isFinishing is checked again when it fires.
                        mHandler.sendEmptyMessageDelayed(HANDLE_ALC, (5500));
                        isAlreadyInit = true;
                    }
                    break;
                case HANDLE_ALC:
                    if (!isFinishing())
                        reportPlay();
                    break;
            }
        }
    };

    private void reportPlay() {
        // Clears any other queued report message, so one report call leaves no second report
        // pending.
        mHandler.removeMessages(HANDLE_ALC);
        StringBuilder url = new StringBuilder();
        // Every parameter is joined with '&', so VIDEO_DETAIL_URL is expected to carry its query
        // string already.
        url.append(AppConfig.VIDEO_DETAIL_URL).append("&videoId=").append(mVideoItem.resid);
        // The token and user id are sent only for a logged-in user; the device id is appended in
        // every case.
        if (AuthManager.isLoggedIn(mContext)) {
            url.append("&token=").append(AuthManager.getToken()).append("&userId=").append(AuthManager.getUserAuthInfo(mContext).user.id);
        }
        url.append("&imei=").append(DeviceIds.getDeviceId(mContext));
        Log.i("yxl--", "alc:    ===>>>   " + mVideoItem.resid);
        // The response is only logged in each callback; nothing on screen depends on it.
        ApiClient.getRawData(url.toString(), SimpleResultEntity.class).subscribe(new Observer<SimpleResultEntity>() {
            @Override
            public void onCompleted() {
                Log.v("ygl", "上报");
            }

            @Override
            public void onError(Throwable throwable) {
                Log.v("ygl", "上报+" + throwable.toString());
            }

            @Override
            public void onNext(SimpleResultEntity simpleResultEntity) {
                Log.v("ygl", "上报+" + simpleResultEntity);
            }
        });
    }

    private void initTool(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.media_title_text)).setText("视频详情");
        toolbar.findViewById(R.id.media_title_back).setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Cancelling the pending report here covers every exit path, including the back button in
        // onClick and the missing-item case in onActivityCreate.
        mHandler.removeMessages(HANDLE_ALC);
        super.finish();
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // If Vitamio has not been initialised, the process exits instead of showing the player.
        if (!Vitamio.isInitialized(getApplicationContext())) {
            System.exit(0);
        } else {
            setContentView(R.layout.tw_activity_media_play);
            mVideoItem = getIntent().getParcelableExtra("video");
            // Without a video item, the activity closes before any view is bound.
            if (mVideoItem == null)
                finish();
            else {
                initTool((Toolbar) findViewById(R.id.media_title_toolbar));
                mVideoScrollView = (VideoScrollView) findViewById(R.id.video_scroll_view);
                mVideoScrollView.setVideoItem(mVideoItem);
                StatsReporter.reportPlayerTime(this);
                MobclickAgent.onEvent(mContext, "do_xiangqingopen_100");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and of those only REQUEST_LOGIN is passed on to the
        // scroll view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    mVideoScrollView.onLoginResult(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_title_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoScrollView.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Init runs 100 ms after resume rather than inline; later resumes post it again, but
        // isAlreadyInit makes them do nothing.
        mHandler.sendEmptyMessageDelayed(HANDLE_INIT_VIEW, 100);
        mVideoScrollView.onActivityResume();
    }

}
