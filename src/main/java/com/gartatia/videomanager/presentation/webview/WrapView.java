/*
 * LinearLayout that finds its child with id webview once inflated and logs the size from each
 * measure pass, leaving the measuring itself to LinearLayout.
 */
package com.gartatia.videomanager.presentation.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gartatia.videomanager.R;

public class WrapView extends LinearLayout {

    private WebView webView;

    public WrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so webView stays null until then, which is
        // why onMeasure checks it.
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("TMP",String.format("onMeasure w %d h %d ",MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec)));
        if (webView != null){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            Log.d("TMP",String.format("onMeasure %d",height));
        }
        // The specs are passed on untouched, so layout matches a plain LinearLayout.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
