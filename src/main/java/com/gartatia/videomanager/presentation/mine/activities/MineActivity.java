/*
 * Shows the signed-in user's "mine" page and keeps it current. onCreate reads the current auth
 * info, registers a receiver for auth-state broadcasts, wires the main view's pull-to-refresh to
 * this activity, and runs one load without a result message. Refresh gestures and auth changes
 * both go through loadData. loadData pushes the cached userAuth into the view, then either ends
 * the refresh early when offline or subscribes to ApiManager.getMineInfo and hands each MinePOJO
 * to the view. The receiver is unregistered in onDestroy.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.util.LogUtils;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.mine.pojo.MinePOJO;
import com.gartatia.videomanager.presentation.mine.view.MineMainView;
import com.gartatia.videomanager.presentation.subchannel.activities.ChannelActivity;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.mxauth.ui.CompatToolbar;

import rx.Subscriber;

public class MineActivity extends ChannelActivity implements
        RefreshLayout.OnRefreshListener, MxAuthStateReceiver.Listener {
    private static String tag = MineActivity.class.getName();

    /**
     * Taken from AuthManager in onCreate and replaced on every auth broadcast; loadData reads
     * userAuth.token without a null check.
     */
    private UserAuthInfo userAuth;
    private ImageView settingButton; // 设置图标

    private MineMainView mainView; // 主视图
    private MxAuthStateReceiver authReceiver; // 认证监听器
    private CompatToolbar toolbar;

    /**
     * Only looks up the toolbar and hooks the settings icon; toolbar is assigned and not read in
     * this class.
     */
    private void initToolbar() {
        toolbar = (CompatToolbar) findViewById(R.id.toolbar);

        settingButton = (ImageView) findViewById(R.id.mineSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initMainView() {
        mainView = (MineMainView) findViewById(R.id.mainView);
        mainView.setOnRefreshListener(this); // 监听刷新事件
    }

    @Override
    public void onAuthChanged(UserAuthInfo auth) {
        // Stored before reloading because loadData reads the field again and re-sends it to the
        // view.
        userAuth = auth;
        mainView.setUserAuth(userAuth); // 设置认证信息
        loadData(true);
    }

    /**
     * showResult decides whether the refresh indicator is closed with a message. The first load
     * from onCreate passes false, while onRefresh and onAuthChanged pass true. Errors still go to
     * showMessage either way.
     */
    public void loadData(final boolean showResult) {
        LogUtils.logDebug(tag, "onInit token:" + userAuth.token);
        mainView.setUserAuth(userAuth); // 设置用户鉴权信息
        // Offline: no request is made, and with showResult the refresh closes with the no-network
        // text and a 1000 argument, instead of the 200 used after a request.
        if (!NetworkUtils.isNetworkConnected(this)) {
            if (showResult) {
                mainView.finishRefresh(false, "木有网络啊", 1000);
            }
            return;
        }
        // Items arrive as Object and are cast to MinePOJO in onNext, so any other emitted type
        // throws ClassCastException there.
        ApiManager.getMineInfo().subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        if (showResult) {
                            mainView.finishRefresh(false, "刷新成功", 200);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                        if (showResult) {
                            mainView.finishRefresh(false, e.getMessage(), 200);
                        }
                    }

                    @Override
                    public void onNext(Object minePOJO) {
                        MinePOJO data = (MinePOJO) minePOJO;
                        LogUtils.logDebug(tag, "onInit onNext data:" + data.toString());
                        mainView.setData(data);
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_mine_activity);
        super.onCreate(savedInstanceState);
        setPageName("/mine/");
        userAuth = AuthManager.getUserAuthInfo(this);
        // The receiver calls back onAuthChanged, but only for broadcasts matching the single
        // action in the filter below.
        authReceiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        registerReceiver(authReceiver, filter);
        initToolbar();
        initMainView();
        // Passes false so the first load closes no refresh indicator and shows no "refreshed"
        // text.
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Guarded so onDestroy does not unregister a receiver that was never created.
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        super.onDestroy();
    }
}
