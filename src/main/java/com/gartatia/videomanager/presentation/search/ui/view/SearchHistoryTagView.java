/*
 * Shows the stored search keywords as a set of tappable tags. setData keeps the given list and
 * rebuilds one child per entry. A tap reads the text back from the tag and hands it to the
 * listener's onTagSelected, which in the search screen fills the search box and runs the search.
 */
package com.gartatia.videomanager.presentation.search.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.tag.BaseTagView;
import com.gartatia.videomanager.presentation.search.SearchKeyListener;
import com.gartatia.videomanager.presentation.search.history.SearchHistory;

import java.util.List;

public class SearchHistoryTagView extends BaseTagView implements
        View.OnClickListener
{
    private Context context;
    /**
     * Holds the same list object passed to setData. clearTags empties this list and leaves the tag
     * views on screen.
     */
    List<SearchHistory> historyItems;
    private SearchKeyListener listener;

    public SearchHistoryTagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 根据列表为每条记录创建一个标签
     */
    private void addTags(List<SearchHistory> list)
    {
        // Old tags are removed first, so repeated setData calls replace the tags rather than
        // adding to them. An empty list leaves no tags.
        removeAllViews();
        int count = list.size();
        for (int i = 0; i < count; i++)
        {// 给每个text布局设定自适应宽度
            LinearLayout tagContainer = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            tagContainer.setLayoutParams(params);
            // Container and text share the list index as id and tag. Clicks still identify the
            // keyword by its text, not by these values.
            tagContainer.setId(i);
            tagContainer.setTag(i);
            final TextView textView = new TextView(context);
            textView.setId(i);
            textView.setTag(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textParams);

            textView.setText(list.get(i).getKeyword());

            // Semi-transparent white text is drawn over the selector background.
            textView.setTextColor(Color.argb(0x7a, 0xff, 0xff, 0xff));

            tagContainer
                    .setBackgroundResource(R.drawable.tm_theme_detail_tag_selector);
            tagContainer.setGravity(Gravity.CENTER_VERTICAL);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The text takes the container's pressed and selected state, so the whole tag follows
            // the selector together.
            textView.setDuplicateParentStateEnabled(true);
            tagContainer.setOnClickListener(this);
            tagContainer.addView(textView);
            addView(tagContainer);
        }
    }

    public void clearTags()
    {
        historyItems.clear();
    }

    @Override
    public void onClick(View v)
    {
        // The click only fires on a container built in addTags. Its first and only child is the
        // TextView that holds the keyword.
        final LinearLayout tagContainer = (LinearLayout) v;
        TextView tv = (TextView) tagContainer.getChildAt(0);
        String tag = tv.getText().toString();
        listener.onTagSelected(tag);
    }

    public void setData(List<SearchHistory> items)
    {
        historyItems = items;
        addTags(historyItems);
    }


    public void setOnSearchKeyListener(SearchKeyListener listener)
    {
        this.listener = listener;
    }
}
