/*
 * Base RecyclerView adapter that lays out an optional header row for a topic, then the content
 * rows, then an optional footer row, and leaves the content views to subclasses. setData stores
 * the list and topic and counts the header. getItemCount and getItemViewType derive positions from
 * that count, and create and bind dispatch on the view type, calling createItemViewHolder and
 * bindItemViewHolder only for TYPE_ITEM. setData has to run before the adapter is used, because
 * the item count reads items.size().
 */
package com.gartatia.videomanager.presentation.card.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.view.NewbieHeaderView;
import com.gartatia.videomanager.presentation.common.view.recycler.RecyclerFooterView;
import com.gartatia.videomanager.presentation.home.pojo.TwTopicPOJO;

import java.util.ArrayList;

/**
 * CardView 统一的适配器类
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter {

    public class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static final String TAG = CardAdapter.class.getSimpleName();


    public final int TYPE_HEADER = 1;
    public final int TYPE_ITEM = 2;
    public final int TYPE_FOOTER = 3;

    protected Context context;
    protected TwTopicPOJO topic;
    protected ArrayList<T> items;
    protected int headerCount = 0; // 非正常view item的计数
    /**
     * Position of the header row; it only counts as a header while topic is non-null.
     */
    protected int topicPosition = 0;
    protected boolean showFooter = true; // 是否显示Footer视图

    private RecyclerFooterView footerView;
    /**
     * These hold the most recently inflated header and footer views. Binding and the footer calls
     * act on these fields rather than on the holder passed in.
     */
    private NewbieHeaderView headerView;

    public CardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Makes header and footer rows span every column; the cast assumes the RecyclerView uses a
     * StaggeredGridLayoutManager.
     */
    private void setFullSpan(RecyclerView.ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
    }

    protected abstract int getContentViewType(int position);

    /**
     * Header and footer views are inflated against the parent so they get the layout manager's
     * params that setFullSpan needs. A view type other than the three constants returns null.
     */
    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        CardViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            headerView = (NewbieHeaderView) LayoutInflater.from(context).inflate(R.layout.tw_newbie_header_card, parent, false);
            holder = new CardViewHolder(headerView);
            setFullSpan(holder);
        } else if (viewType == TYPE_FOOTER) {
            footerView = (RecyclerFooterView) LayoutInflater.from(context)
                    .inflate(R.layout.tm_common_recycler_footer, parent, false);
            holder = new CardViewHolder(footerView);
            setFullSpan(holder);
        } else if (viewType == TYPE_ITEM) { // Item视图
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    public void showFooterLoading() {
        if (footerView != null) {
            footerView.showLoading();
        }
    }


    /**
     * 根据位置判断得出ViewHolder的类型，进行对应的绑定
     */
    public void bindViewHolder(CardViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            headerView.bindTopic(topic);
        } else if (type == TYPE_FOOTER) {
            showFooterLoading();
        } else if (type == TYPE_ITEM) {
            bindItemViewHolder(holder, position);
        }
    }

    /**
     * 由子类实现，绑定内容项视图
     */
    protected abstract void bindItemViewHolder(CardViewHolder holder, int position);

    public void showFooterMessage(String msg) {
        if (footerView != null) {
            footerView.showMessage(msg);
        }
    }

    /**
     * 给列表追加更多的数据
     */
    public void appendItems(ArrayList<T> itemsIn) {
        // Adds into the same list object given to setData, since setData keeps the reference
        // without copying it.
        this.items.addAll(itemsIn);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<T> itemsIn, TwTopicPOJO topicIn) {
        this.items = itemsIn;
        this.topic = topicIn;
        // Counted again on each call (a reload sets the data again): one header row with a topic.
        headerCount = 0;
        if (topic != null) { // 数据有顶部视图，计数加1
            headerCount += 1;
        }
        notifyDataSetChanged();
    }

    protected abstract CardViewHolder createItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public int getItemCount() {
        // Example: with a topic, 3 items and showFooter true, the count is 1 + 3 + 1 = 5. Position
        // 0 is the header, position 4 is the footer, and positions 1 to 3 go to
        // getContentViewType.
        int count = headerCount + items.size();
        return showFooter ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first. With a topic, an empty list and the footer on, the count
        // is 2, so position 0 is the header and position 1 is the footer.
        if (topicPosition == position && topic != null) {
            return TYPE_HEADER;
        } else if (showFooter && (position == getItemCount() - 1)) {
            return TYPE_FOOTER;
        } else {
            return getContentViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }


}
