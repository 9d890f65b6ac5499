/*
 * A clickable LinearLayout whose image and label children are looked up once inflation from XML
 * finishes, so callers can then swap its icon and text.
 */
package com.gartatia.videomanager.play.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;

public class ControlImageView extends LinearLayout{
	
	private int imageId = 0;
	private ImageView imageView;
	private TextView textView;
	public ControlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		imageView = (ImageView)findViewById(R.id.media_play_image);
		textView = (TextView)findViewById(R.id.media_play_text);
	}

	/**
	 * Reloads the image only when the id changes; imageId starts at 0, so the first nonzero id is
	 * loaded.
	 */
	public void setImageId(int id){
		if(imageId != id){
			
			imageId = id;
			
			imageView.setImageResource(imageId);
		}
	}
	
	public void setText(String text){
		if(textView != null){
			
			textView.setText(text);
		}
	}
	
}
