/*
 * Image view on the shared recycling image loader; its one added method shows a drawable with the
 * loader's ROUND show type instead of drawing it as is.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;

public class CircleAuthorView extends RecyclingImageView {

	public CircleAuthorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 图片转换成圆形图片
	 */
	public void setCircleDrawable(Drawable drawable)
	{
		applyShowType(drawable, CacheConfig.ShowType.ROUND);
	}
}
