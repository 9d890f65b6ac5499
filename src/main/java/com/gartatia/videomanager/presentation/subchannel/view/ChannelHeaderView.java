/*
 * Custom RelativeLayout for a channel header that, once inflated from XML, keeps references to its
 * cover image, avatar and description children; it binds no data itself.
 */
package com.gartatia.videomanager.presentation.subchannel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

/**
 * Channel header view
 */
public class ChannelHeaderView extends RelativeLayout {

    private Context context;

    private UniversalImageView imageView;
    private UniversalImageView avatarView;
    private TextView descView;

    public ChannelHeaderView(Context context) {
        this(context, null);
    }

    public ChannelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen here and not in the constructor because the children exist only
        // after inflation ends, so the three view fields stay null until then.
        super.onFinishInflate();

        this.imageView = (UniversalImageView) findViewById(R.id.channelHeaderImage);
        this.avatarView = (UniversalImageView) findViewById(R.id.channelHeaderAvatar);
        this.descView = (TextView) findViewById(R.id.channelHeaderDesc);
    }

}
