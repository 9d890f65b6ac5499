/*
 * Shows a two-column staggered grid of videos, loaded page by page from a URL chosen by an integer
 * type. setType builds the adapter, layout and scroll listener, and setOnChildViewListener must
 * also be called before initData, because fetchPage throws without a listener. initData builds the
 * first-page URL with auth and device parameters and fills the adapter. Scrolling near the end
 * calls loadMore, which follows the next link from the last response and appends. A shared loading
 * flag stops scroll events from starting a request while one is in flight.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewHost;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewListener;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.home.decoration.SpacingItemDecoration;
import com.gartatia.videomanager.presentation.home.pojo.TwDefaultPOJO;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.mine.adapter.VideoListAdapter;
import com.gartatia.videomanager.util.DeviceIds;
import com.gartatia.videomanager.util.DisplayUtils;
import com.jalmelio.mxauth.AuthManager;

import rx.Subscriber;

public class MineCollectRecyclerView extends RecyclerView implements ChildViewHost {
    private VideoListAdapter adapter;
    private int type;
    private Context context;
    /**
     * Set while a page request runs; the scroll listener returns early while it is true.
     */
    private boolean loading = false;
    private ChildViewListener childViewListener;
    /**
     * Next-page URL from the latest response's meta; an empty or null value means no request is
     * made.
     */
    private String nextUrl;
    public MineCollectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initData() {
        StringBuilder url = new StringBuilder();
        // Only 20480 and 20481 pick a base URL; both share the parameters appended below.
        if (type == 20480) {
            url.append(AppConfig.COLLECT_LIST_URL);
        } else if (type == 20481) {
            //我的发布路径
            url.append(AppConfig.MY_VIDEO_LIST_URL);
        }
        // The token, the user id from the stored auth info and the device id are appended as query
        // parameters, each prefixed with '&'.
        url.append("&token=" + AuthManager.getToken()).append("&userId=" + AuthManager.getUserAuthInfo(context).getId())
                .append("&imei=" + DeviceIds.getDeviceId(context));
        // the token is masked before logging
        Log.v("dev_a", "访问地址=" + url.toString().replaceAll("token=[^&]*", "token=***"));
        Log.i("dev_b--", "initData: 收藏或我的访问地址  " + url.toString().replaceAll("token=[^&]*", "token=***"));
        fetchPage(url.toString());
    }

    @Override
    public void setOnChildViewListener(ChildViewListener listener) {
        this.childViewListener = listener;
    }

    public void setType(int type) {
        // Each call replaces the adapter with one built for this type, and fetchPage and loadMore
        // write into that one.
        adapter = new VideoListAdapter(context, type);
        this.type = type;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        int spacing = DisplayUtils.dpToPx(context, 3.0F);
        // The same 3dp spacing pads left, right and bottom but not the top, alongside the
        // decoration's spacing between items.
        setPadding(spacing, 0, spacing, spacing);
        addItemDecoration(new SpacingItemDecoration(spacing));
        setItemAnimator(new DefaultItemAnimator());
        setAdapter(adapter);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading) {
                    return;
                }
                // dy is 0 when RecyclerView reports a layout pass, so a first page too short to
                // scroll can still trigger loading; upward scrolls are ignored.
                if (dy >= 0) {
                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // Sized once to the span count, 2 here, and reused on every scroll event.
                    if (lastPositions == null) {
                        lastPositions = new int[lm.getSpanCount()];
                    }
                    lm.findLastVisibleItemPositions(lastPositions);
                    // Loads more once any column shows one of the last three items: with 20 items
                    // and last positions {16, 17}, 17 >= 17 triggers.
                    if (findMaxPosition(lastPositions) >= lm.getItemCount() - 3) {
                        loadMore();
                    }
                }
            }

        });
    }

    /**
     * Returns the largest entry; positions must be non-empty, since the search starts from
     * positions[0].
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int position : positions) {
            maxPosition = position <= maxPosition ? maxPosition : position;
        }
        return maxPosition;
    }
    private int[] lastPositions;

    private void fetchPage(String url) {
        // Completion and error are both reported through this listener, so a request cannot start
        // without one.
        if (childViewListener == null) {
            throw new RuntimeException("you must use setOnChildViewListener() at first!!");
        }

        loading = true;
        Log.i("info", "initData: url=" + url.replaceAll("token=[^&]*", "token=***"));
        ApiClient.get(url, TwDefaultPOJO.class).subscribe(new Subscriber<TwDefaultPOJO>() {
            @Override
            public void onCompleted() {
                Log.v("dev_a", "--------onCompleted");
                loading = false;
                // Event 1 follows a successful first page; onError sends event 2 with the error
                // message.
                childViewListener.onEvent(1);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.v("dev_a", "--------throwable" + throwable.toString());
                loading = false;
                childViewListener.onEvent(2, throwable.getMessage());
            }

            @Override
            public void onNext(TwDefaultPOJO pojo) {
                Log.v("dev_a", "--------onNext");
                // While an upload is in progress on type 20481, a placeholder tile is put first so
                // it shows ahead of the fetched videos.
                if (type == 20481 && IMainActivity.uploading) {
                    TwGridListDefaultItemPOJO twGridListDefaultItemPOJO = new TwGridListDefaultItemPOJO();
                    twGridListDefaultItemPOJO.setType("uploading");
                    // A square tile: the adapter sizes each cover by its height / width.
                    twGridListDefaultItemPOJO.setWidth(1);
                    twGridListDefaultItemPOJO.setHeight(1);
                    pojo.list.add(0, twGridListDefaultItemPOJO);
                }
                // The first page goes in through setItems, while loadMore uses appendItems;
                // nextUrl restarts from this page's meta.
                adapter.setItems(pojo.list);
                nextUrl = pojo.meta.next;
                Log.i("info", "onNext: is called");
            }
        });
    }

    private void loadMore() {

        // With no next link, no request is made and the footer shows a message instead.
        if (TextUtils.isEmpty(nextUrl)) {
            adapter.showFooterMessage("木有更多了");
            return;
        }
        loading = true;
        ApiClient.get(nextUrl, TwDefaultPOJO.class).subscribe(new Subscriber<TwDefaultPOJO>() {
            @Override
            public void onCompleted() {
                // By this point onNext has already appended the page and cleared loading.
                adapter.showFooterEnd();
            }

            @Override
            public void onError(Throwable throwable) {
                // Clearing loading after an error lets the next scroll retry the same nextUrl,
                // which stays unchanged.
                loading = false;
                adapter.showFooterMessage(getResources().getString(R.string.video_load_error));
            }

            @Override
            public void onNext(TwDefaultPOJO pojo) {
                adapter.appendItems(pojo.list);
                nextUrl = pojo.meta.next;
                loading = false;
            }
        });
    }

    @Override
    public void onPageChanged(int position) {
        // Only position 0 reloads from the first page; other positions keep the current items.
        if (position == 0) {
            initData();
        }
    }

    /**
     * Starts over from the first page, through the same path as initData.
     */
    public void refresh() {
        initData();
    }
}
