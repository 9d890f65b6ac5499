/*
 * Runs the splash screen, picking a cover from the cached open-screen response or a bundled
 * drawable. A background request refreshes that cache: a code 200 reply is stored as JSON under
 * "open", and the app version is saved beside it. onCreate compares that saved version with the
 * current one to decide whether to ask again. A runnable posted for 2 seconds later opens
 * IMainActivity. It skips this only when openClicked has been set by one of the two buttons.
 */
package com.gartatia.videomanager.presentation.entry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.data.api.ApiRequest;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.entry.pojo.OpenPOJO;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.util.PrefUtils;
import com.mx.zendezo.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscriber;

/**
 * Splash screen. It shows the cached cover, refreshes the cache at most once per app version, and
 * moves to the main screen after 2 seconds unless it was left before.
 */
public class SplashScreenActivity extends BaseActivity {
	UniversalImageView coverImage;
	SharedPreferences prefs;
	/**
	 * Parsed in onCreate from the "open" preference; stays null when that preference is empty.
	 */
	private OpenPOJO openData;
	/**
	 * Set by either open button; once true, the delayed runnable neither starts the main screen
	 * nor finishes this activity.
	 */
	private boolean openClicked = false;
	private Handler startHandler = new Handler();

	/**
	 * Hands any intent URI to openUri but, unlike EmptyActivity, does not finish, so the splash
	 * timer still runs.
	 */
	private void handleIntentData() {
		Uri data = getIntent().getData();
		if(data != null) {
			openUri(data);
		}
	}

	private void bindOpenButtons() {
		View homeBtn = findViewById(R.id.tm_open_home_btn);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openClicked = true;
			}
		});
		View clubBtn = findViewById(R.id.tm_open_club_btn);
		clubBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openClicked = true;
			}
		});

		homeBtn.setVisibility(View.GONE);
		clubBtn.setVisibility(View.GONE);
	}

	/**
	 * Fetches url as an OpenPOJO on the io scheduler and delivers on the main thread, so the
	 * subscriber can touch preferences and views directly.
	 */
	private Observable<OpenPOJO> buildOpenRequest(String url) {
		return ApiRequest.getInstance().getRawData(url, OpenPOJO.class)
						 .subscribeOn(rx.schedulers.Schedulers.io())
						 .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
	}

	private void requestOpenData() {
		buildOpenRequest(AppConfig.OPEN_URL).subscribe(new Subscriber<OpenPOJO>() {
			public void handleResponse(OpenPOJO response) {
				// Only code 200 is cached; any other code leaves the stored JSON and the version
				// marker unchanged, so the next launch asks again.
				if(response.code == 200){
					Gson gson = new Gson();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("open", gson.toJson(response));
					editor.commit();
					// Saving the current version is what stops onCreate from requesting again
					// until AppVersion changes.
					PrefUtils.putPrefString(DownloadManager.appContext, "last_open_splash", AppVersion.getVersion());
				}
			}

			@Override public void onCompleted() {
			}
			// Errors are only logged; the version marker stays unchanged, so the request repeats
			// on the next launch.
			@Override public void onError(Throwable e) {
				Log.v("splash", "获取数据" + e.toString());
			}
			@Override public void onNext(OpenPOJO response) {
				handleResponse(response);
			}
		});
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setPageName("/splashScreen/");
		handleIntentData();

		// The same preference file that handleResponse writes the "open" JSON into.
		prefs = getSharedPreferences("miaoying",MODE_PRIVATE);
		String data = prefs.getString("open", "");
		if(!TextUtils.isEmpty(data)) {
			openData = new Gson().fromJson(data, OpenPOJO.class);
		}

		setContentView(R.layout.tm_splashscreen_activity);

		coverImage = (UniversalImageView) findViewById(R.id.tm_open_bg);
		// The server cover is shown only when the cached list has an entry and Wi-Fi is connected;
		// otherwise the bundled splash drawable is used.
		if (openData != null && openData.data != null && openData.data.list != null
				&& !openData.data.list.isEmpty() && NetworkUtils.isWifiConnected(this)) {
			coverImage.setImageURI(openData.data.list.get(0).cover);
		} else {
			coverImage.setImageResource(R.drawable.tw_video_splash);
		}

		// Requests fresh data whenever the stored marker differs from the current version string.
		String lastVersion = PrefUtils.getPrefString(this, "last_open_splash", "");
		if(!lastVersion.equals(AppVersion.getVersion())) {
			requestOpenData();
		}

		// Starts a service in this app by action name; setPackage limits the intent to this
		// package.
		Intent intent = new Intent();
		intent.setAction("com.mixiu.clear.temp.file");
		intent.setPackage(getPackageName());
		startService(intent);

		// openClicked is read when the runnable fires, not when it is posted, so a click during
		// the 2 seconds still cancels the move.
		startHandler.postDelayed(new Runnable() {
			@Override public void run() {
				if (!openClicked) {
					Intent intent = new Intent(SplashScreenActivity.this, IMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);

		MobclickAgent.onEvent(DownloadManager.appContext, "comein_1012");

		// Runs after setContentView, since findViewById needs the inflated layout.
		bindOpenButtons();
	}

	@Override protected void onDestroy() {
		// Leaving within the 2 seconds (e.g. back) drops the timed move to the main screen.
		startHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
