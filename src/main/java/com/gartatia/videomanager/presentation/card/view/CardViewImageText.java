/*
 * Displays a card with a header, description text, an author line with a circular avatar, and a
 * theme image. Binding parses JSON into the pojo field and updateText fills the views. The avatar
 * opens the author, and a tap anywhere on the card opens the theme, each only when a listener
 * exists and that target is available.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardImageTextPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class CardViewImageText extends CardView {

    private CardHeaderView header;
    private TextView text;
    private TextView username;
    private UniversalImageView avatar;
    private UniversalImageView image;
    /**
     * Holds the card most recently parsed by bind. updateText's parameter of the same name hides
     * this field inside that method.
     */
    private CardImageTextPOJO pojo;

    public CardViewImageText(Context context) {
        this(context, null);
    }

    public CardViewImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        pojo = gson.fromJson(cardEntity.data, CardImageTextPOJO.class);
        // The result of updateText is ignored, so bind returns true even when parsing yields null.
        updateText(pojo);
        return true;
    }

    public boolean updateText(final CardImageTextPOJO pojo) {
        if (pojo == null)
            return false;

        header.updateHeader(pojo.header);
        text.setText(pojo.getDesc());
        // Without an author, the username and avatar keep whatever an earlier binding put there.
        if (pojo.author != null) {
            username.setText(pojo.author.name);
            avatar.setAsCircle(true);
            avatar.setImageUrl(pojo.author.avatar);
            if (listener != null && pojo.author.isTargetAvailable()) {
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openTarget(pojo.author);
                    }
                });
            }
        }

        if (pojo.theme != null) {
            image.setData(pojo.theme.cover);

            if (listener != null && pojo.theme.isTargetAvailable()) {
                // The theme's click listener goes on the whole card rather than the image, so a
                // tap anywhere outside the avatar opens the theme.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openTarget(pojo.theme);
                    }
                });
            }
        }

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (CardHeaderView) findViewById(R.id.cardHeader);
        text = (TextView) findViewById(R.id.cardText);
        username = (TextView) findViewById(R.id.cardUsername);
        avatar = (UniversalImageView) findViewById(R.id.cardAvatar);
        image = (UniversalImageView) findViewById(R.id.cardImage);
    }
}
