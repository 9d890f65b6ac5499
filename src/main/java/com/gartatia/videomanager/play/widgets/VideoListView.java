/*
 * A ListView for one video's detail screen. setVideoItem inflates the header holding a HeadView
 * and passes it the item. It then adds the header and installs an adapter with a single info row.
 * onActivityPause and setOnVideoAdapterListener reach into the header and adapter, so they require
 * setVideoItem to have run first.
 */
package com.gartatia.videomanager.play.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.adapter.VideoAdapter;
import com.gartatia.videomanager.play.adapter.data.VideoBaseData;
import com.gartatia.videomanager.play.adapter.data.VideoInfoData;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;

import java.util.ArrayList;
import java.util.List;

public class VideoListView extends ListView{

	private Context mContext;
	private TwGridListDefaultItemPOJO mVideoItem;
	private HeadView mHeadView;
	private VideoAdapter videoAdapter;
	public VideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void onActivityPause(){
		mHeadView.onActivityPause();
	}

	public void setOnVideoAdapterListener(VideoAdapter.OnVideoAdapterListener listener){
		
		videoAdapter.setOnVideoAdapterListener(listener);
	}
	
	/**
	 * Each call adds another header and replaces the adapter. The header is added before
	 * setAdapter, which older Android releases require.
	 */
	public void setVideoItem(TwGridListDefaultItemPOJO videoItem){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		mVideoItem = videoItem;
		// Inflating with the list as parent but not attaching gives the header list layout params;
		// addHeaderView does the attaching.
		View headView = inflater.inflate(R.layout.tw_video_head_layout, VideoListView.this, false);
		mHeadView = (HeadView)headView.findViewById(R.id.video_head_view);
		mHeadView.setVideoItem(mVideoItem);
		addHeaderView(headView);
		
		List<VideoBaseData> list = new ArrayList<VideoBaseData>();
		// The only row is a fixed caption line followed by the item's title.
		list.add(new VideoInfoData("这里是视频的信息哦！\n"+mVideoItem.getTitle()));
		
		videoAdapter = new VideoAdapter(mContext, list);
		this.setAdapter(videoAdapter);
	}
}
