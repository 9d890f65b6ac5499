/*
 * Extends the card list adapter with one extra card kind: cards whose type is "CLUB_LIST" get view
 * type 10 and the club item layout, while every other card is typed and created by the base
 * adapter.
 */
package com.gartatia.videomanager.presentation.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.recycler.CardRecyclerAdapter;

/**
 * 俱乐部列表的适配器
 * 
 */
public class ClubListAdapter extends CardRecyclerAdapter{
    
    public final int clubViewType = 10;
    
    public ClubListAdapter(Context context) {
        super(context);
    }
    
    @Override
    protected int getCardType(int position) {
        String type = cards.get(position).type;
        // Case is ignored, so "club_list" also matches; with the constant first, a null type just
        // fails the test and goes to the base adapter.
        if("CLUB_LIST".equalsIgnoreCase(type)){
            return clubViewType;
        }
        return super.getCardType(position);
    }
    
    @Override
    protected View createCardView(ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == clubViewType){
            // Inflated against parent without attaching, so the item takes its layout params from
            // parent.
            view = LayoutInflater.from(context).inflate(R.layout.tm_mine_club_item, parent,false);
        }else{
            view = super.createCardView(parent, viewType);
        }
        return view;
    }
}
