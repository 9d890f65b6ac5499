/*
 * RecyclerView adapter for a conversation. It holds the dialog items, derives each row's view type
 * from the item's type and sender flag, and lets DialogItemFactory build the matching view.
 * Binding pairs each item with an author: the own author for sent items, otherwise the item's
 * author or the target fallback. It also hands the view the shared action callback and its
 * position. Callers replace, append to, insert into or extend the list by one item, and each
 * change notifies RecyclerView.
 */
package com.gartatia.videomanager.presentation.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.presentation.message.callback.ItemActionCallback;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.presentation.message.view.DialogItemFactory;
import com.gartatia.videomanager.presentation.message.view.DialogItemView;
import com.gartatia.videomanager.util.LogUtils;

import java.util.ArrayList;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder> {

    private static final String logTag = DialogAdapter.class.getName();

    private Context context;
    private ItemActionCallback listener;
    private ArrayList<DialogItem> items;
    private MessagePOJO.Author defaultAuthor, selfAuthor;
    public DialogAdapter(Context context, ItemActionCallback listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    // ------------ 数据绑定 ----------------------------------

    // 批量设置对话数据
    public void setDialog(ArrayList<DialogItem> items, MessagePOJO.Author target, MessagePOJO.Author mine) {
        // A null list keeps the current items, but the authors are still replaced and every row
        // rebinds.
        if (items != null) this.items = items;
        // target becomes the fallback author for received items, and mine the author of items this
        // side sent; see bindHolder.
        this.defaultAuthor = target;
        this.selfAuthor = mine;
        notifyDataSetChanged();
    }

    // 追加获取到的对话数据
    public void appendItems(ArrayList<DialogItem> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        // A full refresh rebinds every row, not only the appended tail.
        notifyDataSetChanged();
    }

    public void insertItems(int index, ArrayList<DialogItem> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            // index must lie between 0 and the current size; later rows shift down and the full
            // rebind gives them their new positions.
            this.items.addAll(index, items);
        }
        notifyDataSetChanged();
    }

    public int addItem(DialogItem item) {
        // Returns the new last index, and only that row is inserted: with 5 items present, the new
        // one gets position 5.
        if (items.add(item)) {
            int size = getItemCount();
            notifyItemInserted(size - 1);
            return size - 1;
        }
        return 0;
    }
    // 对话的状态变更
    public void updateStatus(int position, int status) {
        // position must be a valid index; only that row rebinds to show the new status.
        items.get(position).status = status;
        notifyItemChanged(position);
    }

    // ----------- RecyclerView Adapter --------------------------------

    @Override
    public DialogAdapter.DialogViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DialogItem item = items.get(position);
        // The sender flag is part of the view type, so DialogItemFactory can pick a layout for
        // each side.
        return DialogItemFactory.getViewType(item.getType(), item.isSender());
    }

    // -------------- 内部数据绑定时调用的方法 -----------------------------------
    public DialogViewHolder createHolder(final ViewGroup parent, int viewType) {
        LogUtils.logDebug(logTag, "onCreateViewHolder(), viewType = " + viewType);
        DialogItemView container = DialogItemFactory.createItemView(context, parent, viewType);
        return new DialogViewHolder(container);
    }

    /**
     * The position given to the listener and the tag is fixed at bind time. It stays right because
     * inserts inside the list rebind everything, and addItem only appends at the end.
     */
    public void bindHolder(DialogViewHolder holder, int position) {
        LogUtils.logDebug(logTag, "onBindViewHolder(): position = " + position);
        DialogItem item = items.get(position);
        // Only DialogItemView rows get data; any other view from the factory is left unbound.
        if (holder.itemView instanceof DialogItemView) {
            // 给消息对话框添加用户信息
            DialogItemView dialogItemView = (DialogItemView) holder.itemView;
            // 设置对话项的监听器
            dialogItemView.setListener(position, listener);
            // 更新数据
            dialogItemView.bind(item.isSender() ? selfAuthor : (item.author != null ? item.author : defaultAuthor), item);
            // 绑定view的tag，记录条目位置
            dialogItemView.setTag(position);
        }

    }

    // ---------- ViewHolder -----------------------------

    public static class DialogViewHolder extends RecyclerView.ViewHolder {
        DialogViewHolder(View itemView) {
            super(itemView);
        }
    }

}
