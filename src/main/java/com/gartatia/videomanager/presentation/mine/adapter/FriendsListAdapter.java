/*
 * Extends the card list adapter for friends: "FRIENDS_USER" cards, matched without regard to case,
 * get view type 10 and the friends list item layout, while all other cards fall through to the
 * base adapter for both their type and their view.
 */
package com.gartatia.videomanager.presentation.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.recycler.CardRecyclerAdapter;

/**
 * 好友列表的适配器
 * 
 */
public class FriendsListAdapter extends CardRecyclerAdapter {
    
    
    public final int friendsViewType = 10;
    
    
    public FriendsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getCardType(int position) {
        String type = cards.get(position).type;
        // Constant first, so a null type fails the comparison and the base adapter decides the
        // type.
        if("FRIENDS_USER".equalsIgnoreCase(type)){
            return friendsViewType;
        }
        return super.getCardType(position);
    }
    
    @Override
    protected View createCardView(ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == friendsViewType){
            // Inflated with no parent, so no layout params are generated from the item layout's
            // root attributes at this point.
            view = LayoutInflater.from(context).inflate(R.layout.tm_mine_friends_list_item, null);
        }else{
            view =  super.createCardView(parent, viewType);
        }
        return view;
    }
}
