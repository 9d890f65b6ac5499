/*
 * Stacks a sticker canvas, a frame preview image and a playback time view, and keeps the time view
 * in step with playback. setTimeInfo needs the child views found in onFinishInflate; it stores the
 * clip length and starts a 200 ms poll of playback progress on the main thread. That poll writes
 * currentProgress, which canAddSticker later reads. Stickers added here go to StickersView, whose
 * list is handed to the time view, and detaching from the window ends the poll.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.Sticker;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShowStickerView extends RelativeLayout {
    private Context mContext;

    private StickersView mStickersView;
    private FrameImageView mFrameImage;
    private VideoTimeView mVideoTimeView;

    private int mMaxTime;

    private Subscription mSubscription;
    /**
     * When false, the poll leaves currentProgress and the time view at their last values.
     */
    private boolean isShouldRefresh = true;
    private int currentProgress;

    public ShowStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStickersView = (StickersView) findViewById(R.id.preview_stickers);
        mVideoTimeView = (VideoTimeView) findViewById(R.id.video_time_view);
        mFrameImage = (FrameImageView) findViewById(R.id.preview_sticker);
    }

    public void setTimeInfo(int maxTime, String fileRootPath){
        mMaxTime = maxTime;
        mVideoTimeView.setFileRootPath(fileRootPath);
        mVideoTimeView.setMaxTime(maxTime);
        // The null check in startTime stops repeated calls from starting a second poll; after a
        // detach the field is null again, so a later call restarts it.
        startTime();
    }


    // Polls the playback position every 200 ms and shows it in the time view
    private void startTime(){
        if (null == mSubscription){
            mSubscription = Observable.interval(200L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if(isShouldRefresh) {
                                currentProgress = UtilityAdapter.FilterParserInfo(UtilityAdapter.FILTERINFO_PROGRESS);
                                mVideoTimeView.setCurrentTime(currentProgress);
                            }
                        }
                    });
        }

    }

    public boolean canAddSticker(){
        // Uses the last polled progress, and the product and division are integer arithmetic, so
        // the fraction is truncated before it becomes a float. Example: mMaxTime 10000 gives 90,
        // progress 45 gives 4500/90 = 50, percent then becomes 50 and newTime 5000, which meets
        // the 500 threshold.
        int seconds = mMaxTime / 1000 + 80;
        float percent = currentProgress*100/seconds;
        percent = 100 - percent;
        float newTime = ((float)mMaxTime)*percent/100;
        return newTime>=500;
    }

    @Override
    protected void onDetachedFromWindow() {
        if(null != mSubscription) {
            mSubscription.unsubscribe();
            // Cleared so startTime can subscribe again if the view is attached and set up anew.
            mSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnStickerListener(StickersView.OnStickerListener listener){
        mStickersView.setOnStickerListener(listener);
    }

    public void hideTimeView() {
        mVideoTimeView.setVisibility(GONE);
        // Hiding the time view also clears every sticker's selected flag.
        mStickersView.setAllNotSelected();
    }

    public void showTimeView() {
        mVideoTimeView.setVisibility(VISIBLE);
    }

    public List<Sticker> getAllSticker(){
        return mStickersView.getStickers();
    }

    public void addSticker(StickerEntity entity){
        mStickersView.addSticker(entity);
        // getStickers returns StickersView's own list, not a copy, so the time view also sees
        // later changes to it.
        mVideoTimeView.setStickers(mStickersView.getStickers());
    }

    public void setIsShouldRefresh(boolean isShouldRefresh) {
        this.isShouldRefresh = isShouldRefresh;
    }

    public void setFrameImagePath(ArrayList<String> frameImageList){
        mFrameImage.setImagePath(frameImageList, 200);
    }

}
