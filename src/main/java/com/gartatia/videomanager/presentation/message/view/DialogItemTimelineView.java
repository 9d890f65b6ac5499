/*
 * Separator row that shows only a time label for the item's timestamp, formatted by
 * DateFormatter.formatTimeline.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.util.DateFormatter;

public class DialogItemTimelineView extends DialogItemView {
    private TextView timeView;

    public DialogItemTimelineView(Context context) {
        this(context, null);
    }

    public DialogItemTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Only timestamp is read from the item, so message, status and data have no effect here.
        String text = DateFormatter.formatTimeline(item.timestamp);
        timeView.setText(text);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label uses the itemText id from the layout.
        this.timeView = (TextView) findViewById(R.id.itemText);
    }
}
