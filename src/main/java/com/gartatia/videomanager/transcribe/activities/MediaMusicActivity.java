/*
 * Lets the user pick music from a network tab or a local tab and returns the trimmed file's path
 * to the caller. A radio group switches between two fragments that share one container; each
 * fragment is created on first use and then hidden or shown. The Done button asks the visible
 * fragment to save. Trimming progress arrives through onMusicWait, registered as each fragment's
 * listener, which shows the progress dialog and finally sets the result and closes.
 */
package com.gartatia.videomanager.transcribe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.media.MediaScanHelper;
import com.gartatia.videomanager.transcribe.fragments.MusicBaseFragment;
import com.gartatia.videomanager.transcribe.fragments.NativeMusicFragment;
import com.gartatia.videomanager.transcribe.fragments.NetMusicFragment;

/**
 * 音乐选择
 */
public class MediaMusicActivity extends MediaBaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, MusicBaseFragment.OnMusicWaitListener {

	/**
	 * Null until its tab is first selected; after that it stays attached, so switching tabs hides
	 * it rather than recreating it.
	 */
	private NetMusicFragment mNetMusicFragment = null;
	private NativeMusicFragment mNativeMusicFragment = null;
	private FragmentManager fragmentManager;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_media_music);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.preview_title_layout);
		setSupportActionBar(mToolbar);
		MediaScanHelper.scanIfDue(mContext);
		initView();
	}

	private void initView() {
		fragmentManager = getSupportFragmentManager();
		((TextView) findViewById(R.id.media_title_text)).setText("选择音乐");
		findViewById(R.id.media_title_back).setOnClickListener(this);
		TextView btnNext = (TextView) findViewById(R.id.media_title_right);
		btnNext.setText("完成");
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setOnClickListener(this);

		final RadioGroup musicGroup = (RadioGroup) findViewById(R.id.music_group);
		musicGroup.setOnCheckedChangeListener(this);
		// Called directly so the network tab is created and shown at start without waiting for the
		// radio group to fire.
		this.onCheckedChanged(musicGroup, R.id.net_music);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every existing fragment is hidden first, so after commit only the chosen one is visible;
		// an unknown checkedId leaves both hidden.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mNetMusicFragment != null)
			transaction.hide(mNetMusicFragment);
		if (mNativeMusicFragment != null)
			transaction.hide(mNativeMusicFragment);

		// For example, a first tap on the local tab hides the network fragment and adds a new
		// local one; returning to the network tab hides the local one and shows the existing
		// network fragment.
		if (checkedId == R.id.net_music) {
			if (mNetMusicFragment == null) {
				mNetMusicFragment = new NetMusicFragment();
				// The listener is set before the fragment is added, so its onMusicWait calls
				// always reach this activity.
				mNetMusicFragment.setOnMusicWaitListener(this);
				transaction.add(R.id.music_frame, mNetMusicFragment);
			} else {
				transaction.show(mNetMusicFragment);
			}
		} else if (checkedId == R.id.native_music) {
			if (mNativeMusicFragment == null) {
				mNativeMusicFragment = new NativeMusicFragment();
				mNativeMusicFragment.setOnMusicWaitListener(this);
				transaction.add(R.id.music_frame, mNativeMusicFragment);
			} else {
				transaction.show(mNativeMusicFragment);
			}
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_title_back) {
			finish();
		} else if (v.getId() == R.id.media_title_right) {
			// initView has already created the network fragment. If that fragment is hidden, the
			// local tab was the last one selected, so that fragment is asked to save instead.
			if (mNetMusicFragment.isHidden()) {
				mNativeMusicFragment.save();
			} else {
				mNetMusicFragment.save();
			}

		}
	}

	@Override
	public void onMusicWait(boolean isWaiting, String filePath) {
		Log.v("ygl", "choose music and filePath is " + filePath);
		// true means trimming has started. false means it is done, and filePath is returned as
		// "outPath" with RESULT_OK; a null filePath means the cut failed and the screen stays.
		if (isWaiting) {
			showProgress("提示", "截取中……", -1);
		} else {
			hideProgress();
			// Returns before setting any result, leaving the user on the music screen to choose
			// again.
			if (filePath == null) {
				Toast.makeText(this, "截取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("outPath", filePath);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

}
