/*
 * Renders one conversation summary in a message list. A card's JSON payload is parsed into a
 * DialogSummary, and its author, message, time and unread count are written into child views. A
 * tap opens the dialog screen through a URI. onFinishInflate must run before any bind, because it
 * fills the view fields that bindSummary and onClick use; the summary is kept so the click handler
 * can read its url and type.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.view.CardView;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.util.DateFormatter;

public class MessageItemView extends CardView implements View.OnClickListener {
    private static final String TAG = MessageItemView.class.getName();

    private UniversalImageView avatarView;
    private TextView nicknameView;
    private TextView countView;
    private TextView messageView;
    private TextView labelView;
    private TextView timeView;

    /**
     * Last bound summary, read by onClick; null until bindSummary has run.
     */
    private MessagePOJO.DialogSummary dialogSummary;

    public MessageItemView(Context context) {
        this(context, null);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity card) {
        // card.data holds JSON that the inherited gson instance turns into a DialogSummary before
        // binding.
        return bindSummary(gson.fromJson(card.data, MessagePOJO.DialogSummary.class));
    }

    public boolean bindSummary(MessagePOJO.DialogSummary summary) {
        // Returns true for every summary. When author is null, the avatar, nickname and label keep
        // whatever they showed before.
        this.dialogSummary = summary;

        // 昵称和头像
        if (summary.author != null) {
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(summary.author.avatar);
            nicknameView.setText(summary.author.getNickname());
            if (summary.author.label != null) {
                // A label such as Host is shown as "[Host]"; with no label the text is cleared, so
                // a previous label doesn't remain.
                labelView.setText("[" + summary.author.label + "]");
            } else {
                labelView.setText("");
            }
        }
        // 消息全文和时间
        messageView.setText(summary.getMessage());
        timeView.setText(DateFormatter.formatTime(summary.lastTime));

        Log.e(TAG, "data count:" + summary.count);
        // A count of zero hides the badge completely (GONE takes no space); any other value,
        // negative included, is shown as its decimal text.
        if (summary.count == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(summary.count));
        }

        // 视图点击事件
        setOnClickListener(this);
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, MessageDialogActivity.class);
        intent.putExtra("url", this.dialogSummary.url);
        intent.putExtra("type", this.dialogSummary.type);

        // Path message/dialog with query parameters target (the summary url) and type; the
        // inherited listener is what opens the resulting URI.
        Uri uri = BaseActivity.newUriBuilder().appendPath("message/dialog")
                .appendQueryParameter("target", this.dialogSummary.url)
                .appendQueryParameter("type", this.dialogSummary.type).build();
        listener.openUri(uri);

        // Hides the unread badge on this view only; the summary's count is unchanged, so binding
        // the same summary again shows it again.
        countView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups can only run once inflation has finished; if an id is missing from the
        // layout, its field stays null and bindSummary fails.
        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        nicknameView = (TextView) findViewById(R.id.itemNickName);
        countView = (TextView) findViewById(R.id.itemCount);
        messageView = (TextView) findViewById(R.id.itemMessage);
        timeView = (TextView) findViewById(R.id.itemCreateTime);
        labelView = (TextView) findViewById(R.id.itemLabel);
    }
}
