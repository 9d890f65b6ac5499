/*
 * Serves as the base for media screens: onCreate stores the context, keeps the screen on and then
 * calls the subclass's onActivityCreate, so subclasses build their UI there instead of in
 * onCreate. It also owns one progress dialog that subclasses open or update with showProgress and
 * close with hideProgress. onDestroy dismisses the dialog and drops the reference.
 */
package com.gartatia.videomanager.transcribe.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.yixia.camera.util.StringUtils;

/**
 * Activity 基类
 * 
 */
public abstract class MediaBaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate before onActivityCreate runs, so subclasses can use it while building their
     * views.
     */
    protected Context mContext;

    /**
     * Created lazily by the first showProgress call and reused until onDestroy clears it.
     */
    protected ProgressDialog mProgressDialog = null;

    /**
     * 创建onCreate抽象方法
     * 
     * @param savedInstanceState
     */
    protected abstract void onActivityCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs last, after the window flag is set, so subclass setup sees the base already
        // prepared.
        onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        mProgressDialog = null;
         Toast.makeText(mContext, "hideProgress========onDestroy================", Toast.LENGTH_LONG);
        super.onDestroy();
    }

    /**
     * 隐藏进度框
     */
    protected void hideProgress() {
        // Does nothing if showProgress has never been called, which lets onDestroy call it
        // unconditionally.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示进度
     * 
     * @param title 提示标题
     * @param message 提示信息
     * @param theme Dialog 风格
     */
    protected void showProgress(String title, String message, int theme) {
        // Setup runs only on the first call; later calls reuse the dialog, so the theme passed
        // then is ignored. A theme of 0 or less selects the default style, as with the -1 that
        // subclasses pass.
        if (mProgressDialog == null) {
            if (theme > 0) {
                mProgressDialog = new ProgressDialog(mContext, theme);
            } else {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // requestWindowFeature has to be called before the dialog's content is created, which
            // is why it happens here, ahead of the first show().
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        // An empty or null title leaves whatever title the dialog already has.
        if (!StringUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(message);
        // Calling show() on a dialog that is already visible just refreshes it, so repeated
        // progress updates reuse one window.
        mProgressDialog.show();
    }

}
