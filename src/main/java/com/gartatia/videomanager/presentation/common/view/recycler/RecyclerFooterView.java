/*
 * Footer row that shows either a spinner with a loading text or a plain message. Its two child
 * views are found in onFinishInflate, so it must be inflated from a layout holding progressBar and
 * statusText before showLoading or showMessage is used. It starts in the loading state.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.util.LogUtils;

public class RecyclerFooterView extends LinearLayout {

    private ProgressBar progressBar;

    private TextView statusText;

    private String TAG = RecyclerFooterView.class.getName();

    public RecyclerFooterView(Context context) {
        this(context, null);
    }

    public RecyclerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String loadingText = "加载中...";

    public void showLoading() {
        LogUtils.logDebug(TAG, "onInit()");
        progressBar.setVisibility(View.VISIBLE);

        statusText.setText(loadingText);
    }

    public void showMessage(String message) {
        // GONE hides the spinner and frees its space, leaving only the message.
        progressBar.setVisibility(View.GONE);

        statusText.setText(message);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);

        showLoading();
    }
}
