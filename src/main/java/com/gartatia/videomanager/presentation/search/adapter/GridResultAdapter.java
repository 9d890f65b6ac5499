/*
 * Shows a grid of cover images in a RecyclerView, optionally followed by one footer row that shows
 * loading or an error message. setItems supplies the list and turns the footer on, and addItems
 * appends a later page. getItemCount and getItemViewType treat the last position as the footer
 * while it is on. Binding an item loads its cover into the cell and, when it can, wires a click
 * that hands the item to the hosting context's navigation callbacks.
 */
package com.gartatia.videomanager.presentation.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.pojo.GridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.common.view.recycler.RecyclerFooterView;

import java.util.ArrayList;

/**
 *
 * 用于显示列表的adapter
 *
 */
public class GridResultAdapter extends RecyclerView.Adapter<GridResultAdapter.GridItemHolder> {
	private static final String TAG = GridResultAdapter.class.getName();
	
	private Context context;
	private NavigationCallbacks clickListener;
	private RecyclerFooterView footerView;
	
	public final int SPAN_COUNT = 3;
	
	private ArrayList<GridListDefaultItemPOJO> items;
	
	public final int TYPE_ITEM = 1;				// Item
	public final int TYPE_FOOTER = 2;			// Footer

	private int columnCount = 3;	// 一行显示N个
	/**
	 * Becomes true on the first setItems call and is never cleared here, so from then on the
	 * footer row is always counted.
	 */
	private Boolean hasFooter = false;
	
	public GridResultAdapter(Context context){
		
		this.context = context;

		if ( context instanceof NavigationCallbacks) {
			this.clickListener = (NavigationCallbacks) context;
		}

		// The footer is inflated once and kept, so showFooterLoading and showFooterError can
		// change it whether or not it is currently bound.
		this.footerView = (RecyclerFooterView) LayoutInflater.from(this.context).inflate(R.layout.tm_common_recycler_footer, null);
	}


	
	// 每个位置都只占一格
	public int getSpanSize(int position){
		
		// Every position, including the footer, takes one span.
		return 1;
	}
	
	/**
	 * 创建不同类型的holder
	 * @param parent
	 * @param viewType
	 * @return
	 */
	public GridItemHolder createItemHolder(ViewGroup parent, int viewType) {

		View v = null;
		
		if (viewType == TYPE_ITEM) {			// 主UI
			v = LayoutInflater.from(context).inflate(R.layout.tm_common_universal_image_width, null);

		} else if (viewType== TYPE_FOOTER) {	// Footer，正在加载中
			// Footer holders reuse the single footerView created in the constructor instead of
			// inflating a new one.
			v = this.footerView;
		} 
		
		return new GridItemHolder(v);
	}

	
	public void showFooterLoading(){
		this.footerView.showLoading();
	}

	/**
	 * 绑定view和数据
	 * @param holder
	 * @param position
     */
	public void bindItem(GridItemHolder holder, int position) {
		
		// With the footer on, the last position is the footer: 9 items give a count of 10,
		// position 9 shows loading, and positions 0 to 8 read items.
		if (this.hasFooter && position == getItemCount() - 1) {
			this.footerView.showLoading();

		} else {

			final GridListDefaultItemPOJO item = items.get(position);
			UniversalImageView itemView = (UniversalImageView) holder.itemView;

			itemView.setData(item.cover);

			// A click handler is attached only when the item has a target and the context
			// implements NavigationCallbacks; otherwise a recycled cell's earlier one is cleared.
			if (item.isTargetAvailable() && this.clickListener != null) {

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.openTarget(item);
					}
				});

			} else {
				itemView.setOnClickListener(null);
			}
		}
		
	}
	
	public void showFooterError(String error){
		this.footerView.showMessage(error);
	}
	
	public void setItems(ArrayList<GridListDefaultItemPOJO> items) {
		this.items = items;
		notifyDataSetChanged();
		this.hasFooter = true;
	}


	/**
	 * Appends to the list passed to setItems, so setItems must be called first; the footer stays
	 * last because it is counted after the items.
	 */
	public void addItems(ArrayList<GridListDefaultItemPOJO> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		int count = 0;

		if (items != null) {
			count += items.size();
		}

		return (this.hasFooter) ? count + 1 : count;
	}

	@Override
	public int getItemViewType(int position) {

		if (this.hasFooter && position == getItemCount() - 1) {
			return TYPE_FOOTER;

		} else	{
			return TYPE_ITEM;
		}
	}

	@Override
	public void onBindViewHolder(GridItemHolder holder, int position) {
		this.bindItem(holder, position);
	}

	@Override
	public GridItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createItemHolder(parent, viewType);
	}

	public static class GridItemHolder extends RecyclerView.ViewHolder {

		GridItemHolder(View v) {
			super(v);
		}
	}
}
