/*
 * Fragment base that switches between a content view and a loading or error view by a numeric
 * state, and reports page visibility to PageTracker. bindContent and bindErrorView register this
 * fragment as the child views' listener, so their events come back through onEvent into showState
 * using the same state codes. Visibility is reported from onResume and onPause only while the user
 * visible hint is set, and from setUserVisibleHint only while resumed, so each change is sent from
 * one place.
 */
package com.gartatia.videomanager.presentation.common.view;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galvatra.alc.sdk.PageTracker;
import com.gartatia.videomanager.play.utils.ToastUtils;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;

import java.util.Map;

public class BaseFragment extends Fragment implements ChildViewContracts.ChildViewHost, ChildViewContracts.ChildViewListener {
    private static String TAG = BaseFragment.class.getName();

    private ChildViewContracts.ChildViewListener childListener;
    private View contentView;
    private ChildViewContracts.ChildViewHost loadingView;
    private NetErrAndLoadView netErrView;
    protected String pageName;
    protected Map<String,String> pageParams;

    // showState 0: loading, 1: content shown, 2: load failed
    public void showState(int showState, String errorMessage, View root){
        // Nothing happens until both bindContent and bindErrorView have run. State 0 also tells
        // the loading host it is on page 0, and state 2 shows the error text in the view as well
        // as a long toast.
        if(contentView != null && netErrView != null) {
            switch (showState) {
                case 0:
                    netErrView.showLoading();
                    netErrView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    loadingView.onPageChanged(0);
                    break;
                case 1:
                    netErrView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    contentView.setVisibility(View.GONE);
                    netErrView.setVisibility(View.VISIBLE);
                    netErrView.showError(errorMessage);
                    ToastUtils.showLongToast(getActivity(),"=======C.Event.initFail============"+errorMessage);
                    break;
                default:
                    break;
            }
        }
    }


    protected void bindContent(View contentView, ChildViewContracts.ChildViewHost loadingView){
        this.contentView = contentView;
        this.loadingView = loadingView;
        this.loadingView.setOnChildViewListener(this);
    }

    protected void bindErrorView(NetErrAndLoadView errorView){
        this.netErrView = errorView;
        this.netErrView.setOnChildViewListener(this);
    }

    public void setPageName(String name){
        pageName = name;
    }

    public void setPageParams(Map<String,String> params){
        pageParams = params;
    }

    @Override
    public void onPageChanged(int nextPage) {
    }

    @Override
    public void onEvent(int action) {
        onEvent(action, null);
    }

    @Override
    public void onEvent(int action, String message) {
        // The action code is used directly as the showState value, so a retry tap from
        // NetErrAndLoadView that sends 0 puts the screen back into loading.
        showState(action, message, null);
    }

    @Override
    public void onPause() {
        // Pause reports the page end only while the page counts as visible, matching the start
        // sent from onResume.
        if (getUserVisibleHint()) trackVisibility(false, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (getUserVisibleHint()) trackVisibility(true, false);
        super.onResume();
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener childViewListener) {
        this.childListener = childViewListener;
    }

    /**
     * Only visibleToUser decides start versus end; nothing is sent while pageName is empty.
     */
    public void trackVisibility(boolean visibleToUser, boolean fromVisibleHint) {
        Log.d("pww", "onVisibilityChangedToUser:" + pageName);
        if (!TextUtils.isEmpty(pageName)){
            if (visibleToUser){
                PageTracker.onPageStart(pageName, pageParams);
            } else {
                PageTracker.onPageEnd(pageName, pageParams);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While not resumed, the change is left to onResume and onPause, which avoids a second
        // start or end report.
        if (isResumed()) trackVisibility(isVisibleToUser, true);
    }

}
