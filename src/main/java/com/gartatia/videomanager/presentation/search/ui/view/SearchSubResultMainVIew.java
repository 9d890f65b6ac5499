/*
 * Shows search results in a three-column grid and pages through them while the user scrolls.
 * setData loads the first page and stores the server's next-page URL. A scroll listener pauses
 * image loading during motion and asks for the next page when the user nears the end. Each page
 * appends its items and replaces the next URL. The loadingMore flag keeps to one page request at a
 * time.
 */
package com.gartatia.videomanager.presentation.search.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.search.adapter.GridResultAdapter;
import com.gartatia.videomanager.presentation.search.pojo.SearchResultPOJO;
import com.jalmelio.sdk.imageloader.ImageLoader;

import rx.Subscriber;

public class SearchSubResultMainVIew extends RefreshLayout
{
    private GridLayoutManager layoutManager;
    private GridResultAdapter resultAdapter;
    private RecyclerView recyclerView;
    private Context context;

    public SearchSubResultMainVIew(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

    }

    private void initRecyclerView()
    {
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        resultAdapter = new GridResultAdapter(context);
        recyclerView.setAdapter(resultAdapter);
        // 网格每行3列
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Each position can cover 1 to 3 columns, as the adapter decides. A row that fills the
        // width returns 3.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return resultAdapter.getSpanSize(position);
            }
        });
    }

    private void initScrollListener()
    {
        // The refresh layout itself is disabled here. Paging comes only from the RecyclerView
        // scroll listener below.
        setEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while a drag or fling is moving the grid, and resumes
                // once the grid is idle.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    ImageLoader.getInstance().setPauseWork(true);
                }
                else
                {
                    ImageLoader.getInstance().setPauseWork(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // The check runs only when no page is loading and the scroll is not upward. dy of
                // 0, as in a layout pass, also counts.
                if (!loadingMore && dy >= 0)
                {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // The next page is requested when the last visible item is within three of the
                    // end. For example, with 30 items it fires once position 27 is visible.
                    if (lastVisibleItem >= totalItemCount - 3)
                    {
                        loadNextPage();
                    }
                }
            }
        });
    }

    private String nextUrl;
    private boolean loadingMore;

    private void loadNextPage()
    {
        // With no next URL, each check that reaches the end shows the end-of-list footer text and
        // sends no request.
        if (TextUtils.isEmpty(nextUrl))
        {
            resultAdapter.showFooterError("木有更多了");
        }
        else
        {
            // The flag is set before the request, so scroll events during the load do not start a
            // second one.
            loadingMore = true;
            resultAdapter.showFooterLoading();
            ApiClient.request(nextUrl, SearchResultPOJO.class).subscribe(new Subscriber<SearchResultPOJO>()
            {
                @Override
                public void onCompleted()
                {

                    loadingMore = false;
                }

                @Override
                public void onError(Throwable e)
                {
                    // onCompleted does not follow an error, so the next scroll may try again.
                    loadingMore = false;
                    resultAdapter.showFooterError(e.getMessage());
                }

                @Override
                public void onNext(SearchResultPOJO searchResultPOJO)
                {
                    resultAdapter.addItems(searchResultPOJO.list);
                    // The server's next link replaces the stored URL. An empty value marks the
                    // last page.
                    nextUrl = searchResultPOJO.meta.next;
                }
            });
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initRecyclerView();
        initScrollListener();
    }

    /**
     * Replaces all items and the next URL, so paging starts over from the new result set.
     */
    public void setData(SearchResultPOJO searchResultPOJO)
    {
        resultAdapter.setItems(searchResultPOJO.list);
        nextUrl = searchResultPOJO.meta.next;
    }
}
