/*
 * Top of the personal tab: a login prompt when no user is logged in, or the user's avatar,
 * nickname and id when one is. setUserAuth switches between these two views. onClick opens
 * MineWorkActivity from the avatar or from anywhere on the header, and starts login from the
 * prompt. The context must implement IMainActivity, because the constructor casts it and onClick
 * uses it to start screens.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.mine.activities.MineWorkActivity;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.ui.view.ProfileMainView;

public class TwMineHeaderView extends RelativeLayout  implements View.OnClickListener{
	
	private View loginView;

	private UniversalImageView avatarImage;
	private TextView usernameText;
	private TextView userIdText;


	private View userInfoView;

	private IMainActivity activity;

	public TwMineHeaderView(Context context) {
		this(context, null);
	}

	public TwMineHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException when the context is not an IMainActivity.
		activity = (IMainActivity)context;
	 }

	@Override
	public void onClick(View v) {
		// Taps on the avatar and on the header background lead to the same work screen.
		if (v==avatarImage||v == this ) {

			Intent intent = new Intent(activity, MineWorkActivity.class);
			activity.startActivity(intent);
			Log.i("info", "onClick: is called  --_--  ");

		} else if(v==loginView){
				AuthManager.startLogin(activity);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		loginView = findViewById(R.id.headerLogin);
		userInfoView = findViewById(R.id.headerUserInfo);
		usernameText = (TextView)findViewById(R.id.headerUsername);
		userIdText = (TextView)findViewById(R.id.headerUserId);
		avatarImage = (UniversalImageView)findViewById(R.id.headerUserAvatar);
		avatarImage.setOnClickListener(this);
		this.setOnClickListener(this);
		loginView.setOnClickListener(this);

	}
	/**
	 * Empties Fresco's memory and disk caches, so the next avatar load is not served from a cached
	 * copy.
	 */
	private void clearImageCache(){
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.clearCaches();
		imagePipeline.clearDiskCaches();
		imagePipeline.clearMemoryCaches();
	}
	public void setUserAuth(UserAuthInfo userAuth) {
		if (userAuth != null && userAuth.isLogin()) {
			// 更新用户信息
			if(ProfileMainView.avatarUpdated) {// 需要更新头像
				clearImageCache();
			}
			loginView.setVisibility(View.GONE);
			userInfoView.setVisibility(View.VISIBLE);
			usernameText.setText(userAuth.user.nickname);
			Log.i("info", "setUserAuth: userAuth.user.nickname:" + userAuth.user.nickname + "userAuth.user.id:" + userAuth.user.id );
			// The id is shown with a prefix, e.g. id 123 appears as id:123.
			userIdText.setText("id:" + userAuth.user.id);	
			avatarImage.setAsCircle(true);
			avatarImage.setImageUrl(userAuth.user.avatar);

		}else {// 未登录
			// Only visibility changes here; the name, id and avatar shown earlier stay in the
			// hidden views.
			loginView.setVisibility(View.VISIBLE);
			userInfoView.setVisibility(View.GONE);
		}
	}

}
