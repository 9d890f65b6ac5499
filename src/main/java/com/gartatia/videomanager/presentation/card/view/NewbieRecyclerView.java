/*
 * Two-column staggered grid of topic videos that pages through a feed: the first page is fetched
 * when inflation finishes or when the host reports page 0, and later pages are fetched as the user
 * scrolls to the bottom. Responses are kept in pageData, whose meta links drive the next request,
 * and the shared loading flag stops more than one scroll-triggered fetch from running at once. The
 * adapter and scroll listener are attached only after a first page arrives, through the handler.
 * Request completion and failure are reported to the ChildViewListener as events 1 and 2.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.card.activity.NewbieActivity;
import com.gartatia.videomanager.presentation.card.adapter.VideoGridAdapter;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.home.decoration.SpacingItemDecoration;
import com.gartatia.videomanager.presentation.home.pojo.TwDefaultPOJO;

public class NewbieRecyclerView extends RecyclerView implements ChildViewContracts.ChildViewHost {

    private final String TAG = NewbieRecyclerView.class.getSimpleName();
    private Context context;
    private VideoGridAdapter adapter;
    private StringBuilder urlBuilder;
    private Uri dataUri;

    private ChildViewContracts.ChildViewListener eventListener;
    private TwDefaultPOJO pageData;

    public NewbieRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Requires the context to be a NewbieActivity whose intent data Uri has a url parameter; tid
     * and topic are appended, so url "base?p=1" with tid 7 and topic abc becomes
     * "base?p=1&tid=7&topic=abc".
     */
    public NewbieRecyclerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        dataUri = ((NewbieActivity)this.context).getIntent().getData();
        urlBuilder  = new StringBuilder(dataUri.getQueryParameter("url"));
        urlBuilder.append("&tid="+ dataUri.getQueryParameter("tid")+"&topic="+dataUri.getQueryParameter("topic"));
        Log.i("info",
                "NewbieRecyclerView: url=====>>>" + urlBuilder);
    }

    private int lastPositions[];
    /**
     * Returns the largest last-visible position across spans, e.g. [7, 8] gives 8; the array must
     * hold at least one entry.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    //瀑布流的写法
    private void setupAdapter() {
        setAdapter(adapter);
        // Loads the next page when the furthest visible item in any span is the last adapter item,
        // e.g. position 8 with 9 items; upward scrolls and scrolls during a load are ignored.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading)
                    return;
                if (dy >= 0) { //向下滚动
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (lastPositions == null) {
                        // Allocated once with one slot per span and reused on every later scroll.
                        lastPositions = new int[layoutManager.getSpanCount()];
                    }
                    Log.i(TAG, "onScrolled: layoutManager.getSpanCount:"+layoutManager.getSpanCount());
                    layoutManager.findLastVisibleItemPositions(lastPositions);
                    int lastVisibleItemPosition = findMax(lastPositions);
                    if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                        loadNextPage();
                    }
                }
            }

        });

    }
    /**
     * Fetches the URL in meta.next and appends its items; when there is no next link, the footer
     * message is shown instead and no request is made.
     */
    private void loadNextPage() {
        Log.i("dev--", "onLoadMore: mTwDefaultPOJO.meat.next = "+pageData.meta.next);
        if(pageData != null && !TextUtils.isEmpty(pageData.meta.next)) {
            loading = true;
            ApiClient.fetch(pageData.meta.next, TwDefaultPOJO.class)
                    .subscribe(new rx.Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            eventListener.onEvent(1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            eventListener.onEvent(2, e.getMessage());
                            Log.e(TAG, "onError: "+e.getMessage());
                            loading = false;
                        }

                        @Override
                        public void onNext(Object object) {
                            handlePage((TwDefaultPOJO) object);
                        }

                        public void handlePage(TwDefaultPOJO twDefaultPOJO) {
                            // Only meta is replaced, so the next call follows the newest link
                            // while the stored list stays the first page's.
                            pageData.meta = twDefaultPOJO.meta;
                            adapter.appendItems(twDefaultPOJO.list);
                            Log.i(TAG, "onNext: twDefaultPOJO:"+twDefaultPOJO.list.toString());
                            loading = false;
                        }
                    });
        } else {
            adapter.showFooterMessage("木有更多了");
        }
    }

    /**
     * Reloads from meta.prev when an earlier response held one, otherwise from the URL built in
     * the constructor, and replaces the adapter contents with the result.
     */
    private void loadFirstPage(){
        String url = null;
        if(pageData != null) {
            url = pageData.meta.prev;
        }
        if(TextUtils.isEmpty(url)|| pageData == null) {
            url = urlBuilder.toString();
        }
        loading = true;
        Log.i("dev--", "initMyData: 话题页数据的加载 url="+url);
        ApiClient.fetch(url,TwDefaultPOJO.class)
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        eventListener.onEvent(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        eventListener.onEvent(2, e.getMessage());
                        Log.e(TAG, "onError: "+e.getMessage());
                        loading = false;
                    }

                    @Override
                    public void onNext(Object object) {
                        handlePage((TwDefaultPOJO) object);
                    }

                    public void handlePage(TwDefaultPOJO data) {
                        pageData = data;
                        adapter.setData(pageData.list,pageData.topic);
                        // Posting to the handler defers setupAdapter until the data is in the
                        // adapter, so scrolling cannot start a next-page load before pageData
                        // exists.
                        handler.sendEmptyMessage(0);
                        loading = false;
                        Log.i("info", "======>>> onNext: list    "+pageData.list.toString());
                    }
                });
    }

    @Override
    public void onPageChanged(int page) {
        if (page == 0) {
            loadFirstPage();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout manager must be a StaggeredGridLayoutManager because the scroll listener
        // casts to it; the 3dp padding is used for both the side padding and the item spacing.
        adapter = new VideoGridAdapter(context);
        StaggeredGridLayoutManager layoutManager
                = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 3.0F);
        setLayoutManager(layoutManager);
        setPadding(padding, 0, padding, 0);
        addItemDecoration(new SpacingItemDecoration(padding));
        setItemAnimator(new DefaultItemAnimator());
        loadFirstPage();
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        eventListener = listener;
    }

    /**
     * True from the start of a request until its page is handled or it fails.
     */
    private boolean loading;
    /**
     * Created during construction, so setupAdapter runs on that thread's looper after the current
     * message finishes.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setupAdapter();
            return false;
        }
    });
}
