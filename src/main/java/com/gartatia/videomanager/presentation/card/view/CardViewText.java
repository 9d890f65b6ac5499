/*
 * Displays a text-only card whose content is HTML. Binding parses JSON and renders the content as
 * styled text, and it always reports true.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardTextPOJO;

public class CardViewText extends CardView {

    private TextView text;

    public CardViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardTextPOJO cardTextPOJO = gson.fromJson(cardEntity.data, CardTextPOJO.class);
        // Html.fromHtml turns the markup into a styled Spanned, so tags such as bold show as
        // formatting instead of literal text.
        text.setText(Html.fromHtml(cardTextPOJO.content));
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.cardText);
    }

}
