/*
 * Shows the signed-in user's cached profile in a ProfileMainView and saves edits to the server.
 * The view reports whether anything changed, and that toggles the save button. Saving checks the
 * nickname and the network, then sends gender, nickname and slogan with the user's token through
 * AuthService. On a 200 reply it copies the changed fields into the cached UserAuthInfo before
 * finishing with RESULT_OK. Child screens feed results back through onActivityResult: request 105
 * returns a slogan, and 103 and 104 return image paths. Pressing back with unsaved changes opens
 * SaveDialog, which either discards and leaves or runs the same save.
 */
package com.jalmelio.mxauth.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.R;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.AuthService;
import com.jalmelio.mxauth.ui.CompatToolbar;
import com.jalmelio.mxauth.ui.view.NetErrAndLoadView;
import com.jalmelio.mxauth.ui.view.ProfileMainView;

import java.util.ArrayList;

import rx.Subscriber;

/*个人信息编辑界面*/
public class ProfileActivity extends ChannelActivity implements View.OnClickListener
{
	/**
	 * Built only by onCreateDialog, for dialog id 100.
	 */
	public ProgressDialog progressDialog;
	private Toolbar toolbar;
	private ProfileMainView profileView;
	private Context context;
	private TextView saveButton;

	private final static String TAG = ProfileActivity.class.getName();

	/**
	 * Any non-null "slogan" extra reaches the view, so an empty string still replaces the shown
	 * slogan.
	 */
	private void applySlogan(Intent intent) {

		if (intent != null)
			if (intent.getStringExtra("slogan") != null) {
				String slogan = intent.getStringExtra("slogan");
				profileView.setSlogan(slogan);
			}
	}
	/*校验昵称：不能为空，字数不能超过16，并检查网络*/
	private boolean validateNickname(String nickname) {
		// Collects messages line by line, then shows them without the final character, which drops
		// the trailing newline; for example, an empty nickname shows only the null-name message.
		// The network check runs only when the text checks passed.
		boolean passFlag = false;
		StringBuilder stringBuilder = new StringBuilder();
		if (TextUtils.isEmpty(nickname)) {
			stringBuilder.append(getText(R.string.mxauth_user_name_null) + "\n");
		}else if (nickname.length() > 0&&nickname.length() <1){
			stringBuilder.append(getText(R.string.mxauth_user_name_lenght_less));
		} else if (nickname.length() > 16) {//当昵称超过16
			stringBuilder.append(getText(R.string.mxauth_user_name_lenght_over) + "\n");
		}
		if (stringBuilder.length() > 0) {//其中有一个异常情况存在
			Toast.makeText(this, stringBuilder.subSequence(0, stringBuilder.length() - 1), Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.mxauth_no_network), Toast.LENGTH_SHORT).show();
		} else {
			passFlag = true;
		}
		return passFlag;
	}

	private void initViews() {
		netErrView = (NetErrAndLoadView)findViewById(R.id.netErrAndLoad);
		profileView = (ProfileMainView)findViewById(R.id.mainView);
		saveButton  = (TextView) findViewById(R.id.tv_save);
		// callback, netErrView and setListener belong to ChannelActivity; this activity registers
		// itself with them.
		callback = this;
		setListener(this);
		saveButton.setOnClickListener(this);
		// The save button stays hidden and inert until the profile view reports a change.
		saveButton.setVisibility(View.GONE);
		saveButton.setClickable(false);
	}

	private void loadProfile() {
		// Reads the user from the srv AuthManager cache, the same cache that updateLocalUserInfo
		// rewrites after a save.
		profileView.setData(com.jalmelio.mxauth.srv.AuthManager.getInstance(this).getAuthInfo().user);
		profileView.setOnUserInfoChangeListener(new ProfileMainView.UserInfoChangeListener() {
			@Override
			public void onInfoChanged(boolean isChanged) {
				if (isChanged) {
					saveButton.setVisibility(View.VISIBLE);
					saveButton.setClickable(true);
				} else {
					// Reverting all edits hides the button again but keeps its space (INVISIBLE),
					// unlike the GONE used at start.
					saveButton.setVisibility(View.INVISIBLE);
					saveButton.setClickable(false);
				}
			}
		});
	}


	private void initToolbar() {
		// The toolbar is cast to CompatToolbar, so the layout must use that view for the toolbar
		// id.
		toolbar = (CompatToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		saveButton = (TextView) findViewById(R.id.tv_save);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void saveProfile() {
		final UserProfile userProfile = profileView.getProfile();
		// A null result from getProfile is treated as nothing edited, so no request is sent.
		if (userProfile == null) {
			Toast.makeText(context, "没有修改任何信息,无需保存", Toast.LENGTH_SHORT).show();
		} else {

			// The nickname is validated from the edit field's current text, while the request
			// sends the nickname held in userProfile.
			boolean validPass = validateNickname(profileView.nameEdit.getText().toString());
			if (validPass) {
				final String sex = userProfile.gender;
				Log.i(TAG,"saveProfileInfo: "+sex+":::"+userProfile.nickname+":::"+userProfile.slogan);
					// The token comes from the AuthManager in the root package and is trimmed
					// before sending; the cached profile lives in the srv AuthManager.
					AuthService.getInstance(this).updateProfile(AuthManager.getUserAuthInfo(this).token.trim()
					, sex, userProfile.nickname, userProfile.slogan)
					.subscribe(new Subscriber<ApiResultEntity<Boolean>>() {
						@Override
						public void onCompleted() {
							Log.e(TAG,"onCompleted()");
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							Log.e(TAG,"onError() "+e.getMessage());
						}

						@Override
						public void onNext(ApiResultEntity<Boolean> data) {
							// Only code 200 counts as success; other codes show the data field in
							// a toast and keep the screen open, and request errors are only
							// logged.
							if (data.code == 200) {
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();

								// Must run before changedProfile is cleared on the next line,
								// because it reads the changed fields from it.
								updateLocalUserInfo();
								profileView.changedProfile = null;
								setResult(RESULT_OK);
								finish();

							} else {
								Toast.makeText(context, "修改失败：" + data.data, Toast.LENGTH_SHORT).show();
							}

						}
					});
				}

			}


	}
	/*标记改变成功，更新用户信息本地*/
	private void updateLocalUserInfo(){
		// Only non-empty changed fields overwrite the cached user, so an emptied field keeps its
		// old value locally; the updated object is then saved back.
		UserAuthInfo userAuthInfo = com.jalmelio.mxauth.srv.AuthManager.getInstance(this).getAuthInfo();
		if(!TextUtils.isEmpty(profileView.changedProfile.nickname))
			userAuthInfo.user.nickname = profileView.changedProfile.nickname;
		if(!TextUtils.isEmpty(profileView.changedProfile.gender))
			userAuthInfo.user.gender = profileView.changedProfile.gender;
		if(!TextUtils.isEmpty(profileView.changedProfile.slogan))
			userAuthInfo.user.slogan = profileView.changedProfile.slogan;
		com.jalmelio.mxauth.srv.AuthManager.getInstance(context).saveAuthInfo(userAuthInfo);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Non-OK results are ignored. For 103 and 104, the first path in the "outputList" extra is
		// used.
		if (resultCode == RESULT_OK)
			if (requestCode == 105) {
				applySlogan(data);
			} else {
				ArrayList<String> list = data.getStringArrayListExtra("outputList");
				String path = list.get(0);
				switch (requestCode) {
					case 103:
						profileView.setAvatarImage(path);
						break;
					case 104:
						profileView.setThumbImage(path);
						break;
					default:
						break;
				}
			}
	}

	public void onClick(View v) {//点击保存按钮
		if (v.getId() == R.id.tv_save) {
			saveProfile();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mxauth_profile_activity);
		context = this;
		initToolbar();
		initViews();
		loadProfile();
	}

	@Override
 protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 100://显示ProgressDialog
				progressDialog = new ProgressDialog(this);
				progressDialog.setOwnerActivity(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.mxauth_loading));
				progressDialog.setIndeterminate(false);
				// Cancelable, so the user can dismiss the spinner with back.
				progressDialog.setCancelable(true);
				dialog = progressDialog;
				break;
			default:
				break;
		}
		return dialog;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press. Returning true consumes back, so the
		// default finish does not run when the dialog opens.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (profileView.changedProfile != null) {
				new SaveDialog(context, R.style.mxAuthShowDialog).show();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirmation shown when leaving with unsaved edits: one button discards and finishes, and
	 * the other tries the save.
	 */
	public class SaveDialog extends Dialog implements View.OnClickListener {
		private LinearLayout feedbackClose;
		private LinearLayout backClose;

		public SaveDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(context).inflate(R.layout.mxauth_profile_save_dialog, null);
			setContentView(view);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Width is 80% of the screen width, and height is also a fraction of the width: 0.31
			// when the screen is exactly 1800 pixels high, 0.38 otherwise. For example, 1080 wide
			// gives 864 by 410.
			lp.width = (int)(dm.widthPixels * 0.8);
			if (dm.heightPixels == 1800) {
				lp.height = (int)(dm.widthPixels * 0.31);
			} else {
				lp.height = (int)(dm.widthPixels * 0.38);
			}
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			// Touches outside the window do not close it.
			setCanceledOnTouchOutside(false);
			feedbackClose = (LinearLayout) view.findViewById(R.id.tm_close_feedback);
			backClose = (LinearLayout) view.findViewById(R.id.tm_close_back);
			feedbackClose.setOnClickListener(this);
			backClose.setOnClickListener(this);

		}

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tm_close_back) {
				this.dismiss();
				ProfileActivity.this.finish();

			} else if (id == R.id.tm_close_feedback) {
				// The dialog closes either way. Saving is asynchronous, so a successful save
				// finishes the activity later from its callback.
				if (NetworkUtils.isNetworkAvailable(ProfileActivity.this.context)) {
					saveProfile();

				} else {
					Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.mxauth_no_network), Toast.LENGTH_SHORT).show();
				}
				this.dismiss();
			}

		}
	}
}
