/*
 * Signs the user in through QQ or Weibo. Each button builds a platform login helper with this
 * activity as its callback. The helper reports an open id and access token, and AuthService
 * exchanges them for a UserAuthInfo. A non-null result finishes the activity with RESULT_OK and
 * the launching intent; a null result keeps it open with a toast. Platform SDK screens report back
 * through onActivityResult, which routes QQ data to the Tencent SDK and every other request to the
 * Weibo SSO handler. The progress bar is the shared UI state: it is shown before each request and
 * hidden on completion, error or any returned activity result.
 */
package com.jalmelio.mxauth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalmelio.mxauth.ApiConfig;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.platform.qq.QqLogin;
import com.jalmelio.mxauth.platform.weibo.WeiboLogin;
import com.jalmelio.mxauth.srv.AuthService;
import com.tencent.tauth.Tencent;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements QqLogin.QqLoginCallback ,WeiboLogin.WeiboLoginCallback{

	private static final String TAG = LoginActivity.class.getName();

	/**
	 * Both helpers are created on button press, and onActivityResult rebuilds either one when it
	 * is null, so returned SDK data still has a helper to go to.
	 */
	WeiboLogin weiboLogin;
	QqLogin qqLogin;

	private ProgressBar loadingBar;

	/**
	 * Only hides the progress bar and logs the intent, so it needs loadingBar to be found already;
	 * that is why onCreate calls it last.
	 */
	private void handleIntent() {
		setLoading(false);
		Intent intent = getIntent();
		intent.getAction();

		Log.d(TAG,ApiConfig.getBaseUrl() +"WECHAT_APP_ID");
		Log.d(TAG, intent.toString());
	}

	/**
	 * Only code 1003, used by both login success paths, returns RESULT_OK with the current intent;
	 * any other code finishes without setting a result here.
	 */
	private void finishWithResult(int code) {
		if (code == 1003) {
			setResult(RESULT_OK, getIntent());
		}

		finish();
	}

	private void setLoading(boolean val) {
		loadingBar.setVisibility(val ? View.VISIBLE : View.GONE);
	}

	private void bindButtons() {
		ImageView qqBtn = (ImageView) findViewById(R.id.qqBtn);

		ImageView weiboBtn = (ImageView) findViewById(R.id.weiboBtn);


		qqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//qq
				qqLogin = new QqLogin(LoginActivity.this,LoginActivity.this);
				setLoading(true);
				qqLogin.login();
			}
		});




		weiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading(true);
				weiboLogin = new WeiboLogin(LoginActivity.this, LoginActivity.this);
				weiboLogin.login();
			}
		});




	}

	@Override
	public void onQqLoginSuccess(final String openId, final String accessToken) {
		// Both values must be non-empty before the server exchange starts; otherwise only a toast
		// is shown.
		if(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
			setLoading(true);

			Log.v("info", "QQ登录");
			//导入第三方数据 qq登录
			AuthService.getInstance(this).loginQq(openId, accessToken)

					.subscribe(new Subscriber<UserAuthInfo>() {
						@Override
						public void onCompleted() {
							setLoading(false);
						}

						@Override
						public void onError(Throwable e) {
							setLoading(false);
							Log.e("info", "QQ登录错误：" + e.toString());
						}

						@Override
						public void onNext(final UserAuthInfo data) {


							// Success finishes the activity, so the spinner is not hidden in this
							// branch; a null result keeps the screen open for another attempt.
							if(data!=null) {
								finishWithResult(1003);
								Log.i("info","onNext: openid:"+openId);
							}else{
								Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
							}
						}


					});

		}

		else
		{
			Toast.makeText(this,"QQ登录异常", Toast.LENGTH_SHORT).show();

		}

	}
	@Override
	public void onSuccess(final String openId, final String accessToken){
		// Same exchange as the QQ path, but through loginWeibo, with the two values WeiboLogin
		// passes to this callback.
		if(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
			setLoading(true);


			AuthService.getInstance(this).loginWeibo(openId, accessToken)

					.subscribe(new Subscriber<UserAuthInfo>(){
						@Override
						public void onCompleted() {
							setLoading(false);
						}


						@Override
						public void onError(Throwable e) {
							setLoading(false);
							Log.e("authlog", "微博登录错误：" + e.toString());

						}

						@Override
						public void onNext(UserAuthInfo data) {
							if(data!=null) {
								finishWithResult(1003);
							}else{
								Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
							}


						}
					});




		}else{
			Toast.makeText(this,"微博登录异常", Toast.LENGTH_SHORT).show();

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The spinner is cleared for every returned result, including the non-OK results that
		// return early below.
		setLoading(false);

		if (resultCode != RESULT_OK) {
			return;
		}

		try {

		Log.d(TAG, "resultCode:" + requestCode + " resultCode:" + resultCode);

		if (data == null) {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}



            else if (requestCode == 11101) {
                //qq
                Log.d(TAG, "Tencent.onActivityResultData");
                // This QQ branch needs a QqLogin whose listener receives the parsed data; if the
                // field is empty, a new helper with this activity as callback is made first.
                if (qqLogin == null) {

                    qqLogin = new QqLogin(this,this);
                }
                Tencent.handleResultData(data, qqLogin.listener);
            } else {

                if (weiboLogin == null) {
                    weiboLogin = new WeiboLogin(this, this);
                }
                // Every request code other than the QQ one is treated as Weibo, and the data is
                // forwarded only when the helper holds an SSO handler.
                if (weiboLogin.ssoHandler != null) {

                    weiboLogin.ssoHandler.authorizeCallBack(requestCode, resultCode, data);

                }
            }
		}catch (Exception e){
			// Any exception from the SDK handlers ends in the same failure toast instead of
			// escaping the callback.
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mxauth_login_activity);
		super.onCreate(savedInstanceState);
		loadingBar = (ProgressBar) findViewById(R.id.loginProgress);
		bindButtons();
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes finishWithResult return the latest intent as the
		// result.
		setIntent(intent);
		handleIntent();
	}

}
