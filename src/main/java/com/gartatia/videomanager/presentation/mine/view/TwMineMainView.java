/*
 * Main view of the personal tab: a TwMineHeaderView plus rows for works, collection, settings and
 * feedback. onFinishInflate finds the rows and makes this view their listener. onClick starts the
 * matching screen through the host activity, asks for login first for works and collection, and
 * logs a MobclickAgent event for each row it handles. setUserAuth passes login state to the header
 * and shows the collection block only for a logged-in user.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.mine.activities.CollectActivity;
import com.gartatia.videomanager.presentation.mine.activities.MineWorkActivity;
import com.gartatia.videomanager.presentation.setting.activites.InstallActivity;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.umeng.analytics.MobclickAgent;

public class TwMineMainView extends FrameLayout implements View.OnClickListener{
    
	private TwMineHeaderView headerView;

	private MinePublicItemView setItem;
	private LinearLayout collectLayout;
	private MinePublicItemView workItem;
	private MinePublicItemView collectItem;
	private MinePublicItemView feedbackItem;

	private IMainActivity activity;
	
	public TwMineMainView(Context context) {
		this(context, null);
	}
	
	public TwMineMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// activity is set only when the context is a NavigationCallbacks and is then cast to
		// IMainActivity, so such a context must implement both; otherwise activity stays null.
		if (context instanceof NavigationCallbacks) {
			activity = (IMainActivity)context;
		}
	}

	/**
	 * Returns true when a user is logged in. Otherwise it starts the login flow and returns false,
	 * so the caller does not open its screen.
	 */
	private boolean ensureLogin(){
		if (AuthManager.isLoggedIn(activity)) {
			return true;
		}else {
			AuthManager.startLogin(activity);
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == workItem) {
			if (ensureLogin()) {
                Intent intent = new Intent(activity, MineWorkActivity.class);
                activity.startActivity(intent);
			}
			// The event is sent on every tap, whether or not the login check let the screen open.
			MobclickAgent.onEvent(activity, "do_onclck_myzhizuo_100");
		} else if (v == setItem) {
			Intent intent = new Intent(activity, InstallActivity.class);
			activity.startActivity(intent);
			MobclickAgent.onEvent(activity, "do_onclck_myshezhi_100");
		} else if (v == collectItem) {
			if (ensureLogin()) {
				Intent intent = new Intent(activity, CollectActivity.class);
				intent.putExtra("title","我的收藏");
				intent.putExtra("type", 20480);
				activity.startActivity(intent);
			}
			MobclickAgent.onEvent(activity, "do_onclck_myshoucang_100");
		} else  if (v == feedbackItem) {
			// Feedback uses an implicit intent on a custom-scheme URI with no target class, so it
			// needs an installed activity that handles that scheme.
			Intent intent = new Intent(null, Uri.parse("kuaimiao://feedback/api?qq=10000000&key=FEEDBACK_KEY_PLACEHOLDER"));
			activity.startActivity(intent);
			MobclickAgent.onEvent(activity, "do_setting_feed_100");
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerView = (TwMineHeaderView)findViewById(R.id.headerView);
		
		setItem = (MinePublicItemView)findViewById(R.id.mine_set);
		setItem.setOnClickListener(TwMineMainView.this);

		collectItem = (MinePublicItemView)findViewById(R.id.mine_collect);
		collectItem.setOnClickListener(TwMineMainView.this);
		
		feedbackItem = (MinePublicItemView)findViewById(R.id.mine_feedback);
		feedbackItem.setOnClickListener(TwMineMainView.this);

		workItem = (MinePublicItemView)findViewById(R.id.mine_praise);
		workItem.setOnClickListener(TwMineMainView.this);

		collectLayout = (LinearLayout)findViewById(R.id.linear_mine_and_collect);
	}

	/**
	 * Does nothing when headerView is absent. Otherwise the header gets userAuth, and the
	 * collection block's visibility follows AuthManager.isLoggedIn for the host activity.
	 */
	public void setUserAuth(UserAuthInfo userAuth) {
		if (headerView != null) {
			headerView.setUserAuth(userAuth);
			if(!AuthManager.isLoggedIn(activity))
			{
				collectLayout.setVisibility(View.GONE);
			} else {
				collectLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
