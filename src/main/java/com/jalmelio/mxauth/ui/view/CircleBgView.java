/*
 * Draws three concentric 1px stroked circles centered in the view, with colors and radii taken
 * from resources. onMeasure stores the measured size in fields, and onDraw reads them to find the
 * center, so a draw depends on a measure pass having run first.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalmelio.mxauth.R;

public class CircleBgView extends View {

	/**
	 * One stroke-only, anti-aliased paint is reused for all three circles, and only its color
	 * changes between them.
	 */
	private Paint paint;
	private int viewWidth;
	private int viewHeight;


	public CircleBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("TAG", "CircleBgView()");
		setupPaint();
		invalidate();


	}

	private void setupPaint() {
		Log.i("TAG", "setupPaint()");
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		Log.i("TAG", "onDraw()");
		super.onDraw(canvas);

		// The division is done in integers before widening, so the center rounds down to a whole
		// pixel: a width of 301 gives x = 150.
		float x = viewWidth / 2;
		float y = viewHeight / 2 ;
		paint.setColor(getContext().getResources().getColor(
				R.color.mxauth_login_circle_small));

		canvas.drawCircle(x, y, getContext().getResources().getDimension(
				R.dimen.mxauth_login_circle_radius_small), paint);

		paint.setColor(getContext().getResources().getColor(
				R.color.mxauth_login_circle_middle));
		canvas.drawCircle(x, y,
				getContext().getResources().getDimension(
						R.dimen.mxauth_login_circle_radius_middle), paint);

		paint.setColor(getContext().getResources().getColor(
				R.color.mxauth_login_circle_large));
		canvas.drawCircle(
				x,y,
				getContext().getResources().getDimension(
						R.dimen.mxauth_login_circle_radius_large), paint);

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i("TAG", "onMeasure()");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec size is taken whatever its mode, so wrap_content gets the whole size the parent
		// offers rather than the extent of the circles.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

}
