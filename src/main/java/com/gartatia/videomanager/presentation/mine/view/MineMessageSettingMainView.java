/*
 * Shows five on/off notification switches and flips each one on tap. Each switch keeps its state
 * as a Boolean in its view tag, and its image follows that tag. onFinishInflate seeds every tag
 * with false and makes this view the listener, and onClick sends any of the five switches to
 * toggleSwitch.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatia.videomanager.R;

public class MineMessageSettingMainView extends LinearLayout implements View.OnClickListener{

	private View commentSwitch;
	private View newFunSwitch;
	private View messageSwitch;
	private View likeSwitch;
	private View commentRightSwitch;
	
	public MineMessageSettingMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Treats the Boolean tag as the current state and inverts both tag and image. The tag must
	 * already be set, since a null tag fails when unboxed; onFinishInflate sets it for all five
	 * switches.
	 */
	public void toggleSwitch(ImageView view){
		if ((Boolean)view.getTag()) {//on
			view.setTag(false);
			view.setImageResource(R.drawable.tm_common_on_off_off);
		}else {//off
			view.setTag(true);
			view.setImageResource(R.drawable.tm_common_on_off_on);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == commentSwitch) {
			// Each switch must be an ImageView in the layout for this cast to hold.
			toggleSwitch((ImageView)v);
		}else if (v == newFunSwitch) {
			toggleSwitch((ImageView)v);
		}else if (v == messageSwitch) {
			toggleSwitch((ImageView)v);
		}else if (v == likeSwitch) {
			toggleSwitch((ImageView)v);
		}else if (v == commentRightSwitch) {
			toggleSwitch((ImageView)v);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		commentRightSwitch = findViewById(R.id.commentRightSwitch);
		likeSwitch = findViewById(R.id.likeSwitch);
		messageSwitch = findViewById(R.id.messageSwitch);
		newFunSwitch = findViewById(R.id.newFunSwitch);
		commentSwitch = findViewById(R.id.commentSwitch);
		
		// Tags start at false, so the first tap turns a switch on.
		commentSwitch.setTag(false);
		newFunSwitch.setTag(false);
		messageSwitch.setTag(false);
		likeSwitch.setTag(false);
		commentRightSwitch.setTag(false);
		
		commentRightSwitch.setOnClickListener(MineMessageSettingMainView.this);
		likeSwitch.setOnClickListener(MineMessageSettingMainView.this);
		messageSwitch.setOnClickListener(MineMessageSettingMainView.this);
		newFunSwitch.setOnClickListener(MineMessageSettingMainView.this);
		commentSwitch.setOnClickListener(MineMessageSettingMainView.this);
	}

}
