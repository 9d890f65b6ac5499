/*
 * Layout that shows either a progress bar or a text message in place of content, and turns an
 * error into a one-tap retry event for its listener.
 */
package com.gartatia.videomanager.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;

public class NetErrAndLoadView extends LinearLayout implements ChildViewContracts.ChildViewHost {

    private ProgressBar loadingBar;
    private TextView errorText;
    private ChildViewContracts.ChildViewListener childListener;

    public NetErrAndLoadView(Context context) {
        this(context, null);
    }

    /**
     * No layout is inflated here. The progress bar and text view must come from XML children with
     * ids progressBar and textView, found in onFinishInflate, or the show methods fail on null.
     */
    public NetErrAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageChanged(int index) {

    }

    public void showLoading(){
        loadingBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public void showError(String error){
        loadingBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
        // One-shot listener: the first tap sends event 0, which BaseFragment treats as loading,
        // then removes itself, so repeated taps send nothing until showError runs again.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childListener!=null){
                    childListener.onEvent(0);
                }
                NetErrAndLoadView.this.setOnClickListener(null);
            }
        });
    }

    /**
     * A plain message in place of the spinner; unlike showError, a tap does not retry.
     */
    public void showMessage(String message){
        loadingBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.childListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        errorText = (TextView) findViewById(R.id.textView);
    }
}
