/*
 * Draws a timeline strip. It holds a tinted block for each sticker's chosen time range, handles on
 * the selected sticker, and a thin white bar marking playback progress. setAllTime must come
 * before setCurrentTime and setStickers, because both scale by the total time, and positionControl
 * and onDraw do nothing while it is 0. Touches go to the stickers in list order, and the first one
 * that handles the event stops the loop and triggers a redraw.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.Sticker;
import com.yixia.camera.util.DeviceUtils;

import java.util.ArrayList;

/**
 * 选区时间的View，每一个sticker渲染一次
 *
 */
public class ChooseTimeView extends View {

    private int screenWidth;

    /**
     * Progress as a percentage from 0 to 100. setStickers reads it to place a newly added range at
     * the bar's position.
     */
    private int lastProgress = 0;

    /**
     * The bar's x position in pixels, taken from lastProgress across the full screen width.
     */
    private int marginLeft = 0;

    private int allTime = 0;

    private ArrayList<Sticker> stickers;

    private Paint linePaint;

    private Paint choosePaint;

    public static final int LINE_WIDTH = 5;

    public static final int POST_SIZE = 40;

    private Paint postPaintLeft;
    private Paint postPaintRight;

    private final int LINE_HEIGHT;

    private Context mContext;

    public ChooseTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LINE_HEIGHT = DisplayUtils.dpToPx(context, 50);
        init();
    }

    private void init() {
        choosePaint = new Paint();
        choosePaint.setColor(mContext.getResources().getColor(R.color.half_green));
        choosePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(mContext.getResources().getColor(R.color.white));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);

        postPaintLeft = new Paint();
        postPaintLeft.setColor(mContext.getResources().getColor(R.color.green));
        postPaintLeft.setStyle(Paint.Style.FILL);

        postPaintRight = new Paint();
        postPaintRight.setColor(Color.RED);
        postPaintRight.setStyle(Paint.Style.FILL);

        screenWidth = DeviceUtils.getScreenWidth(mContext);
    }

    /**
     * Maps a percentage to pixels. With a 1080 px screen, 25 gives 270. It also lets each sticker
     * update its draw state for the new progress.
     */
    private void positionControl(int progress) {
        if(allTime == 0 ) return;
        this.lastProgress = progress;
        marginLeft = (int) (screenWidth * ((float)progress/100));

        if(stickers!=null){
            for(Sticker s : stickers){
                s.isShouldDraw(this.lastProgress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(allTime <= 0) return;
        if(stickers!=null){
            for(Sticker s : stickers){
                // A range runs from chooseStartTimeLength for chooseTimeLength pixels. For the
                // selected sticker, a green handle POST_SIZE wide sits at its left end and a red
                // one at its right end.
                canvas.drawRect(s.chooseStartTimeLength, 0, s.chooseStartTimeLength + s.chooseTimeLength, LINE_HEIGHT, choosePaint);
                if(s.isSelected){
                    canvas.drawRect(s.chooseStartTimeLength,0,s.chooseStartTimeLength + POST_SIZE,LINE_HEIGHT,postPaintLeft);
                    canvas.drawRect(s.chooseStartTimeLength + s.chooseTimeLength - POST_SIZE,0,s.chooseStartTimeLength + s.chooseTimeLength,LINE_HEIGHT,postPaintRight);
                }
            }
        }
        // Drawn last so the progress bar stays on top of the ranges.
        canvas.drawRect(marginLeft, 0, marginLeft + LINE_WIDTH, LINE_HEIGHT, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(stickers==null || stickers.size() <= 0) return true;
        for(Sticker sticker : stickers){
            if(sticker.touchEvent(event)){
                invalidate();
                break;
            }
        }
        // Always consumes the event, even with no stickers, so the view keeps getting the rest of
        // the gesture.
        return true;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public void setCurrentTime(int time){
        int delayRenderTime = 80;
        // For example, allTime 20000 gives a divisor of 20000/1000 + 80 = 100, so a time of 50
        // maps to 50. Results above 100 are clamped.
        int current = time * 100 / (this.allTime / 1000 + delayRenderTime);
        positionControl(current <= 100 ? current :100 );
        invalidate();
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        // Only the last element is set up, so the list must not be empty. Earlier stickers keep
        // the ranges they already have.
        Sticker sticker = stickers.get(stickers.size() - 1);
        //当前进度处
        int chooseStartTime = (int)(this.allTime * ((float)lastProgress/100));
        // With allTime 20000 and lastProgress 25, the start is 5000 and the length is min(1000,
        // 15000) = 1000. On a 1080 px screen the width is then 1080 × 1000 / 20000 = 54 px.
        int chooseTimeLength = this.allTime - chooseStartTime > 1000 ? 1000 : this.allTime - chooseStartTime;
        //选区在屏幕上的宽度
        int marWidth = (int) (screenWidth * ((float)chooseTimeLength / this.allTime));
        sticker.setChooseTime(this.allTime, chooseTimeLength ,marWidth, chooseStartTime, marginLeft);
        invalidate();
    }
}
