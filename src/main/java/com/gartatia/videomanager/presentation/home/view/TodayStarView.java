/*
 * Custom LinearLayout for a featured person card: an icon, a name, info text, an attention label,
 * three video thumbnails and three small icons. After inflation, initViews finds the children and
 * registers this view as click listener for the person icon, the attention label and the three
 * small icons. A tap on the attention label is the one click that does something: it flips
 * attentionStatus and redraws the label through setAttentionStatus, which callers can also use to
 * set the look directly.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class TodayStarView extends LinearLayout implements View.OnClickListener {
    private TextView todayStarView;

    private UniversalImageView starIcon;

    private TextView starName;
    private TextView starInfo;
    private TextView attentionView;
    /**
     * Starts false and is flipped by each tap on the attention label. setAttentionStatus only
     * redraws the label and leaves this field as it is.
     */
    private boolean attentionStatus;

    private UniversalImageView videoInfoFirst;
    private UniversalImageView videoInfoSecond;
    private UniversalImageView videoInfoThird;

    private ImageView startIconFirst;
    private ImageView startIconSecond;
    private ImageView startIconThird;


    public TodayStarView(Context context) {
        this(context, null);
    }

    public TodayStarView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Must run after inflation. Each ID must exist in the layout, or the setOnClickListener calls
     * throw NullPointerException. The thumbnails get no click listener.
     */
    private void initViews() {
        todayStarView = (TextView) findViewById(R.id.tv_today_star);
        starIcon = (UniversalImageView) findViewById(R.id.img_star_icon);
        starIcon.setOnClickListener(this);
        starName = (TextView) findViewById(R.id.tv_star_name);
        starInfo = (TextView) findViewById(R.id.tv_star_info);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        attentionView.setOnClickListener(this);
        videoInfoFirst = (UniversalImageView) findViewById(R.id.img_video_info_first);
        videoInfoSecond = (UniversalImageView) findViewById(R.id.img_video_info_second);
        videoInfoThird = (UniversalImageView) findViewById(R.id.img_video_info_third);
        startIconFirst = (ImageView) findViewById(R.id.img_start_icon_first);
        startIconFirst.setOnClickListener(this);
        startIconSecond = (ImageView) findViewById(R.id.img_start_icon_second);
        startIconSecond.setOnClickListener(this);
        startIconThird = (ImageView) findViewById(R.id.img_start_icon_third);
        startIconThird.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_star_icon:

                break;
            case R.id.tv_attention:
                // Each tap flips the stored status and shows it.
                attentionStatus = !attentionStatus;
                setAttentionStatus(attentionStatus);
                break;
            case R.id.img_start_icon_first:

                break;
            case R.id.img_start_icon_second:

                break;
            case R.id.img_video_info_third:

                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation is done.
        initViews();
    }

    /**
     * true draws the followed look and false the unfollowed one. Both branches set the text color,
     * the text and the background, so no styling is left over from the other state.
     */
    public void setAttentionStatus(boolean status) {
        if (status) {
            this.attentionView.setTextColor(getResources().getColor(R.color.tw_title_not_choose_color));
            this.attentionView.setText("已关注");
            this.attentionView.setBackgroundResource(R.mipmap.attention_over);
        } else {
            this.attentionView.setTextColor(getResources().getColor(R.color.video_like_text_color));
            this.attentionView.setText("+关注");
            this.attentionView.setBackgroundResource(R.mipmap.attention);
        }
    }
}
