/*
 * Shows sub-tags in a RecyclerView with an optional loading footer after the last row. Positions 0
 * to subTags.size()-1 are sub-tag rows. With footerVisible set and a non-null list, one more
 * position, equal to the list size, uses the single footer view inflated in the constructor. Each
 * row shows name, description, circular icon and a rank change coloured by its sign. A row opens
 * its target through the hosting context when that context implements NavigationCallbacks.
 */
package com.gartatia.videomanager.presentation.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.common.view.recycler.RecyclerFooterView;
import com.gartatia.videomanager.presentation.home.pojo.TagsPOJO;

import java.util.ArrayList;

/**
 * 子标签列表，可显示加载更多的底部视图
 */
public class SubTagsAdapter extends RecyclerView.Adapter {
	/**
	 * View type ids returned by getItemViewType and checked in createHolder.
	 */
	public final int typeItem = 0;
	public final int typeFooter = 1;

	private Context context;
	private ArrayList<TagsPOJO.SubTags> subTags;
	private NavigationCallbacks callbacks;
	private Boolean footerVisible = false;
	/**
	 * One instance handed to every footer holder, inflated up front so it exists before the footer
	 * is first shown.
	 */
	private RecyclerFooterView footerView;

	private Drawable upDrawable;
	private Drawable downDrawable;

	public SubTagsAdapter(Context context) {
		this.context = context;
		footerView = (RecyclerFooterView) LayoutInflater.from(this.context)
				.inflate(R.layout.tm_common_recycler_footer, null);

		// Clicks work only when the given context implements NavigationCallbacks; otherwise
		// callbacks stays null and bindItem clears every row's listener.
		if (context instanceof NavigationCallbacks) {
			callbacks = (NavigationCallbacks) context;
		}
		upDrawable = context.getResources().getDrawable(
				R.drawable.tm_common_theme_download_number_up);
		downDrawable = context.getResources().getDrawable(
				R.drawable.tm_common_theme_download_number_down);
	}

	/**
	 * The footer type reuses footerView instead of inflating; rows inflate against parent for
	 * layout params but with attach false, since RecyclerView adds them itself.
	 */
	public SubTagViewHolder createHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == typeFooter) {
			view = footerView;
		} else {
			view = LayoutInflater
					.from(context)
					.inflate(
							R.layout.tm_home_view_tags_subtagitem,
							parent, false);
		}
		return new SubTagViewHolder(view);
	}

	public void clear() {
		subTags = new ArrayList<TagsPOJO.SubTags>();
		this.notifyDataSetChanged();
	}

	public void bindItem(SubTagViewHolder holder, int position) {
		// The footer position has no data behind it, and its holder never looked up the row views,
		// so nothing is bound.
		if (footerVisible && subTags != null && position == subTags.size()) {
			return;
		}

		final TagsPOJO.SubTags subTag = subTags.get(position);
		holder.nameView.setText(subTag.name);
		// An empty desc or icon clears what a recycled row showed before.
		if (!TextUtils.isEmpty(subTag.desc)) {
			holder.descView.setText(subTag.desc);
		} else {
			holder.descView.setText("");
		}
		if (!TextUtils.isEmpty(subTag.icon)) {
			holder.iconView.setImageUrl(subTag.icon);
		} else {
			holder.iconView.setImageUrl((Uri) null);
		}

		// The rank sign picks the style: -3 shows 3 in green with the down arrow, 4 shows 4 in red
		// with the up arrow, and 0 hides both views.
		if (subTag.rank < 0) {
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText("" + (0 - subTag.rank));
			holder.countView.setTextColor(context.getResources().getColor(
					R.color.tm_text_down_green));
			holder.arrowView.setImageDrawable(downDrawable);
		} else if (subTag.rank > 0) {
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText("" + subTag.rank);
			holder.countView.setTextColor(context.getResources().getColor(
					R.color.tm_text_up_red));
			holder.arrowView.setImageDrawable(upDrawable);
		} else {
			holder.arrowView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
		}

		if(callbacks != null && subTag.isTargetAvailable()) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbacks.openTarget(subTag);
				}
			});
		} else {
			// 复用的视图不能保留上一个子标签的点击事件
			holder.itemView.setOnClickListener(null);
		}
	}

	public void setData(ArrayList<TagsPOJO.SubTags> data){
		this.subTags = data;
		this.notifyDataSetChanged();
	}

	public void setFooterVisible(boolean visible) {
		// A change notifies the insertion or removal of the footer at position subTags.size().
		if(visible != footerVisible && subTags != null) {
			if (visible) {
				notifyItemInserted(subTags.size());
			} else {
				notifyItemRemoved(subTags.size());
			}
		}
		// Stored even while subTags is null, so the footer is counted once data arrives.
		footerVisible = visible;
	}

	/**
	 * Appends to the current list, so setData or clear must have set one first.
	 */
	public void addData(ArrayList<TagsPOJO.SubTags> subTags) {
		this.subTags.addAll(subTags);
		this.notifyDataSetChanged();
	}

	@Override public int getItemCount() {
		// Zero while subTags is null, even with the footer flag on; otherwise 10 sub-tags plus a
		// visible footer give 11.
		int itemCount = 0;
		if(subTags != null) {
			itemCount += subTags.size();
			if(footerVisible) {
				itemCount++;
			}
		}

		return itemCount;
	}

	@Override public int getItemViewType(int position) {
		if(footerVisible && subTags != null && position == subTags.size()) {
			return typeFooter;
		}

		return typeItem;
	}

	public class SubTagViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView descView;
		public UniversalImageView iconView;
		public ImageView arrowView;
		public TextView countView;

		SubTagViewHolder(View root) {
			super(root);

			// A footer root leaves every view field null; bindItem returns before reading them at
			// the footer position.
			if(root instanceof RecyclerFooterView){
				return;
			}

			nameView = (TextView) root.findViewById(R.id.tagName);
			descView = (TextView) root.findViewById(R.id.tagDesc);
			iconView = (UniversalImageView) root.findViewById(R.id.tagIcon);
			iconView.setAsCircle(true);
			arrowView = (ImageView)root.findViewById(R.id.itemArrow);
			countView = (TextView)root.findViewById(R.id.itemCount);
		}
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((SubTagViewHolder) holder, position);
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
