/*
 * Shows a scrollable search panel with recent search keywords from SearchHistoryDbHelper and hot
 * tags fetched from SEARCH_TAG_URL, sixteen at a time. When inflation finishes, it wires the
 * refresh and clean buttons and calls reload, which starts the tag request and loads the history.
 * Each refresh press shows the next page of the held tags, and once the pages run out it fetches
 * the list again; dataReady and loadFailed gate that refetch. Becoming visible again rereads the
 * history.
 */
package com.gartatia.videomanager.presentation.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.search.history.SearchHistory;
import com.gartatia.videomanager.presentation.search.history.SearchHistoryDbHelper;
import com.gartatia.videomanager.presentation.search.pojo.SearchTagPOJO;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.toast.ToastUtil;

import java.util.List;

import rx.Subscriber;

public class SearchTagMainView extends ScrollView implements View.OnClickListener {
    private Context context;
    private RelativeLayout historyHeader;
    private SearchHistoryTagView historyLayout;
    private SearchHotTagView hotLayout;
    private LinearLayout hotRefresh;
    private LinearLayout historyClean;
    private ImageView hotRefreshIcon;
    /**
     * The full tag list from the latest non-empty response. pageIndex counts the pages already
     * shown, pageCount is the number of full 16-tag pages, and lastPageSize is the leftover.
     */
    private List<SearchTagPOJO.SearchTag> tags;
    int pageIndex = 0;
    int pageCount = 0;
    int lastPageSize = 0;
    SearchHistoryDbHelper historyManager;

    /**
     * dataReady is false only while a refetch started by showNextPage is pending. loadFailed stops
     * showNextPage from refetching after an error or an empty list, until refreshHotTags clears
     * it.
     */
    boolean dataReady = true;
    boolean loadFailed;

    public SearchTagMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void startRefreshAnimation() {
        hotRefreshIcon.startAnimation(createRefreshAnimation());
    }

    private void loadHistory() {
        try {
            historyManager = SearchHistoryDbHelper.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SearchHistory> historysList = historyManager.queryAll();
        if (historysList == null || historysList.size() <= 0) {
            historyLayout.setVisibility(View.GONE);
            historyHeader.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyHeader.setVisibility(View.VISIBLE);
            // keep only the last five entries
            if (historysList != null && historysList.size() > 5) {
                // Deletes the first size-minus-five entries by keyword; for example, eight rows
                // delete indexes 0 to 2. Which rows those are depends on the order queryAll
                // returns.
                for (int j = 0, length = historysList.size() - 5; j < length; j++) {
                    historyManager.delete(historysList.get(j).getKeyword());
                }
            }
            historyLayout.setData(historysList);
        }
    }

    public void reload() {
        requestHotTags();
        loadHistorySafely();
    }

    public void requestHotTags() {
        ApiClient.request(AppConfig.SEARCH_TAG_URL, SearchTagPOJO.class).subscribe(new Subscriber<SearchTagPOJO>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loadFailed = true;
                // Lets the next refresh try again instead of waiting for a response that failed.
                dataReady = true;
            }

            @Override
            public void onNext(SearchTagPOJO pojo) {
                onPojoLoaded(pojo);
            }

            // Resets paging and shows the first page at once. An empty or null list keeps the
            // previous tags and counts but sets loadFailed, so showNextPage does not go straight
            // back into another request.
            public void onPojoLoaded(SearchTagPOJO pojo) {
                dataReady = true;
                pageIndex = 0;
                if (pojo.list != null && pojo.list.size() > 0) {
                    // Example: 40 tags give pageCount 2 and lastPageSize 8, so the pages cover
                    // indexes 0-15, 16-31 and 32-39.
                    pageCount = pojo.list.size() / 16;
                    lastPageSize = pojo.list.size() % 16;
                    tags = pojo.list;
                } else {
                    loadFailed = true;
                }
                showNextPage();
            }
        });
    }

    public void showNextPage() {
        // A leftover of six or more tags gets its own page, and a leftover of five or fewer is
        // never shown. For example, 37 tags (pageCount 2, lastPageSize 5) show only indexes 0-31,
        // and fewer than six tags show no page.
        if ((pageIndex <= pageCount && lastPageSize > 5) || pageIndex < pageCount && lastPageSize <= 5) {
            List<SearchTagPOJO.SearchTag> subList;
            if ((pageIndex + 1) * 16 < tags.size()) {
                subList = tags.subList(pageIndex * 16, (pageIndex + 1) * 16);
            } else {
                subList = tags.subList(pageIndex * 16, tags.size());
            }
            pageIndex = pageIndex + 1;
            hotLayout.setData(subList);
        } else {
            // Out of pages: refetch unless the last load failed or the held list has five or fewer
            // tags.
            if (!loadFailed && (tags != null && tags.size() > 5 || tags == null)) {
                // Stays false until the response or its error arrives and sets it again.
                dataReady = false;
                requestHotTags();
            }
        }
    }

    public Animation createRefreshAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(
                context, R.anim.tm_search_tag_hot_refresh_anim);
        LinearInterpolator lir = new LinearInterpolator();
        if (rotateAnimation != null) {
            rotateAnimation.setInterpolator(lir);
        }
        return rotateAnimation;
    }

    public void refreshHotTags() {
        startRefreshAnimation();
        // The icon spins even when no request follows. Without a network only a toast appears, and
        // while a refetch is pending the press is refused with a loading toast.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.show(context, context.getResources().getString(R.string.tm_no_net));
        } else if (dataReady) {
            // Clearing loadFailed here is what lets a press after an error start a new request
            // through showNextPage.
            loadFailed = false;
            showNextPage();
        } else {
            ToastUtil.show(context, context.getResources().getString(R.string.tm_data_loading));
        }
    }

    public void loadHistorySafely() {
        try {
            loadHistory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_tag_hot_refresh) {
            refreshHotTags();
        } else if (v.getId() == R.id.search_tag_history_clean) {
            // Hides the section first, then deletes each stored keyword one by one and empties the
            // tag view.
            historyLayout.setVisibility(View.GONE);
            historyHeader.setVisibility(View.GONE);
            List<SearchHistory> historysList = historyManager.queryAll();
            for (int i = 0; i < historysList.size(); i++) {
                historyManager.delete(historysList.get(i).getKeyword());
            }
            historyLayout.clearTags();
            historyLayout.removeAllViews();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        historyHeader = (RelativeLayout) findViewById(R.id.search_tag_history_header);
        historyLayout = (SearchHistoryTagView) findViewById(R.id.search_tag_history_layout);
        hotLayout = (SearchHotTagView) findViewById(R.id.search_tag_hot_layout);
        hotRefreshIcon = (ImageView) findViewById(R.id.search_tag_hot_refresh_icon);
        hotRefresh = (LinearLayout) findViewById(R.id.search_tag_hot_refresh);
        historyClean = (LinearLayout) findViewById(R.id.search_tag_history_clean);
        historyClean.setOnClickListener(this);
        hotRefresh.setOnClickListener(this);
        // reload uses the child views looked up above, so it has to stay after the findViewById
        // calls.
        reload();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires for ancestors' visibility changes. Only this view turning
        // VISIBLE rereads the history, and it calls loadHistory directly, not loadHistorySafely.
        if(changedView instanceof SearchTagMainView && visibility == View.VISIBLE){
            loadHistory();
        }
    }
}
