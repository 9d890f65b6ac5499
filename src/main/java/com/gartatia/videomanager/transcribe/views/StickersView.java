/*
 * Touch-driven canvas holding an ordered list of stickers, drawn first to last so later ones sit
 * on top. A touch-down either hits a control point of the selected sticker, where the left-top
 * point deletes it, or picks the topmost sticker under the finger. Moves go to the selected
 * sticker. mSelectedPosition indexes mStickers and is -1 when nothing is selected, and detaching
 * unloads each sticker's music.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartatia.videomanager.transcribe.data.CommonSticker;
import com.gartatia.videomanager.transcribe.data.Sticker;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.yixia.camera.util.DeviceUtils;

import java.util.ArrayList;

public class StickersView extends View {

    private Context mContext;
    private ArrayList<Sticker> mStickers;
    private int mSelectedPosition = -1;
    private CommonSticker mCommonSticker;
    private int mWindowWidth;
    private OnStickerListener mListener = null;
    /**
     * Public switch; when false, touches are consumed without any effect.
     */
    public boolean isCanTouch = true;

    public StickersView(Context context) {
        this(context, null);
    }


    public StickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mStickers = new ArrayList<Sticker>();
        // Screen width bounds both the x and the y of accepted touches in onTouchEvent.
        mWindowWidth = DeviceUtils.getScreenWidth(context);
        mCommonSticker = CommonSticker.getInstance(context);
        setFocusable(true);
        setClickable(true);
    }

    // Returns the control point hit on the selected sticker (-1 for none); 0 deletes the sticker
    private int isOnCP(int x, int y) {
        if (mSelectedPosition < 0)
            return mCommonSticker.CTR_NONE;
        else {
            int cp = mStickers.get(mSelectedPosition).isOnCP(x, y);
            if (cp == mCommonSticker.CTR_LEFT_TOP) {
                // Released here because, once removed, the sticker is out of reach of the unload
                // loop in onDetachedFromWindow.
                mStickers.get(mSelectedPosition).unloadMusic();
                mStickers.remove(mSelectedPosition);
                mSelectedPosition = -1;
            }
            return cp;
        }
    }


    private boolean isOnPic(int x, int y) {
        setAllNotSelected();
        // Scans from the end so that, where stickers overlap, the one drawn last and on top wins.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            Sticker sticker = mStickers.get(i);
            if (sticker != null && sticker.isOnPic(x, y)) {
                mSelectedPosition = i;
                sticker.isSelected = true;
                if (mListener != null) {
                    mListener.onStickerSelected();
                }
                return true;
            }
        }
        mSelectedPosition = -1;
        return false;
    }

    /**
     * 添加表情
     */
    public void addSticker(StickerEntity item) {
        setAllNotSelected();
        Sticker sticker = new Sticker(mContext, item);
        mStickers.add(sticker);
        // mSelectedPosition points at the new sticker, so the next touch-down first checks its
        // control points.
        mSelectedPosition = mStickers.size() - 1;
    }

    public ArrayList<Sticker> getStickers() {
        // Returns the list itself, so callers see and can change the stickers held here.
        return mStickers;
    }

    public boolean isHasSticker() {
        return mStickers != null && mStickers.size() > 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        for (Sticker s : mStickers) {
            s.unloadMusic();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        // Requests another draw from inside onDraw, so the stickers keep being redrawn for as long
        // as the view is drawn.
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCanTouch) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touches outside a square whose sides equal the screen width, measured from the
            // top-left, are ignored but still consumed by the return below.
            if (x > 0 && y > 0 && x < mWindowWidth && y < mWindowWidth) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A hit on a control point of the selected sticker takes priority over selecting a sticker
                        if (mSelectedPosition < 0
                                || isOnCP(x, y) == mCommonSticker.CTR_NONE) {
                            isOnPic(x, y);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mSelectedPosition >= 0) {
                            mStickers.get(mSelectedPosition).dealMove(event);
                        }
                        break;
                }
            }
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Clears only the flags; mSelectedPosition is left unchanged.
     */
    public void setAllNotSelected() {
        if (mStickers != null) {
            for (Sticker sticker : mStickers) {
                sticker.isSelected = false;
            }
        }
    }

    public void setOnStickerListener(OnStickerListener listener) {
        mListener = listener;
    }

    public interface OnStickerListener {

        public void onStickerSelected();
    }

}
