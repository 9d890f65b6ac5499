/*
 * Hosts the main personal-center screen inside a RefreshLayout: a MineHeaderView on top and six
 * MinePublicItemView entries below it. onFinishInflate looks up these children and makes this view
 * the click listener of all six entries, and setUserAuth passes login state on to the header.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.mine.activities.MineActivity;
import com.gartatia.videomanager.presentation.mine.pojo.MinePOJO;
import com.jalmelio.mxauth.entity.UserAuthInfo;

public class MineMainView extends RefreshLayout implements View.OnClickListener{


	/**
	 * Null when the layout has no headerView child, which is why setUserAuth checks it.
	 */
	private MineHeaderView headerView;
	
	private MinePublicItemView localThemeItem;
	private MinePublicItemView localAppsItem;
	private MinePublicItemView mineThemesItem;
	private MinePublicItemView favoritesItem;
	private MinePublicItemView communityItem;
	private MinePublicItemView diyThemeItem;
	
	private MineActivity activity;
	
	public MineMainView(Context context) {
		this(context, null);
	}
	
	public MineMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// activity stays null when the context is not a MineActivity.
		if (context instanceof MineActivity) {
			activity = (MineActivity)context;
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headerView = (MineHeaderView)findViewById(R.id.headerView);
		
		// Every entry routes its taps to this view's onClick; the casts need each id to be a
		// MinePublicItemView in the layout.
		localThemeItem = (MinePublicItemView)findViewById(R.id.localTheme);
		localAppsItem = (MinePublicItemView)findViewById(R.id.localApps);
		localThemeItem.setOnClickListener(MineMainView.this);
		localAppsItem.setOnClickListener(MineMainView.this);
		
		mineThemesItem = (MinePublicItemView)findViewById(R.id.mineThemes);
		favoritesItem = (MinePublicItemView)findViewById(R.id.mineFavorites);
		diyThemeItem = (MinePublicItemView)findViewById(R.id.diyTheme);
		communityItem = (MinePublicItemView)findViewById(R.id.mineCommunity);
		mineThemesItem.setOnClickListener(MineMainView.this);
		favoritesItem.setOnClickListener(MineMainView.this);
		diyThemeItem.setOnClickListener(MineMainView.this);
		communityItem.setOnClickListener(MineMainView.this);
	}

	public void setData(MinePOJO pojo) {

	}
	
	/**
	 * Does nothing until onFinishInflate has found a header.
	 */
	public void setUserAuth(UserAuthInfo userAuth) {
		if (headerView != null) {
			headerView.setUserAuth(userAuth);
		}
	}

}
