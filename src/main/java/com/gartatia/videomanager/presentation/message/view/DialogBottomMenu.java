/*
 * Input bar under a conversation that sends text and images and tracks each outgoing row's status.
 * A send adds a loading item through the DialogCallback adapter and uses the returned index to
 * start the API call. A SendSubscriber bound to that index then sets the row to OK or FAIL when
 * the call ends. setDialogList and bind must run before any send, because the adapter and the
 * target author are read on every send and retry. The two item callbacks are also the retry entry
 * points that the text and image row views call.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.message.callback.DialogCallback;
import com.gartatia.videomanager.presentation.message.callback.ItemActionCallback;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.DialogPOJO;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.jalmelio.photopickerlib.PhotoPicker;

import rx.Subscriber;

public class DialogBottomMenu extends LinearLayout implements ItemActionCallback {
    private EditText textInput;
    private ImageView imageButton;
    private View submitView;
    private LinearLayout pictureSelectView;

    private DialogPOJO.MenuConfig menuConfig;
    private MessagePOJO.Author target;
    protected DialogCallback adapter;

    protected Context context;
    protected NavigationCallbacks toaster;

    public DialogBottomMenu(Context context) {
        this(context, null);
    }

    public DialogBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.toaster = BaseActivity.findNavigator(context);
    }

    private void bindListeners() {
        pictureSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the context to Activity, so this view must be inflated with an Activity
                // context.
                PhotoPicker.open((Activity) context, true, true, false);
            }
        });
        textInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor starts hidden after inflation and appears only once the field is
                // tapped.
                textInput.setCursorVisible(true);
            }
        });
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final String message = textInput.getText().toString();
                // Empty input is ignored, and the field is cleared only after a send has started.
                if (!TextUtils.isEmpty(message)) {
                    sendText(message);
                    textInput.setText("");
                }
            }
        });
    }

    public void bind(DialogPOJO.MenuConfig menuConfig, MessagePOJO.Author target, MessagePOJO.Author author) {
        this.menuConfig = menuConfig;
        this.target = target;
    }

    public void sendText(String message) {
        DialogItem item = DialogItem.newTextSendItem(message);
        int index = adapter.addItem(item);
        // Goes through the same method that the text row calls on retry, so a first send and a
        // resend behave alike.
        onItemAction(message, index);
    }

    @Override
    public void onItemAction(String tag, int index) {
        // Setting loading again matters on retry, where the row is in STATUS_FAIL; for a new item
        // it is already loading. The index must still point at the same row when the subscriber
        // finishes.
        adapter.updateItems(index, DialogItem.STATUS_LOADING);
        ApiManager.sendTextMessage(target.getIdentity(), tag).subscribe(new SendSubscriber(index));
    }

    public void sendImage(String path) {
        DialogItem item = DialogItem.newImageSendItem(path);
        int index = adapter.addItem(item);
        onItemUpdate(path, index);
    }

    @Override
    public void onItemUpdate(String tag, int index) {
        adapter.updateItems(index, DialogItem.STATUS_LOADING);
        // Same flow as onItemAction, with the image path as the tag.
        ApiManager.sendImageMessage(target.getIdentity(), tag).subscribe(new SendSubscriber(index));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageButton = (ImageView) findViewById(R.id.editorImageBtn);
        this.textInput = (EditText) findViewById(R.id.editorTextInput);
        this.pictureSelectView = (LinearLayout) findViewById(R.id.ll_select_pictur);
        // The cursor stays hidden until the user taps the field.
        textInput.setCursorVisible(false);
        this.submitView = findViewById(R.id.editorSubmit);
        bindListeners();
    }

    public void setDialogList(DialogCallback adapter) {
        this.adapter = adapter;
    }

    /**
     * Subscriber that reports only the outcome for the row at position. Completion marks the row
     * OK. An error shows a message with the exception text appended and marks the row FAIL.
     */
    private class SendSubscriber extends Subscriber {
        int position;

        public SendSubscriber(int position) {
            this.position = position;
        }

        public void onResult(Boolean result) {}

        @Override
        public void onCompleted() {
            adapter.updateItems(position, DialogItem.STATUS_OK);
        }

        @Override
        public void onError(Throwable e) {
            toaster.showMessage("消息发送失败:" + e.getMessage());
            adapter.updateItems(position, DialogItem.STATUS_FAIL);
        }

        @Override
        public void onNext(Object body) {
            this.onResult((Boolean) body);
        }
    }
}
