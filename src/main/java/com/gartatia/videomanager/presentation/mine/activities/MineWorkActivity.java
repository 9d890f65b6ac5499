/*
 * Shows the signed-in user's works under a collapsing profile header. onCreate builds the toolbar,
 * then the header, then the works list. The header binds nickname, slogan and avatar from
 * AuthManager and may clear Fresco caches first. The list and net-error views report status
 * through onEvent, which showState maps to loading (0), content (1) or error (2). Settings and
 * avatar clicks open ProfileActivity with request code 1, and an OK result rebinds the profile. An
 * upload-finish receiver is registered in onResume and unregistered in onPause; while registered,
 * it refreshes the list.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.receiver.UploadFinishReceiver;
import com.gartatia.videomanager.presentation.mine.view.MineCollectRecyclerView;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.entity.UserProInfo;
import com.jalmelio.mxauth.ui.activity.ProfileActivity;
import com.jalmelio.mxauth.ui.view.ProfileMainView;

/**
 * 个人作品的显示
 */

public class MineWorkActivity extends AppCompatActivity implements View.OnClickListener, ChildViewContracts.ChildViewHost, ChildViewContracts.ChildViewListener {
    private final static String tag = MineWorkActivity.class.getSimpleName();

    private RelativeLayout backgroundLayout;

    private AppBarLayout appBarLayout;
    private ImageView backButton;  //返回按钮
    private ImageView settingButton;  //设置按钮
    private TextView titleView;   //标题

    private CollapsingToolbarLayout collapsingToolbar;
    private UniversalImageView avatarView; //头像
    private TextView nameView; //名字
    private TextView sloganView; //个性签名

    /**
     * A new receiver is built on every onResume, and the one from the latest resume is
     * unregistered in onPause.
     */
    private UploadFinishReceiver uploadReceiver = null;
    private MineCollectRecyclerView workList;
    private NetErrAndLoadView netErrView;
    private TextView emptyView;
    private UserProInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_mine_work);

        init();

    }

    /**
     * Order matters. initToolbar assigns titleView before the header's AppBar listener can toggle
     * it. initHeader assigns netErrView before initRecycler starts loading, so status events from
     * the first load are not dropped by showState's null guard.
     */
    private void init() {
        initToolbar();
        initHeader();
        initRecycler();
    }

    private void initRecycler() {
        workList = (MineCollectRecyclerView) findViewById(R.id.recycler_view_mine_work);
        workList.setType(20481);
        workList.setOnChildViewListener(this);
        emptyView = (TextView) findViewById(R.id.no_content);
        // Called after the listener is set so events from the first load reach onEvent.
        workList.initData();
    }


    private void initHeader() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.relative_layout_background);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout_mine_work);
        // Only the fully collapsed state shows the toolbar title; expanded and in-between states
        // hide it.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == AppBarStateChangeListener.State.EXPANDED) {
                    //展开状态
                    titleView.setVisibility(View.GONE);
                } else if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    //折叠状态
                    titleView.setVisibility(View.VISIBLE);
                } else
                    titleView.setVisibility(View.GONE);
                //中间状态
            }
        });


        netErrView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
        netErrView.setOnChildViewListener(this);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        avatarView = (UniversalImageView) findViewById(R.id.img_show);
        avatarView.setAsCircle(true); //设置为圆形
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        sloganView = (TextView) findViewById(R.id.tv_simple);
        bindPersonData();
    }

    private void bindPersonData() {
        // getUserAuthInfo's result is dereferenced directly; only the user it holds is
        // null-checked below.
        userInfo = AuthManager.getUserAuthInfo(this).user;  //获取用户信息

        //判断头像更新状态  如果在编辑界面更换过头像那么加载图片数据时应该清除掉缓存数据
        if (ProfileMainView.avatarUpdated) {
            clearImageCaches();
        }
        if (null != userInfo) {
            Log.i(tag, "setPersonData: is called    userProfile.slogan:" + userInfo.slogan + "   userProfile.avatar:" + userInfo.avatar);
            nameView.setText(userInfo.nickname);  //设置用户名字
            sloganView.setText(userInfo.slogan);  //设置用户个性签名
            if (null != userInfo.avatar) {
                // The avatar is refreshed and reloaded only when a URL is present; with a null
                // avatar the previous image stays.
                avatarView.refreshDrawableState();
                avatarView.setImageUrl(userInfo.avatar);  //设置图像
            }
        }
    }

    /**
     * 清理图片缓存
     **/
    private void clearImageCaches() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearMemoryCaches();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mine_work);

        settingButton = (ImageView) findViewById(R.id.img_setting);
        settingButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        // Makes the custom toolbar this activity's action bar.
        setSupportActionBar(toolbar);
    }


    /**
     * Turns raw AppBar offsets into three states and calls onStateChanged only when the state
     * differs from the last one. It starts as IDLE, so a first offset in the middle range fires
     * nothing. Example with a total scroll range of 300: offset 0 gives EXPANDED, -150 gives IDLE,
     * and both -300 and -350 give COLLAPSED because of the >= test.
     */
    public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
        public enum State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        private State state = State.IDLE;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Offsets are 0 when fully open and negative while collapsing, hence Math.abs in the
            // next test.
            if (verticalOffset == 0) {
                if (state != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                state = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (state != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                state = State.COLLAPSED;
            } else {
                if (state != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                state = State.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

    /**
     * Returns early if either view is not yet found. Codes other than 0, 1 and 2 are ignored.
     */
    public void showState(int code, String message, View view) {
        if (workList == null || netErrView == null)
            return;
        switch (code) {
            case 2:
                workList.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                netErrView.showError(message);
                break;
            case 0:
                // Loading hides the list and tells it page 0 through onPageChanged.
                netErrView.showLoading();
                netErrView.setVisibility(View.VISIBLE);
                workList.setVisibility(View.GONE);
                workList.onPageChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                workList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int code) {
        // Delegates with a null message, which only the error case reads.
        onEvent(code, null);
    }

    @Override
    public void onEvent(int code, String message) {
        showState(code, message, null);
    }

    @Override
    public void onPageChanged(int next) {

    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_setting) { //个人设置
            // Settings and avatar both use request code 1; onActivityResult ignores the code and
            // checks only RESULT_OK.
            startActivityForResult(new Intent(this, ProfileActivity.class), 1);
        } else if (id == R.id.img_show) { //头像设置
            startActivityForResult(new Intent(this, ProfileActivity.class), 1);
        } else if (id == R.id.img_back) { //返回
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "MineWorkActivity    onActivityResult: is called");
        if (resultCode == RESULT_OK) {
            // Rebinding rereads AuthManager and, if ProfileMainView.avatarUpdated is set, clears
            // image caches first so a changed avatar is fetched again.
            bindPersonData(); //当编辑界面更换完成数据之后更新用户数据
        }
    }

    @Override
    protected void onPause() {
        // Pairs with registerUploadReceiver in onResume, so the receiver is only registered
        // between resume and pause.
        super.onPause();
        // unregister the UploadFinishReceiver
        unregisterReceiver(uploadReceiver);
    }

    private void registerUploadReceiver() {
        uploadReceiver = new UploadFinishReceiver(new UploadFinishReceiver.UploadFinishListener() {
            @Override
            public void onUploadFinished() { //上传完成
                // An upload finishing reloads the works list.
                workList.refresh();
            }
        });

        IntentFilter filter = new IntentFilter();
        // Only broadcasts with the "upload_finish" action reach the receiver.
        filter.addAction("upload_finish");
        registerReceiver(uploadReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUploadReceiver();
    }
}
