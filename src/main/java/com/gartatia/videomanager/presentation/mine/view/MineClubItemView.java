package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.view.CardView;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.mine.pojo.ClubCardPOJO;

/**
 * Card showing a club's avatar, title and description; clicking reports the parsed data to the
 * card listener.
 */
public class MineClubItemView extends CardView {

    private UniversalImageView avatarView;
    private TextView titleView;
    private TextView descView;

    public MineClubItemView(Context context) {
        this(context, null);
    }

    public MineClubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Parses the entity's JSON payload with gson, then binds the result; data must parse to a
     * non-null object.
     */
    @Override
    public boolean bind(CardEntity entity) {
        ClubCardPOJO data = gson.fromJson(entity.data, ClubCardPOJO.class);
        return bind(data);
    }

    /**
     * Always returns true. A null title or desc clears the text a recycled view showed earlier.
     */
    public boolean bind(final ClubCardPOJO data) {
        avatarView.setAsCircle(true);
        avatarView.setImageUrl(data.avatar);
        titleView.setText(data.title);
        descView.setText(data.desc);

        // A click handler is set only when the target is available and a listener exists;
        // otherwise the one a recycled view had for an earlier club is cleared.
        if (data.isTargetAvailable() && listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openTarget(data);
                }
            });
        } else {
            setOnClickListener(null);
        }
        return true;
    }

    /**
     * Child views are looked up here, so bind must not run before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        titleView = (TextView) findViewById(R.id.itemTitle);
        descView = (TextView) findViewById(R.id.itemDesc);
    }

}
