/*
 * Control button made of an image and a label: attributes from the VideoControlView styleable
 * supply the icon and the text, its own layout is inflated in the constructor, and a tap on the
 * image reports this view's id to the listener.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;

/**
 * 预览界面 控制按钮
 */
public class PreviewEditView extends FrameLayout implements View.OnClickListener {

    private OnPreviewEditListener mListener = null;

    private Context mContext;

    private ImageView mImageView;

    private TextView mTextView;

    private int textSize;

    private int textColor;

    private String mText;

    private int mDrawable;

    public PreviewEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoControlView);
        textSize = ta.getDimensionPixelSize(R.styleable.VideoControlView_controlTextSize, 20);
        textColor = ta.getColor(R.styleable.VideoControlView_controlTextColor, Color.BLACK);
        mText = ta.getString(R.styleable.VideoControlView_controlText);
        // A missing src attribute returns -1, and that makes construction fail.
        mDrawable = ta.getResourceId(R.styleable.VideoControlView_src, -1);

        if(mDrawable == -1){
            throw new RuntimeException("The PreviewEditView must set a resource fo \"src\"");
        }

        // Inflating here adds the children before onFinishInflate runs, and that method looks them
        // up.
        LayoutInflater.from(mContext).inflate(R.layout.tw_preview_edit_button, this);
    }

    public void setOnPreviewEditListener(OnPreviewEditListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reports the id of this whole control, not of the inner image, so one listener can tell
        // several buttons apart.
        if (mListener != null)
            mListener.onPreviewClick(getId());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.preview_edit_image);
        mTextView = (TextView) findViewById(R.id.preview_edit_text);
        // The icon is set as the image's background, not as its source.
        mImageView.setBackgroundResource(mDrawable);
        mImageView.setOnClickListener(this);
        mTextView.setText(mText);
    }

    public interface OnPreviewEditListener {
        void onPreviewClick(int id);
    }
}
