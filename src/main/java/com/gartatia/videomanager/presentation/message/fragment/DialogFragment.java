/*
 * Shows one chat thread for a type and target passed as arguments. onCreateView reads the
 * arguments, binds the views and loads the first page, whose handlePojo binds the bottom menu,
 * fills DialogAdapter, sets the title and stores both cursors. Pulling down prepends older pages
 * through prevCursor, while a push from the current contact appends newer ones through nextCursor.
 * The bottom menu calls back through DialogCallback to add the items it sends and to update their
 * state.
 */
package com.gartatia.videomanager.presentation.message.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.message.adapter.DialogAdapter;
import com.gartatia.videomanager.presentation.message.callback.DialogCallback;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.DialogPOJO;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.push.PushPayload;
import com.jalmelio.mxauth.AuthManager;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * 聊天对话框
 */

public class DialogFragment extends MessageFragment implements RefreshLayout.OnRefreshListener, DialogCallback {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DialogAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * True while a loadNextPage request is in flight; only loadNextPage sets and clears it, so a
     * burst of pushes starts at most one request.
     */
    private boolean loading;
    private String type;
    private String target;
    private String nextCursor;
    /**
     * prevCursor leads to older messages and nextCursor to newer ones; both come from response
     * meta.
     */
    private String prevCursor;

    /**
     * Set by handlePojo; pushes are ignored while it is still null, that is, before the first page
     * arrives.
     */
    private MessagePOJO.Author author;// 联系人

    /**
     * Arguments go in a Bundle rather than fields so they survive the system recreating the
     * fragment.
     */
    public static DialogFragment newInstance(String type, String target) {
        DialogFragment instance = new DialogFragment();
        Bundle bd = new Bundle();
        bd.putString("type", type);
        bd.putString("target", target);
        instance.setArguments(bd);
        return instance;
    }

    public DialogFragment() {
        super();
        setPageName("/message/dialog");
    }

    /**
     * 加载消息数据, 可能是url也可能是type和targetId加载
     *
     * @param url
     * @return
     */
    private Observable<DialogPOJO> fetchDialog(String url) {
        // A non-null url, which is a page cursor, wins; otherwise a target starting with "http" is
        // fetched as a full address, and anything else, such as "42", is requested by type and ID
        // through ApiManager.getDialog.
        Observable<DialogPOJO> obv = null;
        if (url != null) {
            obv = ApiClient.get(url, DialogPOJO.class);// 全路径加载
        } else {
            if (target.startsWith("http")) {
                obv = ApiClient.get(target, DialogPOJO.class);// 全路径加载
            } else {
                obv = ApiManager.getDialog(type, target);// ID加载
            }
        }
        return obv;
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        Observable<DialogPOJO> request = fetchDialog(null);
        if (request != null) {
            request.subscribe(new Subscriber<DialogPOJO>() {
                @Override
                public void onCompleted() {
                    onEvent(1);
                }

                @Override
                public void onError(Throwable e) {
                    onEvent(2, e.getMessage());
                }

                @Override
                public void onNext(DialogPOJO messagePOJO) {
                    handlePojo(messagePOJO);
                }
            });
        }
    }

    /**
     * 设置视图组件
     */
    private void setupViews() {
        adapter = new DialogAdapter(getActivity(), bottomMenu);
        layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom and in view, as in a chat.
        layoutManager.setStackFromEnd(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Registers this fragment as the menu's DialogCallback; it must follow adapter creation
        // because addItem uses the adapter.
        bottomMenu.setDialogList(this);
        // 下拉刷新设置;
        refreshLayout.setOnRefreshListener(this);// pull refresh
    }

    @Override
    public int addItem(DialogItem item) {
        int position = adapter.addItem(item);
        // Scrolling to the returned position keeps a just-sent item visible.
        recyclerView.scrollToPosition(position);
        return position;
    }

    @Override
    public void updateItems(int position, int state) {
        adapter.updateStatus(position, state);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.mainView);
        recyclerView = (RecyclerView) view.findViewById(R.id.listContainer);
    }

    @Override
    protected void onPushMessage(PushPayload.PushExtra extra) {
        Log.d("dev", "onReceivePushMessage" + new Gson().toJson(extra).toString());
        // The push is matched by building "title:link" and comparing it, ignoring case, with the
        // contact identity; for example title "personal" and link "42" match identity
        // "PERSONAL:42".
        if (author != null && (extra.title + ":" + extra.link).equalsIgnoreCase(author.getIdentity())) {
            loadNextPage();
            AuthManager.setState(getContext(),-1);
        }
    }

    /**
     * 处理数据
     *
     * @param ret
     */
    private void handlePojo(DialogPOJO ret) {
        // Every first-page load replaces the whole list rather than merging; the title set below
        // is mirrored into the toolbar by MessageDialogActivity.onTitleChanged.
        bottomMenu.bind(ret.menu, ret.target, ret.mine);
        adapter.setDialog(ret.list, ret.target, ret.mine);
        getActivity().setTitle(ret.target.getNickname());
        author = ret.target;
        // The menu stays visible unless the response explicitly disables it; a missing menu leaves
        // it shown.
        if (ret.menu != null && ret.menu.disable) {
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
        }
        // Without meta, both cursors keep their earlier values.
        if (ret.meta != null) {
            prevCursor = ret.meta.prev;
            nextCursor = ret.meta.next;
        }
    }

    /**
     * 下拉刷新时加载上一页
     */
    @Override
    public void onRefresh() {
        loadPreviousPage();
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // 是有正在刷新、或者没有下一页，直接返回
        if (loading || TextUtils.isEmpty(nextCursor)) {
            return;
        } else {
            // Set before the request so a push arriving meanwhile returns early; onCompleted or
            // onError clears it again.
            loading = true;
        }
        Observable<DialogPOJO> request = fetchDialog(nextCursor);
        request.subscribe(new Subscriber<DialogPOJO>() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                BaseActivity.findNavigator(getContext()).showMessage(e.getMessage());
            }

            @Override
            public void onNext(DialogPOJO messagePOJO) {
                // An empty page, or one without meta, appends nothing and leaves nextCursor
                // unchanged, so the next push retries the same cursor.
                if (messagePOJO.meta == null || messagePOJO.list.size() <= 0) {
                    return;
                }
                adapter.appendItems(messagePOJO.list);
                nextCursor = messagePOJO.meta.next;
                // Smoothly scrolling to the end shows the appended messages.
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        });
    }

    /**
     * 加载上一页
     */
    public void loadPreviousPage() {
        // With no older page the indicator stops with a "reached the top" text and pull-to-refresh
        // is disabled; nothing in this class enables it again.
        if (TextUtils.isEmpty(prevCursor)) {
            refreshLayout.finishRefresh(false, "已经到顶了", 1000);
            refreshLayout.setEnabled(false);
        } else {
            Observable<DialogPOJO> request = fetchDialog(prevCursor);
            request.subscribe(new Subscriber<DialogPOJO>() {
                @Override
                public void onCompleted() {
                    // The indicator is closed on completion and on error alike, and the error text
                    // is shown for the latter.
                    refreshLayout.finishRefresh(false, "", 0);
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh(false, e.getMessage(), 1000);
                }

                @Override
                public void onNext(DialogPOJO messagePOJO) {
                    if (messagePOJO.meta == null || messagePOJO.list.size() <= 0) {
                        return;
                    }
                    // Older messages go in at index 0; scrolling to list size plus one, for
                    // example 21 after 20 are inserted, keeps the view near the message that was
                    // at the top before.
                    adapter.insertItems(0, messagePOJO.list);
                    recyclerView.scrollToPosition(messagePOJO.list.size() + 1);
                    // The cursor advances only when items arrived, so an empty response leaves it
                    // for the next pull.
                    prevCursor = messagePOJO.meta.prev;
                }
            });
        }
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Switching back to page 0 reloads the first page, replacing any history loaded so far.
        if (pageIndex == 0) {
            loadFirstPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bd = getArguments();
        // type and target must be read before loadFirstPage, because fetchDialog uses them.
        type = bd.getString("type");
        target = bd.getString("target");
        // Passes type and target as page parameters alongside the page name set in the
        // constructor.
        setPageParams(new HashMap<String, String>() {{
            put("type", type);
            put("target", target);
        }});
        View view = inflater.inflate(R.layout.tm_message_fragment_base, container, false);
        // Order matters: initViews finds the views and the menu, setupViews wires them, and only
        // then can loadFirstPage deliver results into the adapter.
        initViews(view);
        setupViews();
        loadFirstPage();
        return view;
    }


}
