/*
 * A RefreshLayout view that shows a channel's items in a two-column staggered grid, with
 * pull-to-refresh and paging. onFinishInflate builds the list, and setChannelItem loads the first
 * page from the channel's URL. loadPage replaces the adapter's items and reports completion or
 * failure to the child-view listener, while loadMore follows meta.next and appends to the list.
 * pageData holds the last response, whose meta links drive both refresh and paging. loadingMore
 * stops scroll events from starting a second load-more request while one is pending.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.recycler.GridListAdapter;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.home.pojo.TwDefaultPOJO;
import com.gartatia.videomanager.presentation.subchannel.beans.ChannelItem;
import com.yixia.camera.util.StringUtils;

import rx.Subscriber;

public class TwHomeFirstFragment extends RefreshLayout
        implements ChildViewContracts.ChildViewHost,
        RefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    private Context context;

    private GridListAdapter adapter;

    /**
     * Reused buffer for the last visible position of each column, sized on the first qualifying
     * scroll.
     */
    private int[] lastPositions;

    private StaggeredGridLayoutManager layoutManager;

    private TwDefaultPOJO pageData;

    private Boolean loadingMore = false;

    private NewestFragment.OnTabScrollListener tabListener;

    public TwHomeFirstFragment(Context context) {
        this(context, null);
    }

    public TwHomeFirstFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnRefreshListener(this);
    }

    /*获取waterfall不同列数计算中的最大值*/
    private int findMax(int[] position) {
        // Assumes at least one element. For columns ending at 14 and 17, it returns 17.
        int max = position[0];
        for (int value : position) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Loads a full page and replaces the list; it is used for the first load, for refresh and for
     * returning to page 0.
     */
    private void loadPage(String url) {
        ApiClient.request(url, TwDefaultPOJO.class).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // Event 1 reports success and event 2 reports failure with the error message; the
                // refresh indicator is cleared in both cases.
                childViewListener.onEvent(1);
                finishRefresh(false, "刷新成功", 1000);
                setRefreshing(false);
            }

            @Override
            public void onError(Throwable t) {
                childViewListener.onEvent(2, t.getMessage());
                setRefreshing(false);
            }

            @Override
            public void onNext(Object item) {
                applyPage((TwDefaultPOJO) item);
            }

            public void applyPage(TwDefaultPOJO data) {
                // Only the list argument is passed; the adapter's other three inputs are given
                // null.
                adapter.setData(null, null, null, data.list);
                pageData = data;
            }
        });
    }

    private void loadMore() {
        // With no earlier page or an empty next link there is nothing to fetch, so the footer
        // shows the no-more message instead.
        if (pageData != null && !TextUtils.isEmpty(pageData.meta.next)) {
            // Set before the request so that scroll events arriving while it is pending do not
            // call loadMore again.
            loadingMore = true;
            ApiClient.request(pageData.meta.next, TwDefaultPOJO.class).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // loadingMore is cleared in applyPage on success and in onError on failure,
                    // not here.
                    adapter.showLoadingFooter();

                }

                @Override
                public void onError(Throwable t) {
                    loadingMore = false;
                    adapter.setFooterMessage(getResources()
                            .getString(R.string.video_load_error));
                }

                @Override
                public void onNext(Object item) {
                    applyPage((TwDefaultPOJO) item);
                }

                public void applyPage(TwDefaultPOJO data) {
                    adapter.appendItems(data.list);
                    pageData = data;
                    loadingMore = false;
                }
            });
        } else {
            adapter.setFooterMessage("木有更多了");
        }
    }

    private void initRecyclerView() {
        adapter = new GridListAdapter(context);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        // Two columns, so lastPositions will hold two entries.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (tabListener != null) {
                    // Movements between -5 and 5 pixels change nothing; a dy of 6 reports false
                    // (scrolling down) and a dy of -6 reports true.
                    if (dy > 5) {
                        tabListener.onTabScroll(false);
                    } else if (dy < -5) {
                        tabListener.onTabScroll(true);
                    }
                }
                /*滚动到接近底部时加载下一页*/
                if (!loadingMore && dy >= 0) {
                    StaggeredGridLayoutManager layoutManager =
                            (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // Allocated once, with a length from getSpanCount(), and refilled on every scroll event.
                    if (lastPositions == null) {
                        lastPositions = new int[layoutManager.getSpanCount()];
                    }
                    layoutManager.findLastVisibleItemPositions(lastPositions);
                    int position = findMax(lastPositions);
                    // Loads more when the largest value is within 3 of getItemCount(). For example, if getItemCount() is
                    // 20, a value of 17 or more triggers it.
                    if (position >= layoutManager.getItemCount() - 3) {
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh follows meta.prev of the last page when it is non-empty and otherwise reloads
        // the channel URL, so channelItem must be set in that case.
        String url = null;
        if (pageData != null) {
            url = pageData.meta.prev;
        }
        loadPage(StringUtils.isEmpty(url) ? channelItem.getUrl() : url);
    }

    @Override
    public void onPageChanged(int position) {
        // Only position 0 triggers a reload, and only once a channel has been set.
        if (position == 0 && channelItem != null) {
            loadPage(channelItem.getUrl());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecyclerView();
    }

    private ChannelItem channelItem;

    /**
     * A non-null channel starts a load right away, so the recycler and adapter from
     * onFinishInflate must already exist.
     */
    public void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
        if (this.channelItem != null) {
            loadPage(channelItem.getUrl());
        }
    }

    private ChildViewContracts.ChildViewListener childViewListener;

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        // Receives the success and error events sent from loadPage.
        childViewListener = listener;
    }

    public void setOnTabListener(NewestFragment.OnTabScrollListener tabListener) {
        this.tabListener = tabListener;
    }

}
