/*
 * Draws a square progress ring. It has a red full circle, a green arc that sweeps clockwise from
 * the top in proportion to the progress, and a centred red percentage label. The size and paints
 * are only set in onMeasure, so drawing depends on a measure pass having run.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/** 绘制一个圆形进度条，并渲染为进度
 */
public class CircleLoadingView extends View{

    private int mWidth;
    private int mHeight;

    private final float STROKE_WIDTH = 10;

    private Paint mCirclePaint;
    private Paint mTextPaint;

    /**
     * 进度Arc包容的RectF
     */
    private RectF mOval = new RectF();

    private float mSweepAngle;
    private float radius;        //半径
    private int mProgress;
    private float mTextWidth;

    private Point centerPoint;

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height copies the width, so the view is always square. The paints are rebuilt on
        // every measure.
        mWidth = getSize(widthMeasureSpec);
        mHeight = mWidth;
        centerPoint = new Point(mWidth/2,mHeight/2);
        radius = (float) mWidth/2;
        initPaint();
        setMeasuredDimension(mWidth,mHeight);
    }

    /**
     * With EXACTLY the given size is used, and with AT_MOST it is capped at 100. With UNSPECIFIED
     * it is 100.
     */
    private int getSize(int measureSpec){
        int default_size = 100;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        int result = default_size;
        if(mode == View.MeasureSpec.EXACTLY){
            result = size;
        } else if (mode == View.MeasureSpec.AT_MOST){
            result = size <= default_size ? size : default_size;
        }
        return  result;
    }

    private void initPaint(){
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(STROKE_WIDTH);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mOval.set(0,0,mWidth,mWidth);

        mTextPaint = new Paint();
        mTextPaint.setStrokeWidth(0);
        mTextPaint.setColor(Color.RED);
        mTextPaint.setTextSize(14);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        // The label is centred on the width of "00%", a two-digit label. Wider text such as 100%
        // is not re-centred.
        mTextWidth  = mTextPaint.measureText("00%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCirclePaint.setColor(Color.RED);
        canvas.drawCircle(centerPoint.x,centerPoint.y,radius,mCirclePaint);
        mCirclePaint.setColor(Color.GREEN);
        canvas.drawArc(mOval,-90,mSweepAngle,false,mCirclePaint);
        // %02d pads single digits, so 5 shows as 05%. The +7 offset moves the baseline down so the
        // 14 px text sits about on the centre line.
        canvas.drawText(String.format("%02d%%", mProgress),centerPoint.x - mTextWidth/2,centerPoint.y + 7,mTextPaint);
        super.onDraw(canvas);
    }

    public void setProgress(int progress){
        this.mProgress = progress;
        // Integer arithmetic, so 37 gives 13320/100 = 133 degrees. Values above 100 sweep past a
        // full turn.
        mSweepAngle = ((mProgress * 360)/100);
        invalidate();
    }

}
