/*
 * Shows the title and description strip of a card, either from a card entity's JSON through bind
 * or from a header that a parent card has already parsed and passes to updateHeader. A null header
 * hides the whole strip and reports false. Any other header makes the strip visible again and
 * fills both text views. The child views are looked up in onFinishInflate, so updateHeader can
 * only run after the layout has been inflated.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardHeaderPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class CardHeaderView extends CardView {

    private TextView titleView;
    private TextView descView;
    private ImageView localIcon;
    private UniversalImageView remoteIcon;

    public CardHeaderView(Context context) {
        this(context, null);
    }

    public CardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        // Parsing uses the Gson instance shared from CardView. When Gson yields null, updateHeader
        // hides the strip and bind returns false.
        CardHeaderPOJO header = gson.fromJson(cardEntity.data, CardHeaderPOJO.class);
        return updateHeader(header);
    }


    public boolean updateHeader(CardHeaderPOJO header) {
        // Parent cards pass their own header field straight in, so a card without a header ends up
        // here and its strip collapses with GONE, taking no space.
        if (header == null) {
            setVisibility(GONE);
            return false;
        }
        // The strip is made visible explicitly because a reused view may have been set to GONE for
        // an earlier card that had no header.
        setVisibility(VISIBLE);

        // A null title or desc clears the text a recycled view showed for an earlier card.
        titleView.setText(header.title);
        descView.setText(header.desc);

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.cardTitle);
        descView = (TextView) findViewById(R.id.cardDesc);
        remoteIcon = (UniversalImageView) findViewById(R.id.cardIconRemote);
        localIcon = (ImageView) findViewById(R.id.cardIconLocal);
    }

    public void setStandardCard(boolean isStandard) {
    }
}
