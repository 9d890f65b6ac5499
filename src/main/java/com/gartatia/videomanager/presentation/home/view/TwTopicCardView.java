/*
 * Card showing two topics side by side, each with a '#'-wrapped title and a rounded thumbnail;
 * tapping a thumbnail opens that topic's target URL. The child views are looked up in
 * onFinishInflate, so the card must be inflated from a layout before bindTopics fills them.
 * bindTopics must also run before any tap, since onClick reads the stored topics.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.pojo.TwCardTopicPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TwTopicCardView extends LinearLayout implements View.OnClickListener {

	// 运动聚合
	private UniversalImageView motionGatherImage;
	// 新人福利
	private UniversalImageView newbieWelfareImage;
	// 运动聚合
	private TextView motionGatherText;
	// 新人福利
	private TextView newbieWelfareText;

	private TwCardTopicPOJO firstTopic;
	private TwCardTopicPOJO secondTopic;

	private Context context;

	public TwTopicCardView(Context context) {
		this(context, null);
	}

	/**
	 * 给两个专题布局赋值
	 * 
	 * @param topics
	 */
	public void bindTopics(ArrayList<TwCardTopicPOJO> topics) {
		// Needs at least two entries: index 0 fills the first slot and index 1 the second. A
		// shorter list throws IndexOutOfBoundsException, and entries after the second are ignored.
		firstTopic = topics.get(0);
		motionGatherText.setText("#" + firstTopic.title + "#");
		Log.i("info", "initData: mFirstTopic.thumb:::" + firstTopic.thumb);
		// The 4 dp corner radius is turned into pixels for the screen's density.
		motionGatherImage.setCornersRadius(DisplayUtils.dpToPx(context, 4.0F));
		motionGatherImage
				.setImageUrl(firstTopic.thumb);
		secondTopic = topics.get(1);
		newbieWelfareText.setText("#" + secondTopic.title + "#");
		newbieWelfareImage.setCornersRadius(DisplayUtils.dpToPx(context, 4.0F));
		newbieWelfareImage.setImageUrl(secondTopic.thumb);
	}

	@Override
	public void onClick(View view) {
		if (view == motionGatherImage) {
			// A topic without a target URL leaves its thumbnail inert. Otherwise a view intent for
			// the URL is started with the topic title and a type of 1 as extras.
			if (firstTopic.targetUrl != null) {
				Log.i("info", "onClick:   mFirstTopic  targetUri:::"
						+ firstTopic.targetUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(firstTopic.targetUrl));
				intent.putExtra("title", firstTopic.title);
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		} else if (view == newbieWelfareImage) {
			// Same as the first slot, except that a launch here also records an analytics event.
			if (secondTopic.targetUrl != null) {
				Log.i("info", "onClick:  mSecondTopic   targetUri:::"
						+ secondTopic.targetUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(secondTopic.targetUrl));
				intent.putExtra("title", secondTopic.title);
				intent.putExtra("type", 1);
				context.startActivity(intent);
				// 聚合页统计
				MobclickAgent.onEvent(context, "do_onclck_zhuanti_100");
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		motionGatherImage = (UniversalImageView) findViewById(R.id.img_motion_gather);
		motionGatherImage.setOnClickListener(this);
		newbieWelfareImage = (UniversalImageView) findViewById(R.id.img_newbie_welfare);
		newbieWelfareImage.setOnClickListener(this);
		motionGatherText = (TextView) findViewById(R.id.tv_motion_gather);
		newbieWelfareText = (TextView) findViewById(R.id.tv_newbie_welfare);
	}

	/**
	 * Only this constructor stores the context that bindTopics and onClick use; the one-argument
	 * form delegates here.
	 */
	public TwTopicCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

}
