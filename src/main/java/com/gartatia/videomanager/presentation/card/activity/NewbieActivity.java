/*
 * Shows a screen with a title bar, a back button, an optional record button and a report fragment,
 * all set up from two Intent extras. onCreate reads the "title" and "type" extras before initViews
 * runs, because both the title text and the record button depend on them. Only type 1 shows the
 * record button, which opens the recording screen with the same title.
 */
package com.gartatia.videomanager.presentation.card.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.fragment.NewbieReportFragment;
import com.gartatia.videomanager.presentation.home.activities.IBaseActivity;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;

public class NewbieActivity extends IBaseActivity{
	
	private final String TAG=NewbieActivity.class.getSimpleName();
	private String title;
	private int type;
	
	private ImageView recordButton;
	
	private void initViews(){
		
		recordButton = (ImageView) findViewById(R.id.img_show);
		updateRecordButton();
		showTitle();
		findViewById(R.id.img_report_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		
		// Replace rather than add, so whatever already sits in the frame container is swapped out
		// for the new report fragment.
		NewbieReportFragment item=new NewbieReportFragment();
		ft.replace(R.id.frame_layout_newbie, item);
		ft.commit();

	}
	/**
	 * 显示title
	 */
	private void showTitle(){
		TextView titleTv=(TextView) findViewById(R.id.tv_report_title);
		// A missing title extra leaves the layout's own text in place.
		if(title!=null){
			titleTv.setText(title);
		}
	}

	/**
	 * 更新录制按钮
	 */
	private void updateRecordButton(){
		// Type 1 is the only value that shows the button. Any other type, including the -1 default
		// when the extra is absent, hides it with GONE so it takes no space.
		if(type == 1){
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewbieActivity.this, MediaRecordActivity.class);
					intent.putExtra("title",title);
					startActivity(intent);
				}
			});
		}else if(type == 2){
			recordButton.setVisibility(View.GONE);
		}else{
			recordButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbie);
		IBaseActivity.addActivity(this);
		Intent intent=getIntent();
	    title=intent.getStringExtra("title");
	    type = intent.getIntExtra("type", -1);
		initViews();
	}

}
