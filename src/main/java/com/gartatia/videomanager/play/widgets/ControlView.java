/*
 * Builds a count badge in code: the constructor adds a centered icon, then a white text pinned to
 * the bottom center, then shows 0. setNum later rewrites that text.
 */
package com.gartatia.videomanager.play.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;

public class ControlView extends RelativeLayout{
	
	private Context mContext;
	private TextView textNum;
	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		addImage();
		// addText must run before setNum, which writes into the textNum it creates.
		addText();
		
		setNum(0);
	}

	private void addImage(){
		ImageView image = new ImageView(mContext);
		image.setImageResource(R.drawable.tm_message_like_icon);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(image,params);
	}
	
	private void addText(){
		
		textNum = new TextView(mContext);
		textNum.setTextSize(15);
		textNum.setTextColor(Color.WHITE);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Lifts the count 20 pixels above the bottom edge so it sits over the icon area.
		params.setMargins(0, 0, 0, 20);
		addView(textNum,params);
	}
	
	/**
	 * Counts below 1000 are shown as they are, for example 42 as "42"; 1000 or more shows "999+".
	 */
	public void setNum(int num){
		
		if(num < 1000){
			
			textNum.setText(""+num);
		}else{
			
			textNum.setText("999+");
		}
	}
}
