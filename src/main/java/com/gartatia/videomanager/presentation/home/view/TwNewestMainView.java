/*
 * A pull-to-refresh container around the grid, which onFinishInflate finds as R.id.listContainer.
 * loadFirstPage fetches the feed URL chosen by type, rebuilds the adapter and layout manager from
 * the result, and keeps the page for paging. A scroll listener calls loadMore for meta.next once
 * the last row shows, and it also tells the tab listener to hide or show the tabs. First-page
 * outcomes go to the ChildViewListener as event 1 (success) or 2 (error with message), and both
 * end the refresh animation. The static refreshPending flag is shared by every instance.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.recycler.GridListAdapter;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.home.fragment.NewestFragment;
import com.gartatia.videomanager.presentation.home.pojo.TwDefaultPOJO;

import rx.Subscriber;

/**
 * Content of one home feed page (NewestFragment): the feed of its type, 1 "精品" or 2 "最新", in
 * the two-column staggered video grid. Pulling down reloads the first page, scrolling near the end
 * loads meta.next, and a tap on a video opens the player (GridListAdapter).
 */
public class TwNewestMainView extends RefreshLayout
        implements ChildViewContracts.ChildViewHost, RefreshLayout.OnRefreshListener {

    /**
     * Any other type value, such as 1, selects the quality feed URL.
     */
    public static final int TYPE_NEWEST = 2;

    /**
     * True while a first-page load of a feed is running, so refresh() starts no second one.
     * IMainActivity clears it when an upload is published, so the next refresh() reloads and
     * shows the new video.
     */
    public static boolean refreshPending = false;

    private Context context;

    private int type;

    private RecyclerView recyclerView;

    private StaggeredGridLayoutManager layoutManager;

    private GridListAdapter adapter;

    /**
     * Created once with one slot per span (2 here) and then reused on every scroll for
     * findLastVisibleItemPositions.
     */
    private int[] lastPositions;

    /**
     * The last page loaded; its meta.next is the page that loadMore asks for.
     */
    private TwDefaultPOJO pageData;

    /**
     * Set while a next page is in flight, and the scroll listener starts no loadMore while it is
     * true. A first page that arrives also clears it.
     */
    private boolean loadingMore = false;

    private NewestFragment.OnTabScrollListener tabListener;

    private ChildViewContracts.ChildViewListener childViewListener;

    public TwNewestMainView(Context context) {
        this(context, null);
    }

    public TwNewestMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnRefreshListener(this);
    }

    /**
     * Sets the feed (1 or TYPE_NEWEST) and loads its first page.
     */
    public void setCurrentItemType(int type) {
        // recyclerView, which is set in onFinishInflate, must exist by the time the first page
        // arrives, because onNext uses it.
        this.type = type;
        // Loads even while another first-page load is running; only refresh() checks
        // refreshPending.
        loadFirstPage();
    }

    public void setOnTabsListener(NewestFragment.OnTabScrollListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Reloads the first page unless a first-page load is already running.
     */
    public void refresh() {
        if (refreshPending) {
            return;
        }
        loadFirstPage();
    }

    private String getFeedUrl() {
        return type == TYPE_NEWEST ? AppConfig.HOME_NEWEST_URL : AppConfig.HOME_QUALITY_URL;
    }

    /**
     * Replaces the grid with the feed's first page. A new adapter is made for each first page,
     * because the grid adapter counts its leading rows (banner, topics, persons) on every setData.
     * It comes with a new layout manager: the staggered one keeps its columns' old rows when the
     * adapter is replaced, counts them as full and lays out nothing.
     */
    private void loadFirstPage() {
        // Set before the request and cleared in onCompleted or onError, the two ends of the
        // Subscriber. Because the flag is static, a load on one feed also blocks refresh() on
        // another.
        refreshPending = true;
        ApiClient.request(getFeedUrl(), TwDefaultPOJO.class).subscribe(new Subscriber<TwDefaultPOJO>() {
            @Override
            public void onCompleted() {
                refreshPending = false;
                if (childViewListener != null) {
                    childViewListener.onEvent(1);
                }
                finishRefresh(false, "刷新成功", 1000);
            }

            @Override
            public void onError(Throwable e) {
                refreshPending = false;
                if (childViewListener != null) {
                    childViewListener.onEvent(2, e.getMessage());
                }
                // An error leaves the old grid and pageData in place, so paging continues from the
                // last good page.
                finishRefresh(false, e.getMessage(), 1000);
            }

            @Override
            public void onNext(TwDefaultPOJO data) {
                adapter = new GridListAdapter(context);
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setData(data.banner, data.topics, data.persons, data.list);
                pageData = data;
                // Cleared so that paging starts afresh on the new grid.
                loadingMore = false;
            }
        });
    }

    /**
     * Appends meta.next of the last page; without one the footer says there is no more.
     */
    private void loadMore() {
        // A null pageData means no first page has arrived yet. A missing meta or an empty next
        // means the feed has ended.
        if (pageData == null || pageData.meta == null || TextUtils.isEmpty(pageData.meta.next)) {
            // The end message needs both an adapter and a loaded page. It is set again on each
            // later scroll to the bottom.
            if (adapter != null && pageData != null) {
                adapter.setFooterMessage("木有更多了");
            }
            return;
        }
        // Set before the request, so scroll events that come while it runs do nothing.
        loadingMore = true;
        ApiClient.request(pageData.meta.next, TwDefaultPOJO.class).subscribe(new Subscriber<TwDefaultPOJO>() {
            @Override
            public void onCompleted() {
                adapter.showLoadingFooter();
            }

            @Override
            public void onError(Throwable e) {
                // A later scroll asks for the same page again.
                loadingMore = false;
                adapter.setFooterMessage(getResources().getString(R.string.video_load_error));
            }

            @Override
            public void onNext(TwDefaultPOJO data) {
                // Only the list items are appended. The banner, topics and persons of later pages
                // are not used.
                adapter.appendItems(data.list);
                pageData = data;
                loadingMore = false;
            }
        });
    }

    /**
     * The largest of the columns' last visible positions.
     */
    private int findMax(int[] positions) {
        // Reading positions[0] holds because the array always has one slot per span.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (tabListener != null) {
                    // Scrolling down hides the tabs and scrolling up shows them; moves of 5 pixels
                    // or less change nothing.
                    if (dy > 5) {
                        tabListener.onTabScroll(false);
                    } else if (dy < -5) {
                        tabListener.onTabScroll(true);
                    }
                }
                // Upward scrolls, and any scroll before the first adapter exists, never load
                // another page.
                if (loadingMore || dy < 0 || adapter == null) {
                    return;
                }
                if (lastPositions == null) {
                    lastPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(lastPositions);
                // The next page is asked for once the last row, the adapter's footer, is shown;
                // the footer then exists for the loading and end messages.
                if (findMax(lastPositions) >= layoutManager.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecyclerView();
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads, even when refresh() would skip the load because of
        // refreshPending.
        loadFirstPage();
    }

    /**
     * Page 0 is asked for by the error view's retry; it reloads the first page.
     */
    @Override
    public void onPageChanged(int index) {
        // Other indexes are ignored.
        if (index == 0) {
            loadFirstPage();
        }
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.childViewListener = listener;
    }
}
