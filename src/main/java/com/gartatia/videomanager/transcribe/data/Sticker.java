/*
 * Represents one sticker laid over a square preview whose side is the screen width. It keeps a
 * matrix and the mapped positions of the bitmap's four corners and centre, draws the still bitmap
 * or animated GIF through that matrix, and lets touches move, rotate and scale it. Each gesture
 * builds a candidate matrix in setMatrix and commits it only while the transformed outline still
 * touches an inset square. A separate timeline mode trims, by dragging its start or end handle,
 * the pixel range in which the sticker shows, and converts that range to time through allTime.
 * isShouldDraw toggles visibility and sound for a playback position, and the output getters scale
 * geometry from screen width to 480.
 */
package com.gartatia.videomanager.transcribe.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.gartatia.videomanager.transcribe.utils.SoundPoolUtil;
import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.util.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class Sticker {

    /**
     * Set to 480 divided by the screen width in each public constructor, so multiplying screen
     * coordinates by it maps the screen width onto 480; a 1080-pixel screen gives about 0.444. It
     * is static, so every sticker shares the value set by the last one built.
     */
    private static float SAVE_LOCATION_SCALE;

    private Context mContext;

    private CommonSticker mCommonSticker;

    public Matrix mReferenceMatrix;

    /**
     * Square inset 100 pixels from each side of a screen-width square; a transform is accepted
     * only if the sticker outline touches it.
     */
    public Rect mReferenceRect;

    /**
     * Bitmap-space points as x,y pairs: top-left, top-right, bottom-right and bottom-left corners
     * at offsets 0 to 7, then the centre at 8 and 9. The control index from isOnCP is the pair
     * number.
     */
    public float srcPs[];

    /**
     * The same five points mapped through mMatrix; drawing, hit tests and output geometry read it,
     * and only a committed setMatrix changes it.
     */
    public float dstPs[];

    private int mWindowWidth;

    private StickerEntity mSticker;

    private int mBitmapWidth;

    private int mBitmapHeight;

    /**
     * Control point under the finger, set by isOnCP and read by getCurrentOper and scale.
     */
    private int mCurrentCTR;

    /**
     * Held softly so the system can reclaim the bitmap; draw decodes it again from imagePath when
     * that happens.
     */
    public SoftReference<Bitmap> mSoftBitmap;

    /**
     * Committed transform from bitmap space to screen space.
     */
    public Matrix mMatrix;

    private float deltaX = 0;

    private float deltaY = 0;

    private float scaleValue = 1;

    private Point symmetricPoint = new Point();// 中心对称的点

    private Point centerPoint = new Point();// 旋转缩放中心

    private Point rightBottomPoint = new Point();// 右下角的点

    private float preDegree;

    /**
     * Angle at the previous rotation step, in computeDegree's convention; rotate applies only the
     * change from it.
     */
    private float lastDegree;

    private Point prePivot;

    private Point lastPivot;

    /**
     * Last touch position, set by isOnPic on touch-down and after each dealMove, so translate
     * moves by the finger's step.
     */
    private Point lastPoint;

    public static final int OPER_TRANSLATE = 0;

    public static final int OPER_SCALE = 1;

    public static final int OPER_ROTATE = 2;

    public static final int OPER_SELECTED = 3;

    public static final int OPER_INIT = 4;

    public static final int OPER_DEFAULT = -1;

    public boolean isSelected = true;

    public int chooseTime = 0;// gif片段时长

    /**
     * chooseStartTimeLength and chooseTimeLength are timeline pixels. chooseStartTime and
     * chooseTime come from them in units of allTime.
     */
    public int chooseTimeLength = 0;// gif片段在时间轴上的长度

    /**
     * Start of the shown range in allTime units; -1 until setChooseTime is called.
     */
    public int chooseStartTime = -1;

    public int chooseStartTimeLength = -1;

    /**
     * Total duration that the full timeline width of mWindowWidth pixels stands for.
     */
    private int allTime = 0;

    public boolean isShouldDrawSticker = true;

    // <......................用于动态图的声音........................>//
    /**
     * 音频资源id
     */
    private int soundId = -1;

    /**
     * 当前音频流id
     */
    private int streamId = -1;

    /**
     * Uptime of the first animated draw; frame time is counted from it.
     */
    private long mMovieStart = 0;

    /**
     * Visibility at the previous isShouldDraw call, so sound starts or stops only on a change.
     */
    private boolean lastShouldDraw = false;

    private Movie mMovie;

    public StickerOutputEntity outputPOJO;

    /**
     * The chained constructor runs first, so mContext, mWindowWidth and the bitmap size are
     * already set when this body uses them.
     */
    public Sticker(Context context, StickerEntity theme) {
        this(context, theme, true);
        mSticker = theme;
        if (mSticker.isGif()) {
            if (mSticker.isMP3) {
                soundId = SoundPoolUtil.getInstance().addMusic(theme.musicPath);
                Log.v("Sticker", "have music and music path \n" + theme.musicPath);
            }
            // 添加动态图

            try {
                // The buffer is sized to the whole file and marked at that size so
                // Movie.decodeStream can reset and reread the stream from its start.
                int size = (int) new File(theme.imagePath).length();
                InputStream is = new BufferedInputStream(
                        new FileInputStream(new File(theme.imagePath)), size);
                is.mark(size);
                mMovie = Movie.decodeStream(is);
            } catch (Exception ex) {
                // On any failure mMovie stays null and draw falls back to the still bitmap.
                Log.e("Sticker", ex.toString());
            }
        }
        SAVE_LOCATION_SCALE = 480f / DeviceUtils.getScreenWidth(mContext);
        if (!mSticker.isGif()) {
            // Pivots start at the square's centre and lastPoint at the bitmap's top-left corner
            // after the centring done by OPER_INIT.
            prePivot = new Point(mWindowWidth / 2, mWindowWidth / 2);
            lastPivot = new Point(mWindowWidth / 2, mWindowWidth / 2);
            lastPoint = new Point((mWindowWidth - mBitmapWidth) / 2, (mWindowWidth - mBitmapHeight) / 2);
        } else {
            prePivot = new Point(mWindowWidth / 2, mWindowWidth / 2);
            lastPivot = new Point(mWindowWidth / 2, mWindowWidth / 2);
            lastPoint = new Point((mWindowWidth - mBitmapWidth) / 2, (mWindowWidth - mBitmapHeight) / 2);
        }
    }

    private Sticker(Context context, StickerEntity theme, boolean isDir) {
        mContext = context;
        mCommonSticker = CommonSticker.getInstance(context);
        mCurrentCTR = mCommonSticker.CTR_NONE;

        // A failed decode leaves mSoftBitmap null, and draw then never paints a still image.
        Bitmap bitmap = BitmapFactory.decodeFile(theme.imagePath);
        if (bitmap != null) {
            mSoftBitmap = new SoftReference<Bitmap>(bitmap);
        }

        // Geometry uses the entity's declared size, not the decoded bitmap's size.
        mBitmapHeight = theme.height;
        mBitmapWidth = theme.width;

        Log.i("Sticker", String.format("bitmap info: width=%d,height=%d", mBitmapWidth, mBitmapHeight));

        mWindowWidth = DeviceUtils.getScreenWidth(context);
        mReferenceRect = new Rect(100, 100, mWindowWidth - 100,
                mWindowWidth - 100);

        srcPs = new float[]{0, 0, mBitmapWidth, 0, mBitmapWidth, mBitmapHeight, 0, mBitmapHeight,
                mBitmapWidth / 2, mBitmapHeight / 2};
        dstPs = srcPs.clone();

        mMatrix = new Matrix();

        // Starting angle is the direction of the bottom-right corner from the centre, so the first
        // rotation from that corner begins with a small change; a 200x100 bitmap gives 180 - 63.4
        // = 116.6.
        lastDegree = computeDegree(new Point(mBitmapWidth, mBitmapHeight), new Point(
                mBitmapWidth / 2, mBitmapHeight / 2));
        // Centres the bitmap; like every step this commits only if the outline meets
        // mReferenceRect.
        setMatrix(OPER_INIT);

    }

    /**
     * Timeline touch entry; when the sticker is not selected it returns false and handles nothing.
     */
    public boolean touchEvent(MotionEvent event) {
        if (!isSelected)
            return false;
        dealTouch(event);
        return true;
    }

    private float lastX = -1;

    /**
     * The left handle is the first 40 timeline pixels of the range.
     */
    private boolean isOnLeftPost(float currentX) {
        int temp = this.chooseStartTimeLength;
        if (temp <= currentX && (temp + 40) > currentX) {
            return true;
        }
        return false;
    }

    /**
     * Accepts or rejects a whole step rather than clamping: a left move that would pass 0, or a
     * right move leaving under 80 pixels, returns 0. With start 20, a step of -30 returns 0.
     */
    private int canLeftMove(float deltX) {
        int deltValue = Math.round(deltX);
        if (deltValue < 0) {
            if (deltValue + this.chooseStartTimeLength < 0) {
                return 0;
            }
        } else if (deltValue > 0) {
            if (chooseTimeLength - deltValue < 80) {
                return 0;
            }
        }
        return deltValue;
    }

    /**
     * The right handle is the last 40 pixels of the range.
     */
    private boolean isOnRightPost(float currentX) {
        int temp = chooseStartTimeLength + (chooseTimeLength - 40);
        if (temp <= currentX && (temp + 40) > currentX) {
            return true;
        }
        return false;
    }

    /**
     * A right move past the window width, or a left move leaving under 80 pixels, returns 0.
     */
    private int canRightMove(float deltX) {
        int deltValue = Math.round(deltX);
        if (deltValue > 0) {
            if ((this.chooseStartTimeLength + chooseTimeLength + deltValue) > mWindowWidth) {
                return 0;
            }
        } else if (deltValue < 0) {
            if (chooseTimeLength + deltValue < 80) {
                return 0;
            }
        }
        return deltValue;
    }

    /**
     * The start moves and the length shrinks by the same amount, so the end of the range stays
     * fixed.
     */
    private void dealFinalLeft(int delt) {
        if (delt != 0) {
            chooseStartTimeLength = chooseStartTimeLength + delt;
            chooseTimeLength = chooseTimeLength - delt;
            dealFinal();
        }
    }

    private void dealFinalRight(int delt) {
        if (delt != 0) {
            chooseTimeLength = chooseTimeLength + delt;
            dealFinal();
        }
    }

    /**
     * Converts pixels to time by their share of the window width; allTime 10000, width 1080, start
     * 270 and length 540 give 2500 and 5000.
     */
    private void dealFinal() {
        chooseStartTime = (int) (allTime * ((float) chooseStartTimeLength / mWindowWidth));
        chooseTime = (int) (allTime * ((float) chooseTimeLength / mWindowWidth));
    }

    /**
     * lastX of -1 means no earlier sample, so the first event only records the position. Handles
     * are hit-tested at the new x, and lastX advances even when no handle is hit.
     */
    private void dealMoveTouch(MotionEvent event) {
        float currentX = event.getX();
        if (lastX == -1) {
            lastX = currentX;
        } else {
            if (isOnLeftPost(currentX)) {
                float deltX = currentX - lastX;
                int canMove = canLeftMove(deltX);
                dealFinalLeft(canMove);
            } else if (isOnRightPost(currentX)) {
                float deltX = currentX - lastX;
                int canMove = canRightMove(deltX);
                dealFinalRight(canMove);
            }
            lastX = currentX;
        }
    }

    /**
     * GIFs can't be trimmed, so down and move only show a toast. Up and cancel reset lastX so the
     * next gesture starts fresh.
     */
    private void dealTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mSticker.isGif()) {
                    showToast();
                } else {
                    dealMoveTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = -1;
                break;
        }

    }

    /**
     * Shows the toast only when at least 5 seconds have passed since the stored time, and stores
     * the current time on every call, so a stream of move events keeps it quiet. With nothing
     * stored, the default is now, so no toast appears.
     */
    private void showToast() {
        long temp = PrefUtils.getPrefLong(mContext,
                "sticker_toast", System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();
        if ((currentTime - temp) >= 5 * 1000) {
            Toast.makeText(mContext,
                    "动态图不支持时间选择哦！",
                    Toast.LENGTH_SHORT).show();
        }
        PrefUtils.putPrefLong(mContext, "sticker_toast", currentTime);
    }

    /**
     * Needs isOnCP and isOnPic to have run on touch-down so mCurrentCTR and lastPoint are current.
     * lastPoint is updated even when setMatrix rejected the step, so rejected movement is dropped,
     * not accumulated.
     */
    public void dealMove(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (getCurrentOper()) {
            case OPER_TRANSLATE:
                translate(x, y);
                break;
            case OPER_ROTATE:
                // Rotation runs first so scale reads corner positions that are already rotated.
                rotate(event);
                scale(event);
                break;
        }
        lastPoint.x = x;
        lastPoint.y = y;
    }

    // 旋转
    private void rotate(MotionEvent event) {
        // With two pointers the angle is measured between the fingers; with one, from the sticker
        // centre to the finger.
        if (event.getPointerCount() == 2) {
            preDegree = computeDegree(
                    new Point((int) event.getX(0), (int) event.getY(0)),
                    new Point((int) event.getX(1), (int) event.getY(1)));
        } else {
            preDegree = computeDegree(new Point((int) event.getX(), (int) event.getY()),
                    new Point((int) dstPs[8], (int) dstPs[9]));
        }
        setMatrix(OPER_ROTATE);
        lastDegree = preDegree;
    }

    // 缩放
    private void scale(MotionEvent event) {
        // Needs a control index of at least 2 so index - 4 stays in range; for the bottom-right
        // corner, at array offset 4, the pivot is the opposite top-left corner at offsets 0 and 1.
        int index = mCurrentCTR * 2;
        float controlX = dstPs[index];
        float controlY = dstPs[index + 1];
        float pointX = event.getX();
        float pointY = event.getY();
        float pivotX = dstPs[index - 4];
        float pivotY = dstPs[index - 3];
        float srcDst = getDistanceOfTwoPoints(controlX, controlY, pivotX, pivotY);
        float curDst = getDistanceOfTwoPoints(pointX, pointY, pivotX, pivotY);
        // Scale is the finger's distance from the pivot over the control's distance; a control 200
        // away and a finger 300 away give 1.5. setMatrix applies it about the centre at dstPs[8],
        // dstPs[9].
        scaleValue = curDst / srcDst;
        symmetricPoint.x = (int) pivotX;
        symmetricPoint.y = (int) pivotY;
        centerPoint.x = (int) (controlX + symmetricPoint.x) / 2;
        centerPoint.y = (int) (controlY + symmetricPoint.y) / 2;
        rightBottomPoint.x = (int) dstPs[8];
        rightBottomPoint.y = (int) dstPs[9];
        // 已缩得很小时不再继续缩小
        if (!(getScaleValue() < 0.3f && scaleValue < 1.0f)) {
            setMatrix(OPER_SCALE);
        }
    }

    private float getDistanceOfTwoPoints(float pX, float pY, float sX, float sY) {
        return (float) Math.sqrt((pX - sX) * (pX - sX) + (pY - sY) * (pY - sY));
    }

    /**
     * Each operation is tried on a copy of mMatrix and mapped into mReferencePs; mMatrix and dstPs
     * change only if the outline still meets mReferenceRect, so a rejected step leaves the sticker
     * as it was.
     */
    private void setMatrix(int oper) {
        mReferenceMatrix = new Matrix(mMatrix);
        switch (oper) {
            case OPER_TRANSLATE:
                mReferenceMatrix.postTranslate(deltaX, deltaY);
                break;
            case OPER_ROTATE:
                // 以中心点 (dstPs[8], dstPs[9]) 为轴
                mReferenceMatrix.postRotate(preDegree - lastDegree, dstPs[8],
                        dstPs[9]);
                break;
            case OPER_SCALE:
                mReferenceMatrix.postScale(scaleValue, scaleValue, dstPs[8],
                        dstPs[9]);
                break;
            case OPER_INIT:
                // Uses integer division; a 1080 window and a 200x100 bitmap translate by 440 and
                // 490.
                mReferenceMatrix.postTranslate((mWindowWidth - mBitmapWidth) / 2,
                        (mWindowWidth - mBitmapHeight) / 2);
                break;
        }
        mReferencePs = dstPs.clone();
        mReferenceMatrix.mapPoints(mReferencePs, srcPs);
        if (isIntersect()) {
            mMatrix = new Matrix(mReferenceMatrix);
            dstPs = mReferencePs.clone();
        }
    }

    public float[] mReferencePs;

    /**
     * Tests the top, right, bottom and left edges in that order and stops at the first hit.
     */
    private boolean isIntersect() {
        long time = System.currentTimeMillis();
        boolean result = intersect(mReferencePs[0], mReferencePs[1],
                mReferencePs[2], mReferencePs[3])
                || intersect(mReferencePs[2], mReferencePs[3],
                mReferencePs[4], mReferencePs[5])
                || intersect(mReferencePs[4], mReferencePs[5],
                mReferencePs[6], mReferencePs[7])
                || intersect(mReferencePs[6], mReferencePs[7],
                mReferencePs[0], mReferencePs[1]);
        Log.v("Sticker", String.format("result = %b, and use time = %d", result,
                (System.currentTimeMillis() - time)));
        return result;
    }

    private boolean intersect(float startX, float startY, float endX,
                              float endY) {
        Log.v("Sticker",
                String.format(
                        "startX = %f, startY = %f, endX= %f, endY = %f",
                        startX, startY, endX, endY));
        return isLineIntersectRect(new Point((int) startX, (int) startY),
                new Point((int) endX, (int) endY), mReferenceRect);
    }

    /**
     * Returns the direction from p2 to p1 in degrees, clockwise from straight up in screen
     * coordinates, from -180 to 180. p1 10 right of p2 gives 90, and 10 right and 10 down gives
     * 180 - 45 = 135. Coincident points make asin return NaN, so the result is 0.
     */
    private float computeDegree(Point p1, Point p2) {
        float tran_x = p1.x - p2.x;
        float tran_y = p1.y - p2.y;
        float degree = 0.0f;
        float angle = (float) (Math.asin(tran_x
                / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
        if (!Float.isNaN(angle)) {
            if (tran_x >= 0 && tran_y <= 0) {
                degree = angle;
            } else if (tran_x <= 0 && tran_y <= 0) {
                degree = angle;
            } else if (tran_x <= 0 && tran_y >= 0) {
                degree = -180 - angle;
            } else if (tran_x >= 0 && tran_y >= 0) {
                degree = 180 - angle;
            }
        }
        return degree;
    }

    // 移动
    private void translate(int x, int y) {
        // Both deltas are measured from lastPoint.
        deltaX = x - lastPoint.x;
        deltaY = y - lastPoint.y;
        prePivot.x = (int) (prePivot.x + deltaX);
        prePivot.y = (int) (prePivot.y + deltaY);
        lastPivot.x = prePivot.x;
        lastPivot.y = prePivot.y;
        setMatrix(OPER_TRANSLATE);
    }

    // 按住右下角控制点(索引 2)时旋转缩放，否则平移
    private int getCurrentOper() {
        int ot = -1;
        if (mCurrentCTR == mCommonSticker.CTR_RIGHT_BOTTOM) {
            ot = OPER_ROTATE;
        } else {
            ot = OPER_TRANSLATE;
        }
        return ot;
    }

    /**
     * 判断触点落在哪个控制点上
     *
     * @param x 触点 x
     * @param y 触点 y
     * @return 控制点索引，未命中返回 -1
     */
    public int isOnCP(int x, int y) {
        // Uses a hit box the size of the control bitmap, centred on the touch. All five points,
        // the centre included, are checked in order, and the first one inside wins.
        Rect rect = new Rect(x - mCommonSticker.controlBmpWidth / 2, y - mCommonSticker.controlBmpHeight / 2,
                x + mCommonSticker.controlBmpWidth / 2, y + mCommonSticker.controlBmpHeight / 2);
        int i = 0;
        for (; i < dstPs.length; i += 2) {
            if (rect.contains((int) dstPs[i], (int) dstPs[i + 1])) {
                mCurrentCTR = i / 2;
                return mCurrentCTR;
            }
        }
        mCurrentCTR = mCommonSticker.CTR_NONE;
        return mCurrentCTR;
    }

    /**
     * 判断触点是否在贴纸图片上
     *
     * @param currentX 触点 x
     * @param currentY 触点 y
     * @return true or false
     */
    public boolean isOnPic(int currentX, int currentY) {
        // calculate inverse matrix
        Matrix tempMatrix = new Matrix();
        // Maps the touch back into bitmap space, where the bounds are exclusive, so points exactly
        // on an edge miss. A hit also sets lastPoint for the translation that follows.
        mMatrix.invert(tempMatrix);
        float[] dst = new float[2];
        tempMatrix.mapPoints(dst, new float[]{currentX, currentY});
        if (dst[0] > 0 && dst[0] < mBitmapWidth) {
            // inner width
            if (dst[1] > 0 && dst[1] < mBitmapHeight) {
                lastPoint.x = currentX;
                lastPoint.y = currentY;
                return true;
            }
        }

        return false;
    }

    /**
     * The delete icon is centred on the top-left corner and the control icon on the bottom-right,
     * the points isOnCP reports as 0 and 2.
     */
    private void drawFrame(Canvas canvas) {

        canvas.drawLine(dstPs[0], dstPs[1], dstPs[2], dstPs[3],
                mCommonSticker.paintFrame);
        canvas.drawLine(dstPs[2], dstPs[3], dstPs[4], dstPs[5],
                mCommonSticker.paintFrame);
        canvas.drawLine(dstPs[4], dstPs[5], dstPs[6], dstPs[7],
                mCommonSticker.paintFrame);
        canvas.drawLine(dstPs[0], dstPs[1], dstPs[6], dstPs[7],
                mCommonSticker.paintFrame);

        canvas.drawBitmap(mCommonSticker.deleteBmp, dstPs[0] - mCommonSticker.deleteBmpWidth / 2, dstPs[1]
                        - mCommonSticker.deleteBmpHeight / 2,
                mCommonSticker.paint);

        canvas.drawBitmap(mCommonSticker.controlBmp, dstPs[4] - mCommonSticker.controlBmpWidth / 2, dstPs[5]
                        - mCommonSticker.controlBmpHeight / 2,
                mCommonSticker.paint);
    }

    public void draw(Canvas canvas) {
        if (isShouldDrawSticker) {
            // A GIF whose movie could not be decoded (mMovie null) is drawn as a still bitmap.
            if (mSticker.isGif() && mMovie != null) {
                // Frame time is the time elapsed since the first draw, modulo the duration, so the
                // animation loops. A duration of 0 is treated as 1000 ms so the modulo never
                // divides by zero.
                long now = SystemClock.uptimeMillis();
                if (mMovieStart == 0) {
                    mMovieStart = now;
                }
                int dur = mMovie.duration();
                if (dur == 0) {
                    dur = 1000;
                }
                int relTime = (int) ((now - mMovieStart) % dur);
                mMovie.setTime(relTime);
                canvas.save();
                canvas.concat(mMatrix);
                mMovie.draw(canvas, 0, 0);
                canvas.restore();
            } else {
                // Re-decodes only when a bitmap existed earlier and has been reclaimed.
                if (mSoftBitmap != null && mSoftBitmap.get() == null) {
                    mSoftBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeFile(mSticker.imagePath));
                }
                if (mSoftBitmap != null && mSoftBitmap.get() != null) {
                    canvas.drawBitmap(mSoftBitmap.get(), mMatrix, mCommonSticker.paint);
                }
            }
            if (isSelected)
                drawFrame(canvas);
            Rect rect = new Rect();
        }
    }

    public void getSaveLocation(int[] loc) {
        getSaveLocation(loc, true);
    }

    /**
     * Width and height of the scaled bounding box; corners spanning screen x 100 to 640 at scale
     * 0.444 give a start of 44, an end of 284 and a width of 240.
     */
    public void getOutSize(int[] size) {
        if (size.length < 2)
            throw new RuntimeException("the location is must greater or equal 2");
        int[] start = new int[2];
        int[] end = new int[2];
        getSaveLocation(start);
        getSaveLocation(end, false);
        size[0] = end[0] - start[0];
        size[1] = end[1] - start[1];
    }

    /**
     * Takes the minimum, or the maximum when isSmallEnd is false, over the four corners only,
     * skipping the centre, scaled by SAVE_LOCATION_SCALE. This gives the top-left or bottom-right
     * of the axis-aligned bounding box.
     */
    private void getSaveLocation(int[] loc, boolean isSmallEnd) {
        if (loc.length < 2)
            throw new RuntimeException("the location is must greater or equal 2");
        int i = 0;
        loc[0] = (int) ((dstPs[i]) * SAVE_LOCATION_SCALE);
        loc[1] = (int) ((dstPs[i + 1]) * SAVE_LOCATION_SCALE);
        for (i = 2; i < 8; i++) {
            if (i % 2 == 0) {
                if (isSmallEnd) {
                    loc[0] = (int) Math.min(loc[0], (dstPs[i]) * SAVE_LOCATION_SCALE);
                } else {
                    loc[0] = (int) Math.max(loc[0], (dstPs[i]) * SAVE_LOCATION_SCALE);
                }
            } else {
                if (isSmallEnd) {
                    loc[1] = (int) Math.min(loc[1], (dstPs[i]) * SAVE_LOCATION_SCALE);
                } else {
                    loc[1] = (int) Math.max(loc[1], (dstPs[i]) * SAVE_LOCATION_SCALE);
                }
            }
        }
    }

    /**
     * 判断线段是否与矩形相交
     *
     * @param startX 线段起点
     * @param endX   线段终点
     * @param rect   矩形
     * @return true or false
     */
    private boolean isLineIntersectRect(Point startX, Point endX, Rect rect) {
        // True if either endpoint lies in the rectangle or the segment crosses any of its four
        // sides; the first three terms together mean at least one endpoint is inside.
        return (rect.contains(startX.x, startX.y)
                && rect.contains(endX.x, endX.y))
                || (rect.contains(startX.x, startX.y) && !rect.contains(
                endX.x, endX.y))
                || (!rect.contains(startX.x, startX.y) && rect.contains(
                endX.x, endX.y))
                || isTwoLineIntersect(startX, endX,
                new Point(rect.left, rect.top), new Point(
                        rect.left, rect.bottom))
                || isTwoLineIntersect(startX, endX,
                new Point(rect.left, rect.bottom), new Point(
                        rect.right, rect.bottom))
                || isTwoLineIntersect(startX, endX,
                new Point(rect.right, rect.bottom), new Point(
                        rect.right, rect.top))
                || isTwoLineIntersect(startX, endX,
                new Point(rect.left, rect.top), new Point(
                        rect.right, rect.top));
    }

    /**
     * 判断两条线段是否相交（参数是线段的两个端点）
     *
     * @param seg1start For segment 1
     * @param seg1end   For segment 1
     * @param seg2start For segment 2
     * @param seg2end   For segment 2
     * @return true or false
     */
    private boolean isTwoLineIntersect(Point seg1start, Point seg1end,
                                       Point seg2start, Point seg2end) {
        // Two segments intersect when neither has both endpoints strictly on the same side of the
        // other's line; touching and collinear cases count as intersecting.
        return (pointAtLineLeftRight(seg2start, seg2end, seg1start)
                * pointAtLineLeftRight(seg2start, seg2end, seg1end) <= 0)
                && (pointAtLineLeftRight(seg1start, seg1end, seg2start)
                * pointAtLineLeftRight(seg1start, seg1end, seg2end) <= 0);
    }

    /**
     * 判断一点在一线段的哪一侧
     *
     * @param seg1start 线段起点
     * @param seg1end   线段终点
     * @param seg2start 待判断的点
     * @return 1、-1 表示两侧，0 表示共线
     */
    private int pointAtLineLeftRight(Point seg1start, Point seg1end,
                                     Point seg2start) {
        int startX = seg1start.x - seg2start.x;
        int startY = seg1start.y - seg2start.y;
        int endX = seg1end.x - seg2start.x;
        int endY = seg1end.y - seg2start.y;
        // Cross product of the vectors from the point to the two segment ends; its sign gives the
        // side.
        int ret = startX * endY - startY * endX;

        if (ret == 0) {
            return 0;
        } else {
            return ret > 0 ? 1 : -1;
        }
    }

    private void playSoundPool() {
        streamId = SoundPoolUtil.getInstance().playMusic(soundId);
    }

    private void stopSoundPool() {
        SoundPoolUtil.getInstance().stopMusic(streamId);
    }

    /**
     * Start and length are timeline pixels; the time values are in allTime units.
     */
    public void setChooseTime(int all, int time, int timeLength,
                              int startTime, int startTimeLength) {
        allTime = all;
        chooseTime = time;
        chooseTimeLength = timeLength;
        chooseStartTime = startTime;
        chooseStartTimeLength = startTimeLength;
    }

    /**
     * The range is half-open: the start pixel is inside, start + length is not.
     */
    public boolean isOnChoose(float currentX) {
        int low = chooseStartTimeLength;
        int high = chooseStartTimeLength + chooseTimeLength;
        if (low <= currentX && high > currentX) {
            return true;
        }
        return false;
    }

    public StickerEntity getStickerPojo() {
        return mSticker;
    }

    /**
     * Maps a playback percentage to a timeline pixel, so 50 on a 1080-pixel screen gives 540. The
     * sticker shows when that pixel lies from start to start + length inclusive, and sound plays
     * or stops only on a change when the entity has music.
     */
    public void isShouldDraw(int currentPercent) {
        int currentValue = (int) (DeviceUtils.getScreenWidth(mContext) * currentPercent / 100f);
        isShouldDrawSticker = currentValue >= chooseStartTimeLength
                && currentValue <= chooseStartTimeLength + chooseTimeLength;
        if (mSticker.isMP3 && (lastShouldDraw != isShouldDrawSticker)) {
            lastShouldDraw = isShouldDrawSticker;
            if (isShouldDrawSticker) {
                playSoundPool();
            } else {
                stopSoundPool();
            }
        }

    }

    /**
     * Releases sound only when both a sound id and a stream id exist.
     */
    public void unloadMusic() {
        if (soundId != -1 && streamId != -1) {
            SoundPoolUtil.getInstance().unLoadMusic(streamId, soundId);
        }
    }

    /**
     * Ratio of the current centre-to-top-left distance to the original one. A 200x100 bitmap
     * starts at 111.8, so a mapped distance of 223.6 gives 2.0; scale's shrink guard reads this
     * value.
     */
    public float getScaleValue() {
        float bitmapLen = (srcPs[8] - srcPs[0]) * (srcPs[8] - srcPs[0])
                + (srcPs[9] - srcPs[1]) * (srcPs[9] - srcPs[1]);
        float currentLen = (dstPs[8] - dstPs[0]) * (dstPs[8] - dstPs[0])
                + (dstPs[9] - dstPs[1]) * (dstPs[9] - dstPs[1]);
        return (float) Math.sqrt(currentLen / bitmapLen);
    }

    /**
     * Scale relative to the 480-wide output.
     */
    public float getScaleValueByWindow() {
        return getScaleValue() * SAVE_LOCATION_SCALE;
    }

    /**
     * Direction of the top edge, from its right corner to its left, in computeDegree's convention;
     * an unrotated sticker returns -90.
     */
    public float getRotate() {
        return computeDegree(new Point((int) dstPs[0], (int) dstPs[1]),
                new Point((int) dstPs[2], (int) dstPs[3]));
    }

    public void setOutputPOJO(StickerOutputEntity outputPOJO) {
        this.outputPOJO = outputPOJO;
    }
}
