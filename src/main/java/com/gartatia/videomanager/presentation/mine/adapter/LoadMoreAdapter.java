/*
 * Generic RecyclerView adapter that adds a single footer row after its items while hasMore is
 * true, leaving item views to subclasses through createItemViewHolder and bindItemViewHolder.
 * getItemCount and getItemViewType together decide whether the last position is the footer.
 * onCreateViewHolder sends each view type to the footer or the subclass, and onBindViewHolder
 * binds content rows only. The footer view is created once and kept, so showFooterEnd and
 * showFooterMessage can update it later; until it exists they do nothing.
 */
package com.gartatia.videomanager.presentation.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.recycler.RecyclerFooterView;
import com.yixia.camera.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有加载'更多'的Recycler适配器。
 */
public abstract class LoadMoreAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_CONTENT = 20480;
    private static final int ITEM_VIEW_TYPE_FOOTER = 20481;

    protected Context context;
    protected LayoutInflater inflater;
    /** 列表数据 */
    protected List<T> items;

    /**
     * Starts true and isn't changed here; subclasses set it to add or drop the footer row.
     */
    protected boolean hasMore = true;

    // 屏幕宽度
    protected int screenWidth = 0;

    private FooterViewHolder footerHolder;

    private RecyclerFooterView footerView = null;

    public LoadMoreAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.screenWidth = DeviceUtils.getScreenWidth(this.context);
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up on the next
     * refresh.
     */
    public void setItems(final List<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Adds to the current list, so setItems must first have supplied a list that accepts
     * additions; a null items list throws NullPointerException here.
     */
    public void appendItems(ArrayList<T> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // Example: 5 items with hasMore true gives 6 rows, the sixth being the footer; a null
            // list gives 0 rows and no footer.
            return hasMore ? items.size() + 1 : items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The count includes the footer only when hasMore is true, so only then is the last
        // position the footer; with 5 items that is position 5.
        if (hasMore && position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // The footer needs no binding, and positions passed on are below items.size(), so they
        // index directly into items.
        if (itemType == ITEM_VIEW_TYPE_CONTENT) {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case LoadMoreAdapter.ITEM_VIEW_TYPE_FOOTER:
                viewHolder = createFooterHolder(parent);
                break;
            case ITEM_VIEW_TYPE_CONTENT:
                viewHolder = createItemViewHolder(parent, viewType);
                break;
            // Any other view type gets a null holder.
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * 这里要区分footer和普通的item的view. footer view只能创建一个。
     */
    private RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // Only the first call inflates; later calls return the same holder.
        if (footerView == null) {
            footerView = (RecyclerFooterView) inflater.inflate(
                    R.layout.tm_common_recycler_footer, parent, false);
            footerHolder = new FooterViewHolder(footerView);
            // 设置footer独占一行。
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView
                    .getLayoutParams();
            lp.setFullSpan(true);
        }
        return footerHolder;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
            int viewType);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Switches the footer to its loading display; nothing happens if the footer has not yet been
     * created.
     */
    public void showFooterEnd() {
        if (footerView != null) {
            footerView.showLoading();
        }
    }

    /** 展示Footer上的提示信息 */
    public void showFooterMessage(String message) {
        if (footerView != null) {
            footerView.showMessage(message);
        }
    }

    /**
     * Holds no extra fields; it only wraps the footer view.
     */
    protected static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
