/*
 * Sets up the title bar, an error-and-loading view and the collect list from the intent, then
 * starts the first load. The activity is the ChildViewListener of both views: the list reports
 * success or failure, the error view reports a retry tap, and onEvent switches which of the two is
 * visible.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.mine.view.MineCollectRecyclerView;

/**
 * 我的收藏: a titled two-column video grid. The intent carries the title ("title") and the list
 * type ("type", 20480 for the collect list), which MineCollectRecyclerView turns into its URL.
 */
public class CollectActivity extends AppCompatActivity implements ChildViewContracts.ChildViewListener {

    private MineCollectRecyclerView collectList;
    private NetErrAndLoadView netErrView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_collect);

        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        netErrView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
        netErrView.setOnChildViewListener(this);

        // The listener must be set before initData, which reports the load through it.
        collectList = (MineCollectRecyclerView) findViewById(R.id.recycler_view_collect);
        // The type is set before initData, so the first load already uses it. 20480 is used when
        // the intent carries no type.
        collectList.setType(getIntent().getIntExtra("type", 20480));
        collectList.setOnChildViewListener(this);
        // Shown before the request starts. The first onEvent 1 or 2 then hides it or swaps it for
        // the error.
        netErrView.showLoading();
        collectList.initData();
    }

    /**
     * Code 0 (a tap on the error view) shows loading and reloads the first page, code 1 shows the
     * list, code 2 shows the error message. Other codes are ignored.
     */
    @Override
    public void onEvent(int code, String message) {
        switch (code) {
            case 0:
                netErrView.showLoading();
                // The list is hidden during a retry, so the loading view takes its place.
                netErrView.setVisibility(View.VISIBLE);
                collectList.setVisibility(View.GONE);
                // onPageChanged(0) is the list's first-page reload.
                collectList.onPageChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                collectList.setVisibility(View.VISIBLE);
                break;
            case 2:
                collectList.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                netErrView.showError(message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int code) {
        // Codes without a message go through the same switch, so case 2 then receives a null
        // message.
        onEvent(code, null);
    }
}
