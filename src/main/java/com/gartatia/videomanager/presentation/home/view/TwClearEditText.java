/*
 * EditText with a clear icon in its right compound drawable slot that empties the text when
 * tapped. The icon is the right drawable given in XML or a fallback resource, and it is shown only
 * while the field has focus and holds text. Focus changes and text changes both call
 * setClearIconVisible, and onTouchEvent clears the text when an up event lands inside the icon's
 * area.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.gartatia.videomanager.R;

public class TwClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    /**
     * Copied in onFocusChange so that onTextChanged knows whether to show the icon.
     */
    private boolean hasFocus;

    public TwClearEditText(Context context) {
        this(context, null);
    }

    public TwClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TwClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable; the order is left, top, right,
        // bottom.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.abc_ab_share_pack_mtrl_alpha);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set here to its
        // intrinsic size. The icon then starts hidden even if it was given in XML.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if(hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is present only while the icon is visible, so taps do nothing
            // while it is hidden.
            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int clearIconHeight = getCompoundDrawables()[2].getBounds().height();
                // The icon is assumed to be centred vertically. Example: a height of 100 and an
                // icon of 40 give a margin of 30, so y must lie between 31 and 69. x must lie
                // between the right padding and the total right padding, which is the icon's
                // column.
                int clearIconMarginTop = (getHeight() - clearIconHeight) / 2;
                boolean isInnerWidth = (x > (getWidth() -getTotalPaddingRight())) && (x < (getWidth() - getPaddingRight()));
                boolean isInnerHeight = (y > clearIconMarginTop) && (y < (clearIconHeight + clearIconMarginTop));
                if (isInnerWidth && isInnerHeight) {
                    setText("");
                }
            }
        }
        // The event is always passed on, so normal cursor and selection handling still runs.
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(hasFocus) {
            // Without focus the icon stays hidden, even when the text changes in code.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearIcon : null;
        // Keeps the other three drawables and swaps only the right one. Passing null removes the
        // icon.
        setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }
}
