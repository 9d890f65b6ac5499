/*
 * Displays a card with an image and description text. Binding parses JSON and passes it to
 * setData, which fills the text and the image and makes the image tappable when the card has a
 * target. bind returns true whatever setData finds, even for a null result.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardImageDescPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class CardViewImageDesc extends CardView {

    private UniversalImageView image;
    private TextView text;

    /**
     * The only constructor requires an AttributeSet argument, unlike the other card views, which
     * also offer a context-only constructor.
     */
    public CardViewImageDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardImageDescPOJO cardImageDescPOJO = gson.fromJson(cardEntity.data, CardImageDescPOJO.class);
        setData(cardImageDescPOJO);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.cardText);
        image = (UniversalImageView) findViewById(R.id.cardImage);
    }

    public void setData(final CardImageDescPOJO pojo) {
        if (pojo == null)
            return;

        // A null or empty text leaves the text view as it was.
        if (!TextUtils.isEmpty(pojo.text)) {
            text.setText(pojo.text);
        }
        image.setData(pojo.cover);
        // The click listener is attached only when both a listener and an available target exist.
        // Otherwise none is set here, so any listener from an earlier binding stays attached.
        if (listener != null && pojo.isTargetAvailable()) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openTarget(pojo);
                }
            });
        }

    }
}
