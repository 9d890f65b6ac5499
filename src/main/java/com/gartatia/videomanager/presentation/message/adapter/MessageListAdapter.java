/*
 * Card list adapter that gives MSG_DIALOG cards, matched regardless of case, their own view type
 * and layout, and leaves all other cards to CardRecyclerAdapter.
 */
package com.gartatia.videomanager.presentation.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.recycler.CardRecyclerAdapter;

public class MessageListAdapter extends CardRecyclerAdapter {
    public final int messageViewType = 10;

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getCardType(int position) {
        // The value 10 has to differ from every type the base class returns, or rows would get the
        // wrong layout.
        return "MSG_DIALOG".equalsIgnoreCase(cards.get(position).type) ? messageViewType
                : super.getCardType(position);
    }

    @Override
    protected View createCardView(final ViewGroup parent, int cardViewType) {
        if (cardViewType == messageViewType)
            return LayoutInflater.from(context).inflate(R.layout.tm_message_list_item, null);
        return super.createCardView(parent, cardViewType);
    }
}
