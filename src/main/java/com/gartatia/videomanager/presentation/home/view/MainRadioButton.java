/*
 * A radio button that shows the drawable from its topImage attribute above its text, sized to a
 * square of topDrawableSize pixels.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.gartatia.videomanager.R;

/**
 * 底部导航按钮
 */

public class MainRadioButton extends RadioButton {
    private int topDrawableSize;
    private Drawable topImage;


    public MainRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MainRadioButton);
        // Falls back to 50 pixels when the attribute is missing.
        topDrawableSize=typedArray.getDimensionPixelSize(R.styleable.MainRadioButton_topDrawableSize, 50);
        topImage=typedArray.getDrawable(R.styleable.MainRadioButton_topImage);
        // Values are read before recycle, because the TypedArray must not be used after it.
        typedArray.recycle();

        if(topImage!=null){
            // The bounds are set first, and the override below keeps them instead of resetting
            // them to the drawable's intrinsic size.
            topImage.setBounds(0,0,topDrawableSize,topDrawableSize);
            setCompoundDrawablesWithIntrinsicBounds(null, topImage, null, null);
        }else{
            System.out.println("null");
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawables(left, top, right, bottom);
    }
}
