/*
 * Chat row for a system notice parsed from the item's JSON data: a title, an optional cover, an
 * HTML description with links and a "more" label. When the notice has a target, taps on the row or
 * on the description open it through the activity callback. A tap is ignored when it comes within
 * 500 ms of descView's lastClickTime. The creation time view is hidden whenever data is present.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.DialogNoticeItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.presentation.subchannel.view.HtmlTextView;

public class DialogItemNoticeView extends DialogItemView {
    private UniversalImageView imageView;
    private TextView titleView;
    private HtmlTextView descView;
    private TextView moreView;
    private TextView timeView;

    public DialogItemNoticeView(Context context) {
        this(context, null);
    }

    public DialogItemNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Drops the listeners from an earlier bind. They are set again below only when the notice
        // has a target.
        setOnClickListener(null);
        descView.setOnClickListener(null);
        if (item.data != null) {
            final DialogNoticeItem dialogNoticeItem = gson.fromJson(item.data, DialogNoticeItem.class);
            titleView.setText(dialogNoticeItem.title);
            timeView.setVisibility(View.GONE);
            // Shows the cover only when it has a non-empty URL; a null cover or URL hides the
            // image.
            if (dialogNoticeItem.cover != null && dialogNoticeItem.cover.url != null && !TextUtils.isEmpty(dialogNoticeItem.cover.url)) {
                imageView.setImageUrl(dialogNoticeItem.cover.url);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Passes the activity callback so the description can route its own links.
            descView.setHtmlWithLinks(activityCallback, dialogNoticeItem.desc);

            Log.i("MX", "dialogNoticeItem.isTargetAvailable():" + dialogNoticeItem.isTargetAvailable());
            Log.i("MX", "type:" + dialogNoticeItem.getTargetType() + "data:" + dialogNoticeItem.getTargetData());
            // The "more" label and both click listeners depend on the inherited target check;
            // without a target the row is not clickable.
            if (dialogNoticeItem.isTargetAvailable()) {
                moreView.setText(dialogNoticeItem.more);
                moreView.setVisibility(View.VISIBLE);
                setOnClickListener(new NoticeClickListener(dialogNoticeItem));
                descView.setOnClickListener(new NoticeClickListener(dialogNoticeItem));
            } else {
                moreView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = (UniversalImageView) findViewById(R.id.itemImage);
        this.titleView = (TextView) findViewById(R.id.itemTitle);
        this.descView = (HtmlTextView) findViewById(R.id.itemDesc);
        this.moreView = (TextView) findViewById(R.id.itemMore);
        this.timeView = (TextView) findViewById(R.id.itemCreateTime);
    }

    class NoticeClickListener implements OnClickListener {

        DialogNoticeItem notice;

        public NoticeClickListener(DialogNoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(View view) {
            // Ignores the tap unless more than 500 ms have passed since descView's lastClickTime.
            // Example: with lastClickTime 10000 and the clock at 10400, the gap is 400, so nothing
            // opens. At 10600 the gap is 600, and the target opens.
            if (System.currentTimeMillis() - DialogItemNoticeView.this.descView.lastClickTime > 500) {
                Log.i("MX", "type:" + notice.getTargetType() + "data:" + notice.getTargetData());
                DialogItemNoticeView.this.activityCallback.openTarget(notice);
            }
        }
    }
}
