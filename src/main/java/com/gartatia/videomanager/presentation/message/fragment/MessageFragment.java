/*
 * Base for message fragments. initViews binds the error and content views and the bottom menu,
 * which stays hidden until a subclass shows it. While the fragment is started, a push receiver
 * accepts only non-pass-through "user_message" payloads whose extra has a title and a link, and
 * passes them to onPushMessage, which does nothing here and is overridden by DialogFragment.
 * onActivityCreated registers the fragment with MessageDialogActivity so that picked images reach
 * onImageSelected.
 */
package com.gartatia.videomanager.presentation.message.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.BaseFragment;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.message.view.DialogBottomMenu;
import com.gartatia.videomanager.push.PushPayload;
import com.gartatia.videomanager.util.LogUtils;
import com.jalmelio.sdk.push.PushMessage;
import com.jalmelio.sdk.push.PushMessageReceiver;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment {

    protected DialogBottomMenu bottomMenu;
    private static final String TAG = MessageFragment.class.getName();

    /**
     * type must be non-null because it is lowercased first; every value, listed or not, yields a
     * DialogFragment with the lowercased type, for example "Personal" becomes "personal".
     */
    public static MessageFragment createForType(String type, String target) {
        type = type.toLowerCase();
        MessageFragment fragment = null;
        switch (type) {
            case "like":
            case "reply":
            case "club":
            case "personal":
            case "notice":
            case "H5":
                fragment = DialogFragment.newInstance(type, target);
                break;
            default:
                fragment = DialogFragment.newInstance(type, target);
                break;
        }

        return fragment;
    }

    protected void initViews(View view) {
        View errView = view.findViewById(R.id.netErrAndLoad);
        bindErrorView((NetErrAndLoadView) errView);
        bindContent(view.findViewById(R.id.mainView), this);
        bottomMenu = (DialogBottomMenu) view.findViewById(R.id.buttonMenu);
        bottomMenu.setVisibility(View.GONE);
    }

    protected void onPushMessage(PushPayload.PushExtra extra) {

    }


    public void onImageSelected(ArrayList<String> result) {
        LogUtils.logDebug(TAG, "onImageSelected" + result);
        // Only a single selected path is sent; empty or multi-image results are logged and
        // dropped.
        if (bottomMenu != null && result != null && result.size() == 1) {
            LogUtils.logDebug(TAG, "onImageSelected exec");
            bottomMenu.sendImage(result.get(0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed because the activity's result handler forwards only to a registered fragment.
        if (getActivity() instanceof MessageDialogActivity) {
            ((MessageDialogActivity) getActivity()).setFragment(this);
        }
    }

    //添加 receiver
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep the pair balanced; Android
        // throws when unregistering a receiver that is not registered.
        IntentFilter intentFilter = new IntentFilter("com.jalmelio.sdk.push.message");
        getActivity().registerReceiver(pushReceiver, intentFilter);
    }

    //移除 receiver
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(pushReceiver);
    }

    protected PushMessageReceiver pushReceiver = new PushMessageReceiver() {
        @Override
        protected void onMessageReceived(Context context, PushMessage pushMessage) {
            super.onMessageReceived(context, pushMessage);
            PushPayload pushPayload = pushMessage.parseAs(PushPayload.class);
            // Pass-through messages and payloads that fail to parse are dropped.
            if (pushMessage.isPassThrough() || pushPayload == null) {
                //透传消息或者payload为空
                return;
            }
            if (pushPayload.type.equals("user_message")) {
                //用户消息
                PushPayload.PushExtra extra = pushPayload.parseAs(PushPayload.PushExtra.class);
                // Extras without a link or title are dropped, because DialogFragment builds
                // "title:link" from them to match the contact.
                if (extra == null || extra.link == null || extra.title == null) {
                    return;
                }

                onPushMessage(extra);
            }
        }
    };

}
