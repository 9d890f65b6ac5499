/*
 * Shows the hot search tags as tappable tags, one container with one TextView per SearchTag, using
 * its tagname as the text. setData just rebuilds the tags, and a tap sends the tag's text to the
 * listener's onTagSelected. The listener must be set before the first tap.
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
import com.gartatia.videomanager.presentation.search.pojo.SearchTagPOJO;

import java.util.List;

public class SearchHotTagView extends BaseTagView implements
        View.OnClickListener
{
    private Context context;
    private SearchKeyListener listener;

    public SearchHotTagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 根据列表为每个热门标签创建一个标签视图
     */
    public void addTags(List<SearchTagPOJO.SearchTag> list)
    {
        // Existing tags are cleared first, so each call replaces the whole set. The list is not
        // kept after the tags are built.
        removeAllViews();
        int count = list.size();
        for (int i = 0; i < count; i++)
        {// 给每个text布局设定自适应宽度
            LinearLayout tagContainer = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            tagContainer.setLayoutParams(params);
            // Container and text share the list index as id and tag. The click handler goes by the
            // displayed text instead.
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
            textView.setText(list.get(i).tagname);
            textView.setTextColor(Color.argb(0x7a, 0xff, 0xff, 0xff));

            tagContainer
                    .setBackgroundResource(R.drawable.tm_theme_detail_tag_selector);
            tagContainer.setGravity(Gravity.CENTER_VERTICAL);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The text takes its parent's pressed state, so the selector background and the text
            // react as one tag.
            textView.setDuplicateParentStateEnabled(true);
            tagContainer.setOnClickListener(this);
            tagContainer.addView(textView);
            addView(tagContainer);
        }
    }

    @Override
    public void onClick(View v)
    {
        final LinearLayout tagContainer = (LinearLayout) v;
        // The child at index 0 is the TextView added in addTags, so its text is the tagname shown
        // to the user.
        TextView tv = (TextView) tagContainer.getChildAt(0);
        String tag = tv.getText().toString();
        listener.onTagSelected(tag);
    }

    public void setData(List<SearchTagPOJO.SearchTag> list)
    {
        addTags(list);
    }

    public void setOnSearchKeyListener(SearchKeyListener listener)
    {
        this.listener = listener;
    }
}
