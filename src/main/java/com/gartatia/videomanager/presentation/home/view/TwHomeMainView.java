/*
 * RefreshLayout holding a two-column staggered grid of video items that appends further pages as
 * the user scrolls near the end. The scroll listener finds the furthest visible position across
 * both spans, and when it is within three of the item count it calls loadMore, which fetches
 * nextUrl and adds the returned list to the adapter. The loading flag and nextUrl are shared by
 * the listener and the request callbacks. In onFinishInflate a fixed set of header cards is built
 * from two parallel arrays before the grid is set up.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.card.pojo.TwCardHeaderPOJO;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.recycler.VideoGridAdapter;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.home.decoration.GridDividerItemDecoration;
import com.gartatia.videomanager.presentation.home.pojo.TwDefaultPOJO;

import java.util.ArrayList;

import rx.Subscriber;

public class TwHomeMainView extends RefreshLayout implements ChildViewContracts.ChildViewHost, RefreshLayout.OnRefreshListener {
    private static final String TAG= TwHomeMainView.class.getSimpleName();
    private Context context;
    /**
     * Address of the next page, taken from meta.next. An empty or null value means no more pages.
     */
    private String nextUrl;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private VideoGridAdapter adapter;
    /**
     * Rebuilt by initHeaders, which clears it first so that repeated calls add no duplicates.
     */
    private ArrayList<TwCardHeaderPOJO> headers= new ArrayList<>();
    /**
     * Paired by index with headerTitles. That array needs at least as many entries, because
     * initHeaders loops over this array's length.
     */
    private String[] headerCovers= {"http://img2.3lian.com/2014/f5/47/d/30.jpg","http://img15.3lian.com/2015/f2/150/d/26.jpg","http://tupian.enterdesk.com/2013/mxy/10/16/6/8.jpg",
            "http://img3.3lian.com/2014/c1/75/d/30.jpg","http://img2.3lian.com/2014/f4/152/d/114.jpg"};
    private String[] headerTitles= {"lpl2016常规赛we vs edg","百家讲堂","android2016 I/O大会","WWDC开发者大会","随便凑一个数"};

    /**
     * Set only when a page request starts, and cleared when a page arrives or the request fails.
     */
    private Boolean loading= false;
    private boolean pending= false;
    /**
     * One slot per span, created on the first scroll and then reused.
     */
    private int[] lastPositions = null;

    private ChildViewContracts.ChildViewListener childViewListener;

    public TwHomeMainView(Context context){
        this(context, null);
    }

    public TwHomeMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
    }

    /**
     * Needs a non-empty array and returns its largest value. Example: {7, 9} gives 9.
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

    private void initHeaders(){
        headers.clear();
        for(int i=0; i<headerCovers.length;i++){
            TwCardHeaderPOJO header= new TwCardHeaderPOJO();
            header.setCover(headerCovers[i]);
            header.setTitle(headerTitles[i]);
            // Every header gets the same target type.
            header.setTargetType("head_type");
            headers.add(header);
        }
    }

    private void reload(){
    }


    private void loadMore(){

        // With no next page only the footer text changes and loading stays false, so the next
        // scroll runs this check again.
        if (TextUtils.isEmpty(nextUrl)){
            adapter.setFooterMessage("木有更多了");
        }else{
            loading= true;
            ApiClient.request(nextUrl, TwDefaultPOJO.class).subscribe(new Subscriber(){
                public void onResult(TwDefaultPOJO pojo) {
                    adapter.addItems(pojo.list);
                    // nextUrl is updated before loading is cleared, so a scroll right after this
                    // uses the new address.
                    nextUrl = pojo.meta.next;
                    loading = false;
                }

                @Override
                public void onCompleted() {
                    adapter.resetFooter();
                }

                @Override
                public void onError(Throwable e) {
                    adapter.setFooterMessage(e.getMessage());
                    loading = false;
                }

                @Override
                public void onNext(Object item) {
                    onResult((TwDefaultPOJO) item);
                }
            });
        }


    }

    private void initRecyclerView(){
        adapter= new VideoGridAdapter(context);
        recyclerView= (RecyclerView)findViewById(R.id.listContainer);
        // Two columns. The scroll listener sizes lastPositions from this span count.
        layoutManager= new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerItemDecoration(context, R.drawable.tw_decoration_line));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(loading) return;
                if(dy<0) return;

                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if(lastPositions == null){
                    lastPositions= new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(lastPositions);

                int lastPosition= findMax(lastPositions);
                int totalCount= layoutManager.getItemCount();
                // Example: with 30 items, loading starts once any column shows position 27 or
                // later.
                boolean needLoadMore= lastPosition>=(totalCount-3);
                if (!needLoadMore) return;

                loadMore();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The headers are built before the grid and before the first reload.
        initHeaders();
        initRecyclerView();
        reload();
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener childViewListener) {
        this.childViewListener = childViewListener;
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onPageChanged(int position) {
        // Reloads only when the host reports page 0.
        if (position==0){
            reload();
        }
    }
}
