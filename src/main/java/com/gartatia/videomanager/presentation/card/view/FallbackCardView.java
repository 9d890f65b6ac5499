/*
 * Empty card returned for unknown type codes; its bind always reports false, so it never shows
 * data.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;

import com.gartatia.videomanager.data.entity.CardEntity;

public class FallbackCardView extends CardView {

    public FallbackCardView(Context context) {
        super(context);
    }

    @Override
    public boolean bind(CardEntity dataInstance) {
        return false;
    }
}
