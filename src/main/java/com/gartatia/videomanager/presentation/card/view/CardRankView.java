/*
 * Renders a ranking card from JSON. The header goes to an embedded CardHeaderView, the cover goes
 * to an image view, and up to three entries of rankList fill the rank text views. The top margin
 * of the main ranking area depends on whether a header exists, and tapping the card opens
 * targetUri through the NavigationCallbacks listener. Every field is looked up in onFinishInflate,
 * so updateRanking depends on inflation having finished.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardRankingPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

/**
 * 排行榜卡片
 */
public class CardRankView extends CardView {

    private CardHeaderView header;
    private UniversalImageView cover;
    private UniversalImageView firstImage;
    private UniversalImageView secondImage;
    private UniversalImageView thirdImage;
    private TextView firstRank;
    private TextView secondRank;
    private TextView thirdRank;
    private TextView firstHot;
    private TextView secondHot;
    private TextView thirdHot;
    private LinearLayout rankNumLayout;
    private LinearLayout rankMainLayout;

    public CardRankView(Context context) {
        this(context, null);
    }

    public CardRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 so the cast rounds to the nearest
     * integer instead of truncating. For example, 16dp at density 1.33 gives 21.28, plus 0.5 is
     * 21.78, which becomes 21.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardRankingPOJO pojo = gson.fromJson(cardEntity.data, CardRankingPOJO.class);
        return updateRanking(pojo);
    }

    public boolean updateRanking(final CardRankingPOJO pojo) {
        header.updateHeader(pojo.header);
        cover.setData(pojo.cover);

        // A null list matches no branch, and neither does an empty one, so the rank texts and
        // their visibility stay as an earlier binding left them.
        if (pojo.rankList != null) {
            // Only the first three entries are shown. Any further entries are ignored. The second
            // and third rows are set visible again because a shorter list on an earlier binding
            // may have hidden them.
            if (pojo.rankList.size() >= 3) {
                secondRank.setVisibility(VISIBLE);
                thirdRank.setVisibility(VISIBLE);
                thirdRank.setText(pojo.rankList.get(2));
                secondRank.setText(pojo.rankList.get(1));
                firstRank.setText(pojo.rankList.get(0));
            } else if (pojo.rankList.size() == 2) {
                secondRank.setVisibility(VISIBLE);
                firstRank.setText(pojo.rankList.get(0));
                secondRank.setText(pojo.rankList.get(1));
                thirdRank.setVisibility(GONE);
            } else if (pojo.rankList.size() == 1) {
                firstRank.setText(pojo.rankList.get(0));
                secondRank.setVisibility(GONE);
                thirdRank.setVisibility(GONE);
            }
        }
        // Without a header the CardHeaderView collapses itself, so a 16dp top margin keeps the
        // ranking area from touching the card edge. With a header the margin goes back to 0,
        // because a reused view may still carry the 16dp. The layout params object is changed in
        // place.
        if (pojo.header == null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) rankMainLayout.getLayoutParams();
            layoutParams.topMargin = dpToPx(16);
        } else {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) rankMainLayout.getLayoutParams();
            layoutParams.topMargin = 0;
        }

        // The click listener is replaced on every update so that it captures the current pojo.
        // targetUri is parsed only when the card is tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openUri(Uri.parse(pojo.targetUri));
                }
            }
        });

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (CardHeaderView) findViewById(R.id.cardHeader);
        cover = (UniversalImageView) findViewById(R.id.cardImage);
        firstImage = (UniversalImageView) findViewById(R.id.tm_card_rank_first_img);
        secondImage = (UniversalImageView) findViewById(R.id.tm_card_rank_second_img);
        thirdImage = (UniversalImageView) findViewById(R.id.tm_card_rank_third_img);
        firstRank = (TextView) findViewById(R.id.tm_card_rank_first);
        secondRank = (TextView) findViewById(R.id.tm_card_rank_second);
        thirdRank = (TextView) findViewById(R.id.tm_card_rank_third);
        firstHot = (TextView) findViewById(R.id.tm_card_rank_first_hot);
        secondHot = (TextView) findViewById(R.id.tm_card_rank_second_hot);
        thirdHot = (TextView) findViewById(R.id.tm_card_rank_third_hot);
        rankNumLayout = (LinearLayout) findViewById(R.id.tm_card_rank_num);
        rankMainLayout = (LinearLayout) findViewById(R.id.tm_card_rank_main);
    }

}
