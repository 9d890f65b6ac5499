/*
 * Feeds a list of search tags to an AdapterView, showing each tag's name in a TextView inflated
 * from the recommendation layout.
 */
package com.gartatia.videomanager.presentation.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.search.pojo.SearchTagPOJO;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchTagPOJO.SearchTag>tags;
	
	public SearchTagAdapter(Context context){
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tags=new ArrayList<SearchTagPOJO.SearchTag>();
	}
	
	/**
	 * Copies the given tags into the adapter's own list, replacing earlier ones, so later changes
	 * to the caller's list are not seen.
	 */
	public void setTags(List<SearchTagPOJO.SearchTag>tags){
		this.tags.clear();
		this.tags.addAll(tags);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setTags calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv=null;
		// A recycled convertView is reused and only its text is replaced.
		if(convertView==null){
			tv=(TextView) inflater.inflate(R.layout.tm_search_recommend_textview,parent,false);
		}else{
			tv=(TextView)convertView;
		}
		tv.setText(tags.get(position).tagname);
		return tv;
	}
}
