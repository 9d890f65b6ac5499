/*
 * Settings row that shows the cache directory's formatted size. The size is recomputed on a
 * background thread each time the row's window becomes visible and is posted to the UI through
 * handler.
 */
package com.gartatia.videomanager.presentation.setting.wedgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.presentation.mine.view.MinePublicItemView;
import com.gartatia.videomanager.presentation.setting.filesize.FileSizeUtil;

public class SettingItemView extends MinePublicItemView {

    private View loadingView;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final int sizeMessage = 0x7000;
    private final int clearMessage = 0X7001;
    private boolean windowVisible = true;

    /**
     * sizeMessage sets the size text. clearMessage stops the loading view's animation, hides it
     * and shows 0B in the inherited notifyText.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sizeMessage:
                    setItemNotify((String) msg.obj);
                    break;
                case clearMessage:
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    notifyText.setVisibility(VISIBLE);
                    notifyText.setText("0B");
                    break;
            }
        }
    };

    private void getFileSize() {
        new Thread() {
            @Override
            public void run() {
                String size = FileSizeUtil.getFileSize(AppVersion.CACHE_DIR);
                Message msg = Message.obtain();
                msg.what = sizeMessage;
                msg.obj = size;
                // Drops the result if the window was hidden while the size was being computed.
                if (windowVisible) {
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.itemLoading);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each return to visibility starts a new scan, so the size shown is refreshed whenever the
        // row is shown again.
        if (visibility == VISIBLE) {
            windowVisible = true;
        } else {
            windowVisible = false;
        }
        if (visibility == VISIBLE) {
            getFileSize();
        }
    }


}
