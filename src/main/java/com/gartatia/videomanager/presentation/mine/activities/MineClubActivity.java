/*
 * Shows the user's club list. onCreate inflates the layout, sets up the net-error and loading
 * views, builds a RecyclerView with ClubListAdapter and a vertical divider, and then calls
 * loadList. loadList requests a MineClubListPOJO from the default club URL, or from a "url" intent
 * extra when one is given. Completion and failure are reported to the base class through onEvent
 * codes 1 and 2. An empty result turns on the adapter footer with a message, and meta.next is kept
 * as nextUrl.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.common.view.recycler.DividerItemDecoration;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.mine.adapter.ClubListAdapter;
import com.gartatia.videomanager.presentation.mine.pojo.MineClubListPOJO;
import com.gartatia.videomanager.presentation.subchannel.activities.ChannelActivity;

import rx.Subscriber;

/**
 * 圈子列表
 */
public class MineClubActivity extends ChannelActivity implements RefreshLayout.OnRefreshListener {
    private static String tag = MineClubActivity.class.getName();

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClubListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Default endpoint resolved through AppConfig.serverUrl; loadList replaces it when the intent
     * carries a "url" extra.
     */
    private String url = AppConfig.serverUrl("https://media.example/user.php?do=Club.Mine");
    /**
     * Taken from meta.next after a response that has meta; stays null when meta is absent.
     */
    private String nextUrl; // 下一页地址
    private boolean loading = false;

    private void loadList() {
        String extraUrl = getIntent().getStringExtra("url");
        // Without the extra the default stays; with it, the override is written into url, so it
        // persists for later calls.
        if (extraUrl != null) {
            url = extraUrl;
        }
        ApiClient.request(url, MineClubListPOJO.class).subscribe(new Subscriber<MineClubListPOJO>() {
            @Override
            public void onCompleted() {
                // Completion reports code 1 to the base class; onError reports code 2 with the
                // exception message.
                MineClubActivity.this.onEvent(1);
            }

            @Override
            public void onError(Throwable e) {
                MineClubActivity.this.onEvent(2, e.getMessage());
            }

            @Override
            public void onNext(MineClubListPOJO mineClubListPOJO) {
                // A null list and an empty list both show the footer message; setCards is still
                // called with the list, which may be null.
                if (mineClubListPOJO.list == null || mineClubListPOJO.list.size() == 0) {
                    adapter.setFooterEnabled(true);
                    adapter.setFooterMessage("混得真差啊，快去找组织吧");
                }
                adapter.setCards(mineClubListPOJO.list);
                if (mineClubListPOJO.meta != null) {
                    nextUrl = mineClubListPOJO.meta.next;
                }
            }
        });
    }

    private void initViews() {
        initNetErrView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        refreshLayout = (RefreshLayout) findViewById(R.id.mainView);
        // The refresh layout is registered as the loading content, with this activity passed as
        // the second argument.
        initLoadingView(refreshLayout, this);

        adapter = new ClubListAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only closes the indicator with the success text and a 100 argument; the
        // list is not requested again here.
        refreshLayout.finishRefresh(false, "刷新成功", 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_mine_club_activity);
        super.onCreate(savedInstanceState);
        initViews();
        initRefreshListener();
        setPageName("/mine/club/");
        // Runs after initViews because onNext writes to adapter.
        loadList();
    }
}
