/*
 * Runs the search screen: a head bar, a recommendation list and two fragments (results and hot
 * tags) that share one container. All of them report to one SearchKeyListener held here, and it
 * decides which pane is visible. Typing goes through a Handler that waits before loading
 * recommendations, and each new keystroke replaces the pending request. A search hides the hot
 * tags and the recommendations and shows the results. Empty text brings the hot tags back, and
 * loaded recommendations hide both fragments.
 */
package com.gartatia.videomanager.presentation.search.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.search.SearchKeyListener;
import com.gartatia.videomanager.presentation.search.ui.fragment.SearchResultFragment;
import com.gartatia.videomanager.presentation.search.ui.fragment.SearchTagFragment;
import com.gartatia.videomanager.presentation.search.ui.view.SearchHeadView;
import com.gartatia.videomanager.presentation.search.ui.view.SearchRecommendListView;
import com.gartatia.videomanager.util.NetworkUtils;

public class SearchActivity extends BaseActivity
{
    RelativeLayout searchMainLayout;
    private SearchRecommendListView recommendListView;
    private SearchHeadView headView;

    /**
     * The Handler is created on the UI thread, so its messages run there. Only onKeywordInput
     * sends to it; each message has what 0 and carries the typed keyword in obj.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    recommendListView.loadRecommendations(msg.obj.toString());
                    break;
            }
        }
    };

    private SearchKeyListener searchListener = new SearchKeyListener()
    {
        // Chosen tags and recommendations go through setSearchText, which fills the box and clicks
        // the head's search button. A chosen keyword therefore takes the same path as a typed
        // search, including the history write.
        @Override
        public void onTagSelected(String name)
        {
            headView.setSearchText(name);
        }

        @Override
        public void onSearchKey(String keyword)
        {
            // With no network only a toast appears, and the panes and any pending recommendation
            // load stay as they are.
            if (NetworkUtils.isNetworkAvailable(SearchActivity.this))
            {

                hideFragment(searchHotFragment);
                showFragment(searchResultFragment);
                if (recommendListView.getVisibility() == View.VISIBLE)
                {
                    recommendListView.setVisibility(View.GONE);
                }
                // Cancels a pending recommendation load. Its result calls onRecommendationsLoaded,
                // which would make the recommendation list visible again and hide the results.
                handler.removeMessages(0);
                searchResultFragment.search(keyword, true,false);
            }
            else
            {
                ToastUtil.show(SearchActivity.this, getResources().getString(R.string.tm_no_net));
            }
        }

        @Override
        public void onMoreHot()
        {
            // This only drops a load that has not started yet. A request already in flight can
            // still call onRecommendationsLoaded and cover the hot tags.
            handler.removeMessages(0);
            hideFragment(searchResultFragment);
            showFragment(searchHotFragment);
            if (recommendListView.getVisibility() == View.VISIBLE)
            {
                recommendListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRecommendationsLoaded()
        {
            // Shows the list and hides both fragments, so recommendations take the whole area
            // until a search or empty text switches panes again.
            if (recommendListView.getVisibility() == View.GONE)
            {
                recommendListView.setVisibility(View.VISIBLE);
            }
            hideFragment(searchResultFragment);
            hideFragment(searchHotFragment);
        }

        @Override
        public void onKeywordInput(String name)
        {
            // 延迟500毫秒后加载推荐词
            handler.removeMessages(0);
            // obtainMessage leaves what at 0, which is what case 0 and removeMessages(0) match.
            Message message = handler.obtainMessage();
            message.obj = name;
            // For example, typing "a" and then "ab" within 500 ms removes the message for "a", so
            // only "ab" is loaded.
            handler.sendMessageDelayed(message, 500);
        }
    };
    SearchResultFragment searchResultFragment;
    SearchTagFragment searchHotFragment;

    /**
     * Each show or hide is its own committed transaction. The isVisible and isHidden checks skip a
     * commit when the fragment is already in that state.
     */
    private void showFragment(Fragment fragment)
    {
        if (!fragment.isVisible())
        {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Leaves the hot tags showing, the results hidden and the recommendation list gone. Both
     * fragments are added to the same container, so visibility alone picks the pane.
     */
    private void initViews()
    {
        searchMainLayout = (RelativeLayout) findViewById(R.id.search_main);
        recommendListView = (SearchRecommendListView) findViewById(R.id.search_recommend);
        recommendListView.setOnSearchKeyListener(searchListener);
        headView = (SearchHeadView) findViewById(R.id.search_head);
        headView.setEdittextFocus(true);
        headView.setOnSearchKeyListener(searchListener);
        searchResultFragment = new SearchResultFragment();
        searchHotFragment = new SearchTagFragment();
        // Only the hot-tag fragment gets the listener here. The results fragment is driven
        // directly through search().
        searchHotFragment.setOnSearchKeyListener(searchListener);
        addFragment(searchResultFragment);
        addFragment(searchHotFragment);
        recommendListView.setVisibility(View.GONE);
        hideFragment(searchResultFragment);
    }

    private void addFragment(Fragment fragment)
    {
        if (!fragment.isAdded())
        {
            getSupportFragmentManager().beginTransaction().add(R.id.search_fragment_container, fragment).commit();
        }
    }

    private void hideFragment(Fragment fragment)
    {
        if (!fragment.isHidden())
        {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * initViews looks views up with findViewById, so the layout must be set before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.tm_search_activity);
        super.onCreate(savedInstanceState);
        setPageName("/search/theme/");
        initViews();
    }
}
