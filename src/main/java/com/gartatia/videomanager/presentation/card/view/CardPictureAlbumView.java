/*
 * Turns a card entity's JSON into an album card. bind parses the data with gson into a
 * CardPictureAlbumPOJO, and updateAlbum passes its header to the nested CardHeaderView. It then
 * spreads the first pictures over three image slots, giving each a TargetClickListener that holds
 * that picture's URL. The views are looked up in onFinishInflate, so binding must wait until
 * inflation has finished.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardPictureAlbumPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

/**
 * Album card: a header above up to three picture slots, each opening its own target URL.
 */
public class CardPictureAlbumView extends CardView {

    private CardHeaderView header;
    private UniversalImageView image1;
    private UniversalImageView image2;
    private UniversalImageView image3;

    public CardPictureAlbumView(Context context) {
        this(context, null);
    }

    public CardPictureAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardPictureAlbumPOJO pojo = gson.fromJson(cardEntity.data, CardPictureAlbumPOJO.class);
        return updateAlbum(pojo);
    }

    public boolean updateAlbum(final CardPictureAlbumPOJO pojo) {

        // The header hides itself when pojo.header is null.
        header.updateHeader(pojo.header);

        // A null or empty list leaves all three slots as they were.
        if (pojo.pics != null) {
            // Only the first three pictures are used; any later entries are ignored.
            if (pojo.pics.size() >= 3) {
                // image1 is never hidden, so only image2 and image3 need to be made visible again
                // after a shorter list left them invisible on a recycled view.
                image2.setVisibility(VISIBLE);
                image3.setVisibility(VISIBLE);
                image1.setData(pojo.pics.get(0).cover);
                image2.setData(pojo.pics.get(1).cover);
                image3.setData(pojo.pics.get(2).cover);
                // New listeners replace the old ones on every bind, so each slot opens the URL of
                // the picture it now shows.
                image1.setOnClickListener(new TargetClickListener(pojo.pics.get(0).targetUrl));
                image2.setOnClickListener(new TargetClickListener(pojo.pics.get(1).targetUrl));
                image3.setOnClickListener(new TargetClickListener(pojo.pics.get(2).targetUrl));
            } else if (pojo.pics.size() == 2) {
                image2.setVisibility(VISIBLE);
                image1.setData(pojo.pics.get(0).cover);
                image2.setData(pojo.pics.get(1).cover);
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout. A hidden
                // slot keeps its old listener but takes no clicks while invisible.
                image3.setVisibility(INVISIBLE);
                image1.setOnClickListener(new TargetClickListener(pojo.pics.get(0).targetUrl));
                image2.setOnClickListener(new TargetClickListener(pojo.pics.get(1).targetUrl));
            } else if (pojo.pics.size() == 1) {
                image1.setData(pojo.pics.get(0).cover);
                image2.setVisibility(INVISIBLE);
                image3.setVisibility(INVISIBLE);
                image1.setOnClickListener(new TargetClickListener(pojo.pics.get(0).targetUrl));
            }
        }

        // Returns true for any non-null pojo, even one with no pictures.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (CardHeaderView) findViewById(R.id.cardHeader);
        image1 = (UniversalImageView) findViewById(R.id.cardImage1);
        image2 = (UniversalImageView) findViewById(R.id.cardImage2);
        image3 = (UniversalImageView) findViewById(R.id.cardImage3);
    }

    /**
     * Holds one picture's URL. The click is dropped when the host context does not implement
     * NavigationCallbacks.
     */
    class TargetClickListener implements OnClickListener {

        /**
         * Kept as the raw string. Uri.parse runs only when the slot is tapped.
         */
        String url;

        public TargetClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // The listener is checked on each click, not when this object is built.
            if (listener != null) {
                listener.openUri(Uri.parse(url));
            }
        }
    }

}
