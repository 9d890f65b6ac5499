/*
 * Shows a card with a horizontally scrolling list. A RecyclerView with a horizontal
 * LinearLayoutManager is driven by the inner ListAdapter. Binding parses the card, updates the
 * header and hands the whole card to the adapter, which swaps in the list and refreshes. Each item
 * shows its title and a circular cover set to 50dp square, and a tap opens the item through the
 * navigation listener. Because the adapter is created in onFinishInflate, updateList works only
 * after inflation.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardHListPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 横向滚动列表的卡片
 */
public class CardViewHList extends CardView {

    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private CardHeaderView header;

    public CardViewHList(Context context) {
        this(context, null);
    }

    public CardViewHList(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardHListPOJO pojo = gson.fromJson(cardEntity.data, CardHListPOJO.class);
        return updateList(pojo);
    }

    public boolean updateList(CardHListPOJO pojo) {
        header.updateHeader(pojo.header);
        adapter.setItems(pojo);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The adapter is created here rather than in the constructor, so it exists once the layout
        // has been inflated, together with the RecyclerView it is attached to.
        adapter = new ListAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) findViewById(R.id.cardItemContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        header = (CardHeaderView) findViewById(R.id.cardHeader);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The adapter is an inner class rather than a static one so that it can use the enclosing
     * card's listener in bindItem.
     */
    class ListAdapter extends RecyclerView.Adapter {

        private ArrayList<CardHListPOJO.ListItem> items;

        /**
         * Pixel size applied to every cover. It is 0 until setItems computes it.
         */
        private int itemSize = 0;

        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Called from onCreateViewHolder. Every row uses the same layout, so viewType is not used.
         */
        public ItemHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.tm_card_hlist_item, null);
            return new ItemHolder(itemView);
        }

        public void setItems(CardHListPOJO pojo) {
            // The adapter keeps the card's list object itself, and notifyDataSetChanged redraws
            // all rows.
            this.items = pojo.list;
            this.itemSize = DisplayUtils.dpToPx(50);
            notifyDataSetChanged();
        }

        /**
         * Writes the pixel size into the item's own cover object before display, so the parsed
         * card data is changed too.
         */
        public void bindItem(ItemHolder holder, int position) {
            final CardHListPOJO.ListItem item = items.get(position);
            holder.text.setText(item.title);
            item.cover.width = itemSize;
            item.cover.height = itemSize;
            holder.image.setAsCircle(true);
            holder.image.setData(item.cover);

            // Both the image and the whole row get the same listener, so tapping either opens the
            // item. Without a listener nothing is attached.
            if (listener != null) {
                View.OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openTarget(item);
                    }
                };
                holder.image.setOnClickListener(onClickListener);
                holder.itemView.setOnClickListener(onClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Before the first setItems the list is null, so the count is 0 and no rows are
            // created.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }

    /**
     * Looks up the row's views once per holder and makes the image circular as soon as the holder
     * is created.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        UniversalImageView image;
        TextView text;

        ItemHolder(View itemView) {
            super(itemView);
            image = (UniversalImageView) itemView.findViewById(R.id.imageView);
            image.setAsCircle(true);
            text = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
