/*
 * Shows the user's message list: onCreate wires the error view, the pull-to-refresh container and
 * a RecyclerView backed by MessageListAdapter, then fetches messages through ApiManager. Each
 * fetched MessagePOJO replaces the adapter's cards, and completion or failure is reported to the
 * inherited onEvent handler. The list is fetched again when a new intent arrives or when the page
 * index changes to 0.
 */
package com.gartatia.videomanager.presentation.message.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.message.adapter.MessageListAdapter;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.presentation.subchannel.activities.ChannelActivity;
import com.jalmelio.mxauth.AuthManager;

import rx.Subscriber;

public class MessageActivity extends ChannelActivity implements RefreshLayout.OnRefreshListener{

    private RefreshLayout refreshLayout;

    private MessageListAdapter adapter;



    /**
     * Taken from the last response's meta; a response without meta leaves the earlier value in
     * place.
     */
    private String nextCursor;


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * 初始加载消息列表
     */
    private void loadMessages() {
        AuthManager.setMode(this,0);

        // Each emitted page goes to handleMessages; onEvent receives 1 on completion and 2 with
        // the error text on failure.
        ApiManager.getMessages().subscribe(new Subscriber<MessagePOJO>() {
            @Override
            public void onCompleted() {
                onEvent(1);
            }

            @Override
            public void onError(Throwable e) {
                onEvent(2, e.getMessage());
            }

            @Override
            public void onNext(MessagePOJO messagePOJO) {
                handleMessages(messagePOJO);
            }


        });
    }

    private void handleMessages(MessagePOJO ret) {
        // The list is replaced rather than appended, so each load shows only the latest response.
        adapter.setCards(ret.list);
        if(ret.meta!=null)
        nextCursor = ret.meta.next;
    }

    private void initViews(){
        View errView = findViewById(R.id.netErrAndLoad);
        initNetErrView((NetErrAndLoadView)errView);
        refreshLayout = (RefreshLayout)findViewById(R.id.mainView);
        initLoadingView(refreshLayout, this);
        recyclerView = (RecyclerView)findViewById(R.id.listContainer);

    }

    private void initList(){
        refreshLayout.setOnRefreshListener(this);
        adapter = new MessageListAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Only page 0 triggers a fetch; every other index is ignored.
        if (pageIndex == 0) {
            loadMessages();
        }
    }

    @Override
    public void onRefresh() {
        // A pull ends the refresh indicator at once with the success text and 500 as the delay
        // argument; no request is made.
        refreshLayout.finishRefresh(false, "刷新成功", 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews and initList must run before loadMessages, because handleMessages writes to
        // the adapter that initList creates.
        setContentView(R.layout.tm_message_activity);
        super.onCreate(savedInstanceState);
        initViews();
        initList();
        setPageName("/message/");
        loadMessages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it, then reloads the list.
        super.setIntent(intent);
        loadMessages();
    }



}
