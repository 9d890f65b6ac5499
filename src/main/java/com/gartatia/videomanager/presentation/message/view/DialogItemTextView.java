/*
 * Chat row for a text message: the author's avatar, the message text and the row's send status. A
 * failed row gets a retry tap on its fail icon, which hands the text back to the send flow through
 * the listener from DialogItemView.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;

public class DialogItemTextView extends DialogItemView {
    private UniversalImageView avatarView;
    private TextView textView;
    private ImageView failView;
    private ProgressBar loadingView;

    public DialogItemTextView(Context context) {
        this(context, null);
    }

    public DialogItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Clearing the listener when there is no target stops a view bound earlier to another
        // author from opening that author.
        if (author.isTargetAvailable()) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activityCallback.openTarget(author);
                }
            });
        } else {
            avatarView.setOnClickListener(null);
        }
        avatarView.setImageUrl(author.avatar);
        // Set as plain text, unlike the info row, which parses its message as HTML.
        textView.setText(item.message);

        Log.i("MX", item.status + "");
        // STATUS_LOADING shows the spinner and STATUS_FAIL shows the fail icon. Any other value,
        // such as STATUS_OK, hides both.
        if (item.status == DialogItem.STATUS_LOADING) {
            failView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (item.status == DialogItem.STATUS_FAIL) {
            failView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // A tap on the failure icon resends the same text through the callback, with position
            // from setListener as the row index.
            if (listener != null) {
                // Copied into a local final, so the click listener resends the text that this bind
                // saw.
                final String message = item.message;
                failView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemAction(message, position);
                    }
                });
            }
        } else {
            failView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        avatarView.setAsCircle(true);
        this.textView = (TextView) findViewById(R.id.itemText);
        this.loadingView = (ProgressBar) findViewById(R.id.itemLoading);
        this.failView = (ImageView) findViewById(R.id.itemFail);
    }
}
