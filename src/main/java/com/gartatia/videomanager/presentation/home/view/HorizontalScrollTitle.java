/*
 * Builds the same kind of tab strip from ChannelItem objects. setTabData renumbers the items' ids
 * from 1 and creates one fixed-width button per item, using the item's id as the button id and its
 * name as the text. onCheckedChanged maps a checked button id back to its index for
 * OnTabSelectedListener. As with the home strip, onFinishInflate has to run before setTabData,
 * since it supplies the RadioGroup and the indicator view.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.subchannel.beans.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip of HomeHorizontalScrollTitle, built from ChannelItem objects. Button ids come
 * from the items rather than from indexes, and selecting a tab does not change text size.
 */
public class HorizontalScrollTitle extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private Context context;
    private RadioGroup radioGroup;
    private HorizontalScrollView horizontalScrollView;
    private OnTabSelectedListener listener;
    /**
     * Button ids in tab order; after setTabData they are 1, 2, 3 and so on, each one above its
     * index.
     */
    private List<Integer> tabIds;
    private final int tabWidthDp=96;
    private int tabWidthPx;
    /**
     * Buttons in tab order, indexed the same way as channels.
     */
    private List<RadioButton> radioButtons;

    private View scrollView;

    private List<ChannelItem> channels;
    public HorizontalScrollTitle(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        tabIds = new ArrayList<>();
        radioButtons=new ArrayList<>();
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        radioGroup = (RadioGroup) findViewById(R.id.home_toolbar_layout_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        scrollView = findViewById(R.id.scroll_view);
        horizontalScrollView=(HorizontalScrollView) findViewById(R.id.home_tool_horizontal);
    }

    private void init(Context context){
        this.context = context;
        channels = new ArrayList<>();
        tabWidthPx= DisplayUtils.dpToPx(this.context,tabWidthDp);
    }
    private void setScrollViewMargin(int leftMargin){
        if(scrollView!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            scrollView.requestLayout();
        }
    }
    private void createTabs(int widthPx){
        setScrollView(widthPx);
        for(ChannelItem item : channels){
            // An item's id becomes both its tabIds entry and its view id, so ids must be distinct
            // for onCheckedChanged to find a single tab.
            tabIds.add(item.getId());
            RadioButton radioButton = new RadioButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setId(item.getId());
            radioButton.setText(item.getName());
            radioButton.setTextColor(context.getResources().getColorStateList(R.color.tw_title_text_color));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            radioButton.setButtonDrawable(ContextCompat.getDrawable(context, R.color.transparent));
            radioButtons.add(radioButton);
            radioGroup.addView(radioButton);
            radioButton.setLayoutParams(params);
        }
        if(radioButtons.size()>0){
            // The first tab starts checked, and its text stays at 14sp like the others.
            radioButtons.get(0).setChecked(true);
        }
    }

    private void setScrollView(int widthPx){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.width=widthPx;
        scrollView.requestLayout();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(radioGroup.getId() == R.id.home_toolbar_layout_radio_group) {
            for(int j=0;j<tabIds.size();j++){
                // Example: with three items the ids are 1, 2 and 3. Checking the second button
                // gives checkedId 2, which is found at j = 1, so the listener gets 1.
                if(tabIds.get(j) == checkedId)
                {
                    if(listener != null)
                    {
                        listener.onTabChecked(j);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 接口回调
     */
    public interface OnTabSelectedListener {
        public void onTabChecked(int checkedID);
    }

    public void setOnNewsListener(OnTabSelectedListener listener){
        this.listener = listener;
    }

    public void setTabData(List<ChannelItem> channelItems){
        if (radioGroup.getChildCount() != 0) {
            radioGroup.removeAllViews();
        }
        tabIds.clear();
        radioButtons.clear();
        if(channels != null && channels.size()>0){
            channels.clear();
        }
        for(int i=0;i<channelItems.size();i++){
            // The caller's ChannelItem objects are renumbered in place, so any id they carried
            // before is replaced. Numbering from 1 keeps each id one above its index.
            channelItems.get(i).setId(i+1);
        }
        // channelItems must not be null; an empty list leaves no buttons and nothing checked.
        channels.addAll(channelItems);
        createTabs(DisplayUtils.dpToPx(context,tabWidthDp));
    }
    public void setSelected(int position){
        // Out-of-range positions are ignored. setChecked reaches the RadioGroup, so the listener
        // is also told when the tab was not already checked.
        if(position>=0 && position<radioButtons.size())
            radioButtons.get(position).setChecked(true);
    }
}
