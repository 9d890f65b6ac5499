/*
 * Shows the fans list of a user. The uid and a display name come from intent extras; uid falls
 * back to the signed-in user's id, and a missing name gives the "my fans" title. onCreate inflates
 * the layout, finds the title and friends view, and registers that view for loading and error
 * display. It then calls setup with "fans" and the uid.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.mine.view.MineFriendsMainView;
import com.gartatia.videomanager.presentation.subchannel.activities.ChannelActivity;
import com.jalmelio.mxauth.AuthManager;

public class MineFansActivity extends ChannelActivity {
    private TextView titleView; // 标题
    private MineFriendsMainView friendsView; // 粉丝列表

    private void loadData() {
        // The default argument is evaluated before getIntExtra runs, so AuthManager is read even
        // when a "uid" extra exists.
        int uid = getIntent().getIntExtra("uid", AuthManager.getUserAuthInfo(this).user.id);
        String name = getIntent().getStringExtra("name");
        if (name == null) {
            titleView.setText("我的粉丝");
        } else {
            titleView.setText(name + "的粉丝");
        }
        // "fans" picks the list kind; the follow screen passes "follows" to the same view type.
        friendsView.setup("fans", uid);
    }

    private void initViews() {
        initNetErrView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        friendsView = (MineFriendsMainView) findViewById(R.id.mainView);
        initLoadingView(friendsView, friendsView);
    }

    private void initTitle() {
        titleView = (TextView) findViewById(com.jalmelio.mxauth.R.id.toolbarTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_mine_fans_activity);
        super.onCreate(savedInstanceState);
        setPageName("/mine/fans/");
        // initTitle and initViews must run first because loadData writes to titleView and
        // friendsView.
        initTitle();
        initViews();
        loadData();
    }
}
