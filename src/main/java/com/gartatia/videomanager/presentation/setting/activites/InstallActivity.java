/*
 * Settings screen that shows the app version and cache size and offers logout, cache clearing and
 * a manual update check. onCreate sets the layout, stores the context, registers with
 * IBaseActivity and wires the views, then starts a background size calculation. The size is
 * computed off the main thread and delivered through the handler. Clearing also runs on a worker
 * thread, guarded by clearingCache.
 */
package com.gartatia.videomanager.presentation.setting.activites;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.presentation.home.activities.IBaseActivity;
import com.gartatia.videomanager.presentation.mine.view.MinePublicItemView;
import com.gartatia.videomanager.presentation.setting.filesize.FileSizeUtil;
import com.gartatia.videomanager.presentation.update.control.UpdateChecker;
import com.jalmelio.mxauth.AuthManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class InstallActivity extends IBaseActivity implements View.OnClickListener {

    private View logoutView;
    private Context context;
    private MinePublicItemView cacheItem;
    private MinePublicItemView versionItem;

    /**
     * Returns null when the package lookup throws, after printing the stack trace.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with this what value, as sent by calculateCacheSize, carry a size
            // string to display.
            if (msg.what == 28672) {
                cacheItem.setItemNotify((String) msg.obj);
            }
        }
    };

    private void initViews() {
        logoutView = findViewById(R.id.logout_view);
        // Needs context to be set, which onCreate does before it calls initViews.
        if (AuthManager.isLoggedIn(context)) {
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);
        } else {
            logoutView.setVisibility(View.GONE);
        }
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.mine_version).setOnClickListener(this);

        cacheItem = (MinePublicItemView) findViewById(R.id.mine_cache);
        cacheItem.setOnClickListener(this);
        versionItem = (MinePublicItemView) findViewById(R.id.mine_version);
        versionItem.setItemNotify(getVersionName());
    }

    private String getVersionName() {
        PackageInfo appInfo = getPackageInfo(this);
        return appInfo.versionName;
    }

    /**
     * True while a clear thread runs, so repeated presses start no second deletion. The worker
     * resets it when it finishes.
     */
    private boolean clearingCache = false;

    private void clearCache() {
        if (!clearingCache) {
            clearingCache = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File rootFile = new File(AppVersion.CACHE_DIR);
                    FileSizeUtil.deleteFile(rootFile);
                    // deleteFile also removes the root directory, so it is recreated empty here.
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    clearingCache = false;
                }
            }).start();
        }
    }

    private void calculateCacheSize() {
        new Thread() {
            @Override
            public void run() {
                String size = FileSizeUtil.getFileSize(AppVersion.CACHE_DIR);
                Message msg = Message.obtain();
                msg.what = 28672;
                msg.obj = size;
                // Skips the update when the activity is already finishing, so a slow size scan
                // does not post to a closing screen.
                if (!isFinishing()) {
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.logout_view) {
            // The screen closes only after an actual logout, but the logout event is logged either
            // way.
            if (AuthManager.isLoggedIn(context)) {
                AuthManager.logout(context);
                finish();
            }
            MobclickAgent.onEvent(InstallActivity.this, "do_setting_tuichu_100");
        } else if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.mine_cache) {
            clearCache();
            // Shows 0B right away, while the deletion is still running on the worker thread.
            cacheItem.setItemNotify("0B");
            MobclickAgent.onEvent(InstallActivity.this, "do_setting_qingli_100");
        } else if (id == R.id.mine_version) {
            UpdateChecker.checkManually(this);
            MobclickAgent.onEvent(InstallActivity.this, "do_setting_shengji_100");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_install);
        context = this;
        IBaseActivity.addActivity(this);
        initViews();
        calculateCacheSize();

    }
}
