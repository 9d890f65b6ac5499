/*
 * Header of the mine screen that switches between a login prompt and the signed-in user's name and
 * avatar. setUserAuth picks the visible block from the auth info's login state. The view is the
 * click listener for itself and five child views.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.mine.activities.MineActivity;
import com.gartatia.videomanager.presentation.mine.pojo.MinePOJO;
import com.jalmelio.mxauth.entity.UserAuthInfo;

public class MineHeaderView extends RelativeLayout implements View.OnClickListener {

    private MineActivity activity;
    private View loginView;
    private View userInfoView;
    private TextView usernameView;
    private UniversalImageView avatarView;
    private TextView levelView;
    private TextView followView;
    private TextView fansView;
    private TextView creditView;

    public MineHeaderView(Context context) {
        this(context, null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This cast makes construction fail unless the context is a MineActivity.
        activity = (MineActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up after inflation, so they are null until onFinishInflate has
        // run.
        loginView = findViewById(R.id.headerLogin);
        userInfoView = findViewById(R.id.headerUserInfo);
        usernameView = (TextView) findViewById(R.id.headerUsername);
        avatarView = (UniversalImageView) findViewById(R.id.headerUserAvatar);
        levelView = (TextView) findViewById(R.id.headerUserLevel);
        followView = (TextView) findViewById(R.id.headerMineFollow);
        fansView = (TextView) findViewById(R.id.headerMineFans);
        creditView = (TextView) findViewById(R.id.headerMineCredit);

        // All six click sources go to this view's single onClick handler.
        avatarView.setOnClickListener(this);
        this.setOnClickListener(this);
        loginView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        followView.setOnClickListener(this);
        creditView.setOnClickListener(this);
    }

    public void setData(MinePOJO data) {

    }

    public void setUserAuth(UserAuthInfo userAuthInfo) {
        // When logged in, the login view is hidden and the name and circular avatar are filled
        // from the auth info's user; when logged out, only the two visibilities are swapped.
        if (userAuthInfo.isLogin()) {
            loginView.setVisibility(GONE);
            userInfoView.setVisibility(VISIBLE);
            usernameView.setText(userAuthInfo.user.nickname);
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(userAuthInfo.user.avatar);
        } else {
            loginView.setVisibility(VISIBLE);
            userInfoView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
