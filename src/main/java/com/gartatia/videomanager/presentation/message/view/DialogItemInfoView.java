/*
 * Chat row for an info message: an optional user header, an HTML message body and an optional
 * context card parsed from the item's JSON data. Each part is hidden when its source field is null
 * or empty, and each text or image inside a part is hidden on its own. Because of this, a view
 * bound again does not keep an earlier item's content in a slot that is now empty. Taps on the
 * avatar or the card open their targetUrl through the activity callback and do nothing when that
 * URL is empty.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.pojo.DialogInfoItem;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.util.DateFormatter;

public class DialogItemInfoView extends DialogItemView {
    private TextView messageView;
    private UniversalImageView avatarView;
    private TextView nameView;
    private UniversalImageView ctxIconView;
    private TextView ctxTitleView;
    private TextView ctxDescView;
    private TextView timeView;
    private View userView;
    private View dataView;

    public DialogItemInfoView(Context context) {
        this(context, null);
    }

    public DialogItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Clears any row-level click listener left from an earlier bind; this row sets listeners
        // only on its avatar and data views.
        setOnClickListener(null);
        Log.i("MX", gson.toJson(item.data).toString());
        if (item != null) {
            if (item.author != null) {
                if (!TextUtils.isEmpty(item.author.avatar)) {
                    avatarView.setImageUrl(item.author.avatar);
                    avatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads targetUrl at click time, from the item captured by this bind.
                            if (!TextUtils.isEmpty(item.author.targetUrl)) {
                                activityCallback.openUrl(item.author.targetUrl);
                            }
                        }
                    });
                    avatarView.setVisibility(VISIBLE);
                } else {
                    avatarView.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(item.author.nickname)) {
                    nameView.setText(item.author.nickname);
                    nameView.setVisibility(VISIBLE);
                } else {
                    nameView.setVisibility(GONE);
                }
                // The time is shown only inside the header, so it is hidden along with the header
                // when the item has no author.
                timeView.setText(DateFormatter.formatTime(item.timestamp));
                userView.setVisibility(VISIBLE);
            } else {
                userView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(item.message)) {
                // The message is parsed as HTML, so tags in it are rendered rather than shown as
                // text.
                this.messageView.setText(Html.fromHtml(item.message));
                this.messageView.setVisibility(VISIBLE);
            } else {
                this.messageView.setVisibility(GONE);
            }

            if (item.data != null) {
                // The data tree is mapped to DialogInfoItem with the view's shared Gson. Fields
                // absent from the JSON stay null, and their views are hidden below.
                final DialogInfoItem dialogInfoItem = gson.fromJson(item.data, DialogInfoItem.class);
                if (!TextUtils.isEmpty(dialogInfoItem.ctxTitle)) {
                    ctxTitleView.setText(dialogInfoItem.ctxTitle);
                    ctxTitleView.setVisibility(VISIBLE);
                } else {
                    ctxTitleView.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(dialogInfoItem.ctxIcon)) {
                    ctxIconView.setImageUrl(dialogInfoItem.ctxIcon);
                    ctxIconView.setVisibility(VISIBLE);
                } else {
                    ctxIconView.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(dialogInfoItem.ctxDesc)) {
                    // The description is HTML like the message body, while the title is set as
                    // plain text.
                    ctxDescView.setText(Html.fromHtml(dialogInfoItem.ctxDesc));
                    ctxDescView.setVisibility(VISIBLE);
                } else {
                    ctxDescView.setVisibility(GONE);
                }
                dataView.setVisibility(VISIBLE);
                dataView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(dialogInfoItem.targetUrl)) {
                            activityCallback.openUrl(dialogInfoItem.targetUrl);
                        }
                    }
                });
            } else {
                dataView.setVisibility(GONE);
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        avatarView.setAsCircle(true);
        this.ctxIconView = (UniversalImageView) findViewById(R.id.itemCtxIcon);
        this.ctxTitleView = (TextView) findViewById(R.id.itemCtxTitle);
        this.ctxDescView = (TextView) findViewById(R.id.itemCtxDesc);
        this.nameView = (TextView) findViewById(R.id.itemName);
        this.timeView = (TextView) findViewById(R.id.itemTime);
        this.messageView = (TextView) findViewById(R.id.itemText);
        this.dataView = findViewById(R.id.itemData);
        this.userView = findViewById(R.id.itemUser);
    }
}
