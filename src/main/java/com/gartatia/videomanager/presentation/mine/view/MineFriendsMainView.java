/*
 * Shows a pull-to-refresh list of fans or followed users for one user id, loaded page by page.
 * setup stores the tab type and user id and loads the first page, which reports completion or
 * error to the optional child-view listener; onPageChanged(0) reloads it. Scrolling down to the
 * last row follows the next link from the previous response and appends the cards. The loading
 * flag keeps a second page request from starting while one runs.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewHost;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewListener;
import com.gartatia.videomanager.presentation.common.view.recycler.DividerItemDecoration;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.mine.adapter.FriendsListAdapter;
import com.gartatia.videomanager.presentation.mine.pojo.MineFriendsListPOJO;
import com.gartatia.videomanager.util.LogUtils;

import rx.Observable;
import rx.Subscriber;

public class MineFriendsMainView extends RefreshLayout
        implements ChildViewHost, RefreshLayout.OnRefreshListener {

    private static String TAG = MineFriendsMainView.class.getName();
    private LinearLayoutManager layoutManager;
    private FriendsListAdapter adapter;
    private RecyclerView recyclerView;
    private ChildViewListener listener;
    private boolean loading = false;
    /**
     * Next-page URL; an empty value makes loadMore turn the footer off instead of sending a
     * request.
     */
    private String nextUrl;
    private Context context;

    private String tabType;
    private int userId;

    public MineFriendsMainView(Context context) {
        this(context, null);
    }

    public MineFriendsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views must exist before the scroll listener is attached, so this order matters.
        initViews();
        setupScrollListener();
    }

    private void initViews() {
        adapter = new FriendsListAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    private void setupScrollListener() {
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading) {
                    return;
                }
                // dy of 0 comes from layout passes, so a short first page that fits the screen can
                // still start loading; upward scrolls never do.
                if (dy >= 0) {
                    // Triggers only once the very last item is visible: with 10 items, a last
                    // visible position of 9 >= 9 loads more.
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Must run before onPageChanged can load, since loadFirstPage reads tabType.
     */
    public void setup(String tabType, int userId) {
        this.tabType = tabType;
        this.userId = userId;
        loadFirstPage();
    }

    @Override
    public void setOnChildViewListener(ChildViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageChanged(int position) {
        if (position == 0) {
            loadFirstPage();
        }
    }

    @Override
    public void onRefresh() {
        // Ends the pull-to-refresh gesture; the list itself is not reloaded here.
        finishRefresh(false, "刷新成功", 500);
    }

    private void loadFirstPage() {
        Observable<MineFriendsListPOJO> api = null;
        // Only "fans" and "follows" choose a request; any other tab type returns without loading
        // or notifying the listener.
        if (tabType.equals("fans")) {
            api = ApiManager.getFans(userId);
        } else if (tabType.equals("follows")) {
            api = ApiManager.getFollows(userId);
        } else {
            return;
        }

        api.subscribe(new Subscriber<MineFriendsListPOJO>() {
            @Override
            public void onCompleted() {
                LogUtils.logDebug(TAG, "onInit onCompleted");
                // The listener is optional here; without one, a load still fills the adapter but
                // nothing is notified.
                if (listener != null) {
                    listener.onEvent(1);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.logDebug(TAG, "onInit onError:" + throwable.getMessage());
                if (listener != null) {
                    listener.onEvent(2, throwable.getMessage());
                }
            }

            @Override
            public void onNext(MineFriendsListPOJO pojo) {
                LogUtils.logInfo(TAG, "onNext:" + pojo.toString());
                // The first page goes in through setCards, while loadMore uses appendCards.
                adapter.setCards(pojo.list);
                // A response without meta keeps the previous nextUrl.
                if (pojo.meta != null) {
                    nextUrl = pojo.meta.next;
                }
            }

        });
    }

    private void loadMore() {
        if (TextUtils.isEmpty(nextUrl)) {
            // With no further pages, the footer is switched off and no request is made.
            adapter.setFooterEnabled(false);
        } else {
            adapter.resetFooter();
            // Cleared in onCompleted or onError, so no second page request starts while one runs.
            loading = true;
            ApiClient.get(nextUrl, MineFriendsListPOJO.class).subscribe(new Subscriber<MineFriendsListPOJO>() {

                @Override
                public void onCompleted() {
                    loading = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    // onCompleted does not follow an error, so the next scroll may try again.
                    loading = false;
                    adapter.setFooterMessage(throwable.getMessage());
                }

                @Override
                public void onNext(MineFriendsListPOJO pojo) {
                    adapter.appendCards(pojo.list);
                    // Each appended page replaces nextUrl with its own next link, moving the
                    // cursor forward.
                    nextUrl = pojo.meta.next;
                }
            });
        }
    }
}
