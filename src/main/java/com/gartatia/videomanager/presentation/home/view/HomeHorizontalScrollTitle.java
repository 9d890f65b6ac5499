/*
 * Builds a row of equal-width radio-button tabs from a list of title strings inside a horizontal
 * scroller, and moves an indicator view under the current tab by changing its left margin.
 * onFinishInflate must run first, because it finds the RadioGroup, the scroller and the indicator
 * that setTabData and scrollToTab use. setTabData clears and rebuilds the buttons, ids and titles,
 * then checks the first tab and enlarges its text. Checked changes come back through
 * onCheckedChanged, which turns the button id into a tab index for OnTabCheckedListener. Callers
 * move the strip with scrollToTab and change the checked tab with setSelected.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class HomeHorizontalScrollTitle extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private Context context;
    private RadioGroup radioGroup;
    private HorizontalScrollView horizontalScrollView;
    private OnTabCheckedListener listener;
    /**
     * Button ids in tab order; here each id equals its index, so tabIds.get(j) is j.
     */
    private List<Integer> tabIds;
    private final int tabWidthDp=96;
    /**
     * Pixel width of one tab, computed once from tabWidthDp and the display density; scrollToTab
     * uses it as the step per tab.
     */
    private int tabWidthPx;
    /**
     * Buttons in tab order; its indexes are the positions used by setSelected, setTextSizeSP and
     * the listener.
     */
    private List<RadioButton> mViewList;

    /**
     * Indicator view, resized to one tab width and shifted by its left margin. Its layout params
     * are cast to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private View scrollView;

    private List<String> tabTitles;
    public HomeHorizontalScrollTitle(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        tabIds = new ArrayList<>();
        mViewList=new ArrayList<>();
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the views are looked up here and not in
        // the constructor.
        radioGroup = (RadioGroup) findViewById(R.id.home_toolbar_layout_radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        scrollView = findViewById(R.id.scroll_view);
        horizontalScrollView=(HorizontalScrollView) findViewById(R.id.home_tool_horizontal);
    }

    private void init(Context context){
        this.context = context;
        tabTitles = new ArrayList<>();
        tabWidthPx= DisplayUtils.dpToPx(this.context,tabWidthDp);
    }
    private void setScrollViewMargin(int left){
        if(scrollView!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            // Only the left margin carries the position; top, right and bottom are set back to
            // zero on each call.
            layoutParams.setMargins(left,0,0,0);
            // Changing the params object in place does not lay the view out again by itself, so
            // requestLayout is needed.
            scrollView.requestLayout();
        }
    }
    /**
     * The tab at index selected gets 16sp text and every other tab gets 14sp.
     */
    private void setTextSizeSP(int selected){
        for(int i=0;i<mViewList.size();i++){
            RadioButton rb=mViewList.get(i);
            if(i==selected){
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }else{
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }
    /**
     * Scrolls the strip to one tab left of position so the previous tab stays in view, and moves
     * scroll_view under position. rate is the fraction of the way to the next tab. For example,
     * with tabWidthPx 288, position 2 and rate 0.5 give scroll x 432 and margin 720. Text size is
     * not changed here.
     */
    public void scrollToTab(int position, float rate){
        // At position 0 x is negative, and HorizontalScrollView.scrollTo clamps it to the left
        // edge.
        int x=(int) (tabWidthPx*(position-1+rate));
        horizontalScrollView.scrollTo(x, 0);
        setScrollViewMargin((int) (tabWidthPx*(position+rate)));
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(radioGroup.getId() == R.id.home_toolbar_layout_radio_group) {
            for(int j=0;j<tabIds.size();j++){
                // tabIds holds Integer objects, and comparing one with the int checkedId unboxes
                // it, so the test is numeric. An id not in the list reports nothing.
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

    private void createTabs(int widthPx){
        setScrollView(widthPx);
        for(int i=0;i<tabTitles.size();i++){
            String title = tabTitles.get(i);
            // Both tabIds and the button id get i, which makes the lookup in onCheckedChanged
            // return the same index the button has in mViewList.
            tabIds.add(i);
            RadioButton radioButton = new RadioButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setPadding(0,0,0,0);
            radioButton.setId(i);
            radioButton.setText(title);
            radioButton.setTextColor(context.getResources().getColorStateList(R.color.tw_title_text_color));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The transparent button drawable hides the radio mark, so only the text, colored
            // through the tw_title_text_color state list, shows the tab.
            radioButton.setButtonDrawable(ContextCompat.getDrawable(context, R.color.transparent));
            mViewList.add(radioButton);
            radioGroup.addView(radioButton);
            // The params are set after addView, so this fixed width replaces the default params
            // the group gave the button when it was added.
            radioButton.setLayoutParams(params);
        }
        if(mViewList.size()>0){
            // Checking the first button after all are added makes tab 0 the initial selection; an
            // empty title list leaves nothing checked.
            mViewList.get(0).setChecked(true);
            setTextSizeSP(0);
        }
    }

    private void setScrollView(int widthPx){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The indicator is made one tab wide, so the margins set by scrollToTab line it up under a
        // tab.
        layoutParams.width=widthPx;
        scrollView.requestLayout();
    }

    /**
     * 接口回调
     */
    public interface OnTabCheckedListener{
        public void onTabChecked(int checkedID);
    }

    public void setOnNewsListener(OnTabCheckedListener listener){
        this.listener = listener;
    }
    /**
     * 刷新顶部滑动title tab
     * @param channelItems
     */
    public void setTabData(List<String> channelItems){
        // The old buttons are detached, and tabIds, mViewList and tabTitles are cleared with them
        // so that indexes start again at 0.
        if (radioGroup.getChildCount() != 0) {
            radioGroup.removeAllViews();
        }
        tabIds.clear();
        mViewList.clear();
        if(tabTitles != null && tabTitles.size()>0){
            tabTitles.clear();
        }

        // channelItems must not be null. Its strings are copied into tabTitles, so later changes
        // to the caller's list do not alter the tabs.
        tabTitles.addAll(channelItems);
        // The width comes from the same 96dp as tabWidthPx, so the two are equal.
        createTabs(DisplayUtils.dpToPx(context,tabWidthDp));
    }
    public void setSelected(int position){
        Log.i("info", "setSelected: is called" + position +":  radioButton.size" +mViewList.size());
        // Out-of-range positions are ignored, including every position when the strip is empty.
        // setChecked goes through the RadioGroup, so the listener is also told whenever the button
        // was not already checked.
        if(position>=0 && position<mViewList.size()) {
            mViewList.get(position).setChecked(true);
            setTextSizeSP(position);
        }
    }
}
