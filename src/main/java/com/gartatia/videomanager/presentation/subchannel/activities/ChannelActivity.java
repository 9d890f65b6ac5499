/*
 * A base screen for channel pages that swaps between a loading view and an error-or-loading view
 * when child views report state events. Subclasses hand their views over through initLoadingView
 * and initNetErrView, which register this activity as their listener, so later onEvent calls from
 * those views end in switchState. Until both views are registered, events change nothing. The
 * toolbar's navigation button, when the layout has one, closes the activity.
 */
package com.gartatia.videomanager.presentation.subchannel.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.util.LogUtils;

public abstract class ChannelActivity extends BaseActivity implements ChildViewContracts.ChildViewHost, ChildViewContracts.ChildViewListener {
    private static String className = ChannelActivity.class.getName();
    private Toolbar toolbar;
    private View loadingView;
    private NetErrAndLoadView netErrView;
    private ChildViewContracts.ChildViewListener childViewListener;
    private ChildViewContracts.ChildViewHost childViewHost;


    /**
     * State 0 asks the error view to show its loading display, hides loadingView and asks the host
     * for page 0. State 1 hides the error view and shows loadingView. State 2 shows the error view
     * with msg. Any other value does nothing.
     */
    public void switchState(int state, String msg, View view) {
        if (loadingView != null && netErrView != null) {
            switch (state) {
                case 0:
                    netErrView.showLoading();
                    loadingView.setVisibility(View.GONE);
                    // childViewHost is set together with loadingView in initLoadingView, so the
                    // null check above also covers it here.
                    childViewHost.onPageChanged(0);
                    break;
                case 1:
                    netErrView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    netErrView.setVisibility(View.VISIBLE);
                    netErrView.showError(msg);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onEvent(int state) {
        // Events without a message pass null as msg, which only state 2 displays.
        onEvent(state, null);
    }

    @Override
    public void onEvent(int state, String msg) {
        switchState(state, msg, null);
    }


    /**
     * Empty by default; subclasses override it to react to page changes.
     */
    @Override
    public void onPageChanged(int pageIndex) {
    }

    /**
     * After this, the host's events reach onEvent. Both this and initNetErrView must run before
     * switchState will act.
     */
    protected void initLoadingView(View loadingView, ChildViewContracts.ChildViewHost childViewHost) {
        this.loadingView = loadingView;
        this.childViewHost = childViewHost;
        this.childViewHost.setOnChildViewListener(this);
    }

    protected void initNetErrView(NetErrAndLoadView netErrView) {
        LogUtils.logDebug(className, "initComponentView()");
        this.netErrView = netErrView;
        this.netErrView.setOnChildViewListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View toolbar = findViewById(R.id.toolbar);
        // The layout may have no view with this id, or a different view type under it; then no
        // back navigation is set.
        if (toolbar != null && toolbar instanceof Toolbar) {
            this.toolbar = (Toolbar) toolbar;
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener lis) {
        this.childViewListener = lis;
    }
}
