/*
 * Displays a single-image card. Binding parses the card, updates the header and shows the cover.
 * Tapping the image passes the whole card to the listener's openTarget, or only writes a debug log
 * when no listener exists.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardImagePOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class CardViewImage extends CardView {

    private CardHeaderView header;
    private UniversalImageView image;

    public CardViewImage(Context context) {
        this(context, null);
    }

    public CardViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardImagePOJO pojo = gson.fromJson(cardEntity.data, CardImagePOJO.class);
        return updateImage(pojo);
    }

    public boolean updateImage(final CardImagePOJO pojo) {
        // A null card returns false and leaves the previously bound content showing.
        if (pojo == null)
            return false;

        header.updateHeader(pojo.header);
        image.setData(pojo.cover);
        // The click listener is replaced on every update so that a tap opens the card that is
        // currently bound.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openTarget(pojo);
                } else {
                    Log.d("tmp", "mSupperContext not exist");
                }
            }
        });

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (CardHeaderView) findViewById(R.id.cardHeader);
        image = (UniversalImageView) findViewById(R.id.cardImage);
    }
}
