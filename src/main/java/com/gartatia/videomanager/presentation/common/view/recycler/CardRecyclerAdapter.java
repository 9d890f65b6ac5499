/*
 * Adapter for a list of card entities whose views come from CardViewFactory, one view type per
 * card type, with an optional loading footer after the last card. The footer takes position
 * cards.size() and type footerViewType. getItemCount counts the footer only when cards is
 * non-null, so with no list the adapter is empty. setFooterEnabled posts the matching insert or
 * remove notification, while setCards and appendCards redraw everything. Binding is left to the
 * card view itself when it is a CardView.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.view.CardView;
import com.gartatia.videomanager.presentation.card.view.CardViewFactory;
import com.gartatia.videomanager.util.LogUtils;

import java.util.ArrayList;

public class CardRecyclerAdapter extends RecyclerView.Adapter {

    protected Context context;

    /**
     * Held by reference. setCards and the first appendCards keep the caller's list, and later
     * appends add into that same list.
     */
    protected ArrayList<CardEntity> cards;

    /**
     * Returned by getItemViewType for the footer position.
     */
    public final int footerViewType = 1;

    private String TAG = CardRecyclerAdapter.class.getName();

    private RecyclerFooterView footerView;

    private Boolean footerEnabled = false;

    public CardRecyclerAdapter(Context context) {
        this.context = context;

        // The footer the first footer holder shows; a second holder gets a new one (see
        // createCardViewHolder).
        footerView = (RecyclerFooterView) LayoutInflater.from(this.context).inflate(R.layout.tm_common_recycler_footer, null);
    }

    /**
     * position must be a card index below cards.size(). The factory maps the entity's type to a
     * view type.
     */
    protected int getCardType(int position) {
        CardEntity cardItem = cards.get(position);
        return CardViewFactory.getTypeCode(cardItem.type);
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        LogUtils.logDebug(TAG, "onCreateViewHolder(), viewType = " + viewType);

        View view;
        if (viewType == footerViewType) {
            // A footer view that a holder already has (the list gave it layout params) can't be
            // shared, e.g. with one still animating out: a new holder gets its own view, and the
            // footer methods then act on the newest one.
            if (footerView.getLayoutParams() != null) {
                footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, parent, false);
            }
            view = footerView;
        } else {
            view = createCardView(parent, viewType);
        }
        return new CardViewHolder(view);
    }

    public void resetFooter() {
        LogUtils.logDebug(TAG, "footerReset()");
        footerView.showLoading();
    }

    public void bindCardViewHolder(CardViewHolder holder, int position) {
        LogUtils.logDebug(TAG, "onBindViewHolder(): position = " + position);
        // Views that are not a CardView, such as the footer, are not bound here. The footer's
        // state changes only through resetFooter and setFooterMessage.
        if (holder.itemView instanceof CardView) {
            ((CardView) holder.itemView).bind(cards.get(position));
        }
    }

    public void setFooterMessage(String message) {
        LogUtils.logDebug(TAG, "footerMessage(String)");
        footerView.showMessage(message);
    }

    public void setCards(ArrayList<CardEntity> cards) {
        // Replaces the list without diffing, so every row rebinds.
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void setFooterEnabled(boolean enabled) {
        LogUtils.logDebug(TAG, "footerEnable()");
        // Removal is announced before footerEnabled changes, so getItemCount() - 1 is still the
        // footer's position; an insertion after it, at cards.size().
        boolean inserted = enabled && !footerEnabled && cards != null;
        if (enabled != footerEnabled) {
            // When cards is null no rows are shown, so only the flag changes and no notification
            // is sent.
            if (!enabled && cards != null) {
                LogUtils.logDebug(TAG, "notifyItemRemoved");
                notifyItemRemoved(getItemCount() - 1);
            }
        }

        footerEnabled = enabled;
        if (inserted) {
            notifyItemInserted(cards.size());
        }
    }

    protected View createCardView(ViewGroup parent, int viewType) {
        return CardViewFactory.createCardView(context, parent, viewType);
    }

    public void appendCards(ArrayList<CardEntity> cards) {
        // For example, appending 5 cards to 10 gives 15 card rows, or 16 with the footer.
        if (this.cards == null) {
            this.cards = cards;
        } else {
            this.cards.addAll(cards);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (cards == null) {
            count = 0;
        } else {
            count = cards.size();

            if (footerEnabled) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // The footer sits right after the last card; with 10 cards it is position 10.
        if (footerEnabled && position == cards.size()) {
            LogUtils.logDebug(TAG, "mFooterEnable && position == mCardData.size(): position = " + cards.size());
            itemViewType = footerViewType;
        } else {
            itemViewType = getCardType(position);
        }
        return itemViewType;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        /**
         * A plain holder, since all binding goes through the item view itself.
         */
        CardViewHolder(View itemView) {
            super(itemView);
        }
    }

}
