/*
 * Hosts one conversation fragment chosen from the launching intent. showDialog reads a type and a
 * target, builds the fragment with MessageFragment.createForType and places it in the container.
 * The fragment then registers itself through setFragment, title changes are mirrored into the
 * toolbar, and image picker results are routed back to it.
 */
package com.gartatia.videomanager.presentation.message.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.message.fragment.MessageFragment;
import com.gartatia.videomanager.presentation.subchannel.activities.ChannelActivity;

import java.util.ArrayList;

/**
 消息对话框Activity
 */

public class MessageDialogActivity extends ChannelActivity {

    private TextView titleView;

    /**
     * Filled by MessageFragment.onActivityCreated, not by showDialog, whose local variable of the
     * same name shadows it.
     */
    public MessageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_message_dialog_activity);
        super.onCreate(savedInstanceState);
        initViews();
        showDialog();
    }

    /**
     * Sources are tried in order: data URI query parameters "target" and "type", then the
     * "targetData" extra as "type:target", then the "url" and "type" extras. For example
     * "personal:42" gives type "personal" and target "42", while "personal:42:x" or "personal:"
     * split into three and one parts and stop with an error message.
     */
    private void showDialog() {
        Intent intent = getIntent();
        String targetData = intent.getStringExtra("targetData");
        Uri uri = intent.getData();
        String type, target;
        if (uri != null) {
            target = uri.getQueryParameter("target");
            type = uri.getQueryParameter("type");
        } else if (targetData != null) {
            String[] parts = targetData.split(":");
            if (parts.length != 2) {
                showMessage("错误的targetData参数");
                return;
            }
            type = parts[0];
            target = parts[1];
        } else {
            target = intent.getStringExtra("url");
            type = intent.getStringExtra("type");
        }
        // Any source can leave either value null, for example a URI without a "type" parameter.
        if (type == null || target == null) {
            showMessage("参数错误");
            return;
        }
        MessageFragment fragment = MessageFragment.createForType(type, target);
        if (fragment == null) {
            showMessage("错误的类型");
            return;
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContainer,fragment);
        ft.commit();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView.setText(title);
    }

    public void setFragment(MessageFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the intent has extras and a fragment has registered;
        // "outputList" goes to onImageSelected, which acts only on a single entry.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && fragment != null) {
                ArrayList<String> result = bundle.getStringArrayList("outputList");
                fragment.onImageSelected(result);
            }
        }
    }
}
