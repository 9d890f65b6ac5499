/*
 * Shows a TwNewestMainView page whose content kind comes from the integer "type" argument, and
 * that argument must be present for the page to get a view. It also passes the tab-scroll listener
 * on to the main view, so the view can report scrolling through onTabScroll.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.view.TwNewestMainView;

public class NewestFragment extends BaseHomeFragment {

    private TwNewestMainView newestView;

    private int type;

    private OnTabScrollListener tabListener;

    public void setTabListener(OnTabScrollListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("info", "onCreate: ===>>>   is called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("pww", "onResume=======twnewest======");
        View view = inflateView(R.layout.tw_home_fragment_newest, inflater, container);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);

        newestView = (TwNewestMainView) view.findViewById(R.id.mainView);

        Log.i("yxl--", "onCreateView:    ===>>>    type=" + type);
        // The log above prints the value from the previous view creation, which is 0 the first
        // time. From here on, type holds the argument, or -1 when the argument is missing.
        type = getArguments().getInt("type", -1);

        if (type != -1) {
            newestView.setCurrentItemType(type);
            newestView.setOnTabsListener(tabListener);
            setPageName("/home/newest/");
            Log.i("yxl--", "onCreateView:    ===>>>   is called   mType=" + type);
        } else {
            // With no type the method returns null, so the fragment shows no view.
            view = null;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("yxl--", "onDestroyView: ===>>>   is called");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("yxl--", "onResume:    ===>>>   is called");
        // Only TYPE_NEWEST reloads on every resume. newestView is set only when type is not -1.
        if (type == TwNewestMainView.TYPE_NEWEST) {
            Log.i("pww", "onResume=======twnewest======");
            newestView.refresh();
        }
    }

    public interface OnTabScrollListener {
        /**
         * isShow is true when the tabs should show; the scroll handler in TwHomeFirstFragment
         * passes false on a downward scroll and true on an upward one.
         */
        void onTabScroll(boolean isShow);
    }

}
