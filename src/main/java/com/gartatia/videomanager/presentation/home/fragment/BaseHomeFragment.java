/*
 * Inflates a home-tab layout and wires two optional children by id: a NetErrAndLoadView under
 * netErrAndLoad goes to bindErrorView, and the view under mainView goes to bindContent. That
 * content view is passed as its own ChildViewHost when it is one, and is otherwise paired with
 * this fragment. Subclasses call inflateView from onCreateView.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.BaseFragment;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;

public abstract class BaseHomeFragment extends BaseFragment
        implements ChildViewContracts.ChildViewListener {

    private static String TAG = BaseHomeFragment.class.getName();

    public static String[] tabTitles = new String[] {
            "新鲜", "栏目", "我的",
    };

    protected View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the view comes back unattached and the fragment framework adds
        // it to container.
        View view = inflater.inflate(layoutId, container, false);

        View child = view.findViewById(R.id.netErrAndLoad);
        if (child != null && child instanceof NetErrAndLoadView) {
            bindErrorView(((NetErrAndLoadView) child));
        }

        child = view.findViewById(R.id.mainView);
        if (child != null) {
            if (child instanceof ChildViewContracts.ChildViewHost) {
                bindContent(child, ((ChildViewContracts.ChildViewHost) child));
            } else {
                bindContent(child, this);
            }
        }

        return view;
    }

}
