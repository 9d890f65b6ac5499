/*
 * A reusable list row with a title and an optional notify label. Both labels are found by id in
 * onFinishInflate, so the setters must only run after inflation.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;

public class MinePublicItemView extends RelativeLayout{

	protected TextView titleText;
	protected TextView notifyText;
	
	public MinePublicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleText = (TextView)findViewById(R.id.itemTitle);
		notifyText = (TextView)findViewById(R.id.itemNotify);
	}
	
	public void setData(String string) {
		setItemTitle(string);
	}
	
	/**
	 * Null or empty text clears the label and removes it from layout with GONE; any other text
	 * sets it and makes it visible.
	 */
	public void setItemNotify(String string){
		if (!TextUtils.isEmpty(string)) {
			notifyText.setText(string);
			notifyText.setVisibility(View.VISIBLE);
		} else {
			notifyText.setText("");
			notifyText.setVisibility(View.GONE);
		}
	}
	
	public void setItemNotifyOnClickListener(View.OnClickListener l){
		notifyText.setOnClickListener(l);
	}
	
	public void setItemTitle(String string){
		titleText.setText(string);
	}
}
