/*
 * Shows keyword recommendations as a list. loadRecommendations requests them for the typed text,
 * fills the adapter and then tells the listener they are ready. Tapping a row reports its text
 * through onTagSelected. The adapter is created in onFinishInflate, so loading and setListData
 * depend on inflation having finished.
 */
package com.gartatia.videomanager.presentation.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.search.SearchKeyListener;
import com.gartatia.videomanager.presentation.search.adapter.SearchTagAdapter;
import com.gartatia.videomanager.presentation.search.pojo.SearchTagPOJO;

import java.util.List;

import rx.Subscriber;

public class SearchRecommendListView extends ListView implements
        AdapterView.OnItemClickListener
{
    private Context context;
    private SearchKeyListener listener;
    private SearchTagAdapter adapter;

    public SearchRecommendListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public void loadRecommendations(String keyword)
    {
        // The keyword is appended to the URL exactly as given, with no encoding applied here.
        ApiClient.request(AppConfig.SEARCH_RECOMMEND_URL + keyword, SearchTagPOJO.class)
                .subscribe(new Subscriber<SearchTagPOJO>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {

                    }

                    @Override
                    public void onNext(SearchTagPOJO searchTagPOJO)
                    {
                        // The adapter is filled first, then onRecommendationsLoaded runs, which in
                        // SearchActivity shows this list and hides both fragments.
                        setListData(searchTagPOJO.list);
                        listener.onRecommendationsLoaded();
                    }
                });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        adapter = new SearchTagAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        // The row view is cast to a TextView, so the adapter's rows must be TextViews whose text
        // is the keyword.
        String selectKey = ((TextView) view).getText().toString();
        listener.onTagSelected(selectKey);
    }


    public void setListData(List<SearchTagPOJO.SearchTag> items)
    {
        adapter.setTags(items);
    }

    public void setOnSearchKeyListener(SearchKeyListener listener)
    {
        this.listener = listener;
    }
}
