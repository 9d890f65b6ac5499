/*
 * GridView whose onMeasure replaces the height spec with AT_MOST and a very large size, so the
 * grid measures tall enough for every row. Integer.MAX_VALUE >> 2 is used because the top two bits
 * of a MeasureSpec hold the mode.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TwHZGridView extends GridView{
    public TwHZGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwHZGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
