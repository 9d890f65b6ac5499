/*
 * Two-pane tag browser in which the first RecyclerView lists tags and the second lists the items
 * of the chosen tag, paged through next addresses returned by the server. loadTags fetches the
 * page at url, replaces the tag list when the response has one, replaces the item list and records
 * meta.next. loadMoreTags appends the page at nextUrl when the item list is scrolled near its end.
 * The loading flag, nextUrl and moreSubscription are shared by both requests and the scroll
 * listener. onFinishInflate wires the views before the first loadTags, because its callbacks use
 * the adapters and the refresh layout.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.recycler.RecyclerItemClickListener;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.home.adapter.SubTagsAdapter;
import com.gartatia.videomanager.presentation.home.adapter.TagsAdapter;
import com.gartatia.videomanager.presentation.home.pojo.TagsPOJO;

import rx.Subscriber;
import rx.Subscription;

public class TagsMainView extends LinearLayout implements ChildViewContracts.ChildViewHost,RefreshLayout.OnRefreshListener {
    private static final String TAG= TagsMainView.class.getSimpleName();

    private Context context;
    private RecyclerView tagsView;
    private RecyclerView subTagsView;
    private RefreshLayout refreshLayout;
    private TagsAdapter tagsAdapter;
    private SubTagsAdapter subTagsAdapter;
    private LinearLayoutManager subTagsLayoutManager;

    /**
     * Stops the scroll listener from starting another page request while one is running.
     * loadMoreTags sets it; completion or failure of either request clears it.
     */
    private boolean loading = false;
    /**
     * Address of the current first page. It starts at the configured tags address and becomes the
     * url of each tag the user clicks.
     */
    private String url= AppConfig.TAGS_URL;
    /**
     * Address of the next item page, taken from meta.next. An empty or null value means there is
     * no further page.
     */
    private String nextUrl;
    /**
     * Held so that loadTags can cancel an append still in flight. Only the append request is
     * stored here.
     */
    private Subscription moreSubscription;

    /**
     * Set by the host through setOnChildViewListener. The loadTags callbacks call it without a
     * null check, so it must be set before a first page completes or fails.
     */
    private ChildViewContracts.ChildViewListener childViewListener;
    public TagsMainView(Context context){
        this(context, null);
    }

    public TagsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;


    }

    private void loadTags(){
        // A next page still on its way belongs to the list this first page replaces.
        if (moreSubscription != null) {
            moreSubscription.unsubscribe();
        }
        ApiClient.request(url, TagsPOJO.class).subscribe(new Subscriber() {
            public void onResult(TagsPOJO pojo) {

                // A response without tags leaves the tag list as it is. The item list is replaced
                // either way.
                if(pojo.tags != null) {
                    tagsAdapter.setTags(pojo.tags);
                }
                subTagsAdapter.setData(pojo.list);
                // Returns to the top so the replaced list is shown from its first item.
                subTagsView.scrollToPosition(0);

                // nextUrl is only written, and the footer only shown, when a next page exists.
                if (!TextUtils.isEmpty(pojo.meta.next)) {
                    subTagsAdapter.setFooterVisible(true);
                    nextUrl = pojo.meta.next;
                }
            }

            @Override
            public void onCompleted() {
                // Sends event code 1 on success and code 2 with the error message on failure. In
                // both cases the refresh indicator is closed with a message.
                childViewListener.onEvent(1);
                refreshLayout.finishRefresh(false, "刷新成功", 1000);
                loading= false;

            }
            @Override
            public void onError(Throwable e) {
                childViewListener.onEvent(2, e.getMessage());
                refreshLayout.finishRefresh(false, e.getMessage(), 1000);
                // Clearing loading also lets the scroll listener page again.
                loading= false;
            }

            @Override
            public void onNext(Object item) {
                // The Subscriber is raw, so items arrive as Object and are cast. Any other type
                // would throw ClassCastException.
                onResult((TagsPOJO) item);
            }
        });
    }

    /**
     * loading is set before the check. When nextUrl is empty, loading stays true and the footer is
     * hidden, so the scroll listener makes no further calls until a loadTags request completes or
     * fails.
     */
    private void loadMoreTags(){
        loading= true;

        if(TextUtils.isEmpty(nextUrl)){
            subTagsAdapter.setFooterVisible(false);
        }else{
            moreSubscription = ApiClient.request(nextUrl,TagsPOJO.class).subscribe(new Subscriber(){
                public void onResult(TagsPOJO pojo) {
                    // nextUrl is replaced before the items are appended, so the next scroll
                    // trigger uses the newly returned address. An empty value stops paging at that
                    // trigger.
                    nextUrl= pojo.meta.next;
                    subTagsAdapter.addData(pojo.list);
                }

                @Override
                public void onCompleted() {
                    loading = false;
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, e.getMessage()+nextUrl);
                    loading = false;
                }

                @Override
                public void onNext(Object item) {
                    onResult((TagsPOJO) item);
                }
            });
        }
    }

    /**
     * 初始化标签视图
     */
    private void initTagsView(){
        tagsView= (RecyclerView)findViewById(R.id.tagsContainer);
        tagsAdapter= new TagsAdapter(context);
        tagsView.setAdapter(tagsAdapter);
        tagsView.setLayoutManager(new LinearLayoutManager(context));

        tagsView.addOnItemTouchListener(new RecyclerItemClickListener(context, tagsView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public boolean onItemClick(View view, int position) {
                // Highlights the row first, then reads its url. An empty url only shows a message
                // and keeps the current items.
                tagsAdapter.setSelectedPosition(position);
                url = tagsAdapter.getTag(position).url;
                if (TextUtils.isEmpty(url)) {
                    BaseActivity.findNavigator(context).showMessage("参数错误");
                } else {
                    // Clearing the items and nextUrl before the fetch keeps pages of the old tag
                    // out of the new list.
                    subTagsAdapter.clear();
                    nextUrl=null;
                    loadTags();
                }
                return true;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * 初始化子标签视图
     */
    private void initSubTagsView(){
        subTagsView= (RecyclerView)findViewById(R.id.subTagsContainer);
        subTagsAdapter= new SubTagsAdapter(context);
        subTagsLayoutManager= new LinearLayoutManager(context);
        subTagsView.setAdapter(subTagsAdapter);
        subTagsView.setLayoutManager(subTagsLayoutManager);
        subTagsView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips while a request is running or while the user scrolls up.
                if(loading) return;
                if(dy<0) return;

                int lastPosition = subTagsLayoutManager.findLastVisibleItemPosition();
                int totalCount= subTagsLayoutManager.getItemCount();
                boolean needLoadMore= false;
                // Triggers when the last visible row is within the last three positions. Example:
                // with 20 items totalCount-3 is 17, so a visible row 17, 18 or 19 starts a load.
                if(lastPosition>=totalCount-3){
                    needLoadMore= true;
                }

                if(!needLoadMore) return;

                //加载更多
                loadMoreTags();
            }
        });
    }

    private void initRefreshLayout(){
        refreshLayout= (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views and adapters are created before loadTags, whose callbacks use subTagsAdapter,
        // subTagsView and refreshLayout.
        initTagsView();
        initSubTagsView();
        initRefreshLayout();
        loadTags();


    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener childViewListener) {
        this.childViewListener= childViewListener;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads url, which is the last tag chosen or the initial address.
        loadTags();

    }

    @Override
    public void onPageChanged(int position) {
        // Reloads only when the host reports page 0.
        if(position ==0){
            loadTags();
        }
    }
}
