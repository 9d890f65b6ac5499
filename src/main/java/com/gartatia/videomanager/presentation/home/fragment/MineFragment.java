/*
 * Shows the user's account page and keeps it in step with the sign-in state. onCreate stores the
 * activity in the static DownloadManager.appContext, inflates the root view once, reads the
 * current auth info and registers a receiver for the auth-state broadcast, which onDestroy
 * unregisters. The auth info is applied to the view when the view is created, on every resume and
 * whenever the receiver reports a change.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.swipe.RefreshLayout;
import com.gartatia.videomanager.presentation.mine.view.TwMineMainView;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.AuthManager;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.mx.zendezo.DownloadManager;

public class MineFragment extends BaseHomeFragment
        implements RefreshLayout.OnRefreshListener, MxAuthStateReceiver.Listener {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    private static String TAG = MineFragment.class.getName();

    private TwMineMainView mineView;

    /*保存缓存的数据*/
    private UserAuthInfo user_auth;

    private View rootView;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAuthChanged(UserAuthInfo userAuth) {

        user_auth = userAuth;
        mineView.setUserAuth(user_auth);
        Log.v("ygl", user_auth.toString() + "-------------");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the view under mainView on each call instead of caching it at inflation;
     * onAuthChanged then uses the instance found here.
     */
    private void refreshView() {

        mineView = (TwMineMainView) rootView.findViewById(R.id.mainView);
        mineView.setUserAuth(user_auth);
    }

    private MxAuthStateReceiver authStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflate, the auth lookup, the receiver registration below and the unregister in
        // onDestroy all go through this static field.
        DownloadManager.appContext = getActivity();

        if (rootView == null) {
            rootView = LayoutInflater.from(DownloadManager.appContext).inflate(
                    R.layout.tw_mine_fragment, null);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);// 移除该view 保证每次加载到当前view的时候没有父控件
        }
        super.onCreate(savedInstanceState);
        // The auth info is read here so that the view has data on its first onCreateView, before
        // any broadcast arrives.
        user_auth = AuthManager.getInstance(DownloadManager.appContext).getAuthInfo();
        authStateReceiver = new MxAuthStateReceiver(MineFragment.this);
        IntentFilter intentFilter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        DownloadManager.appContext.registerReceiver(authStateReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        refreshView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same static field that was used for registration in onCreate.
        if (authStateReceiver != null) {
            DownloadManager.appContext.unregisterReceiver(authStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored auth info on each resume, so the view matches it every time the page
        // comes back.
        user_auth = AuthManager.getInstance(DownloadManager.appContext).getAuthInfo();
        refreshView();

    }
}
