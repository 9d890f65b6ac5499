/*
 * Settings panel that shows the app's version name and handles taps on the update, logout,
 * personal info and declaration rows. onFinishInflate finds the rows, makes this view their
 * listener and fills in the version. onClick picks the action by comparing the tapped view with
 * each stored row. Logout and personal info run only when AuthManager reports a logged-in user;
 * otherwise a toast is shown.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.presentation.update.control.UpdateChecker;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.ui.activity.ProfileActivity;

public class MineSettingMainView extends LinearLayout implements View.OnClickListener{

	private TextView versionNameText;
	private View updateItem;
	private View messageRemindItem;
	private View declarationItem;
	private View logoutItem;
	private View personalInfoItem;
	private Context context;


	public MineSettingMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	/**
	 * Reads versionName of this app's own package from PackageManager; NameNotFoundException is
	 * passed to the caller.
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
	}

	@Override
	public void onClick(View v) {
		if (v == updateItem) {
			UpdateChecker.checkManually(getContext());
		}else if (v == logoutItem) {
			if (AuthManager.isLoggedIn(getContext())) {//如果已登陆
				// After logout the host screen is closed, so the constructor's context must be an
				// Activity for the cast to succeed.
				AuthManager.logout(getContext());
                ((Activity)context).finish();
			} else {
				ToastUtil.show(getContext(), "还没有登录噢");
			}
		} else if (v == personalInfoItem) {
			if (AuthManager.isLoggedIn(getContext())) {
				Intent intent = new Intent(getContext(),ProfileActivity.class);
				getContext().startActivity(intent);
			} else {
				ToastUtil.show(getContext(), "还没有登录噢");
			}
		} else if (v == declarationItem) {
			ToastUtil.show(getContext(), "还在研发中噢");
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		versionNameText = (TextView)findViewById(R.id.versionname);
		declarationItem = findViewById(R.id.versionDeclaration);
		messageRemindItem = findViewById(R.id.messageRemind);
		logoutItem = findViewById(R.id.mineLogout);
		personalInfoItem = findViewById(R.id.personalInfo);
		updateItem = findViewById(R.id.versionUpdate);

		declarationItem.setOnClickListener(MineSettingMainView.this);
		personalInfoItem.setOnClickListener(this);
		logoutItem.setOnClickListener(MineSettingMainView.this);
		updateItem.setOnClickListener(MineSettingMainView.this);
		messageRemindItem.setOnClickListener(MineSettingMainView.this);

		// A failed lookup is printed and leaves the text as the layout set it; inflation goes on.
		try {
			versionNameText.setText(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
