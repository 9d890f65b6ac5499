/*
 * Topic detail header that looks up its cover, avatar, sponsor name and description views once
 * inflation finishes, then fills them from a topic object. bindTopic relies on those views, so it
 * may only run after onFinishInflate, on a view inflated from a layout that holds these ids.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.pojo.TwTopicPOJO;

/**
 * 话题详情页面头部
 */
public class NewbieHeaderView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private UniversalImageView coverImage;
    private TextView sponsorName;
    private UniversalImageView avatarImage;
    private TextView contentText;

    public NewbieHeaderView(Context context) {
        this(context, null);
    }

    public NewbieHeaderView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    /**
     * A null topic is skipped, but a non-null one must carry a non-null userInfo, since its
     * nickname and avatar are read directly.
     */
    public void bindTopic(TwTopicPOJO topic){
        if (topic != null){
            Log.i("info",
                    "initData: topic.cover: ----- "+topic.cover+":::topic.nickName:::"+topic.thumb);
            coverImage.setImageUrl(topic.cover);
            sponsorName.setText(topic.userInfo.nickname);
            avatarImage.setImageUrl(topic.userInfo.avatar);
            contentText.setText(topic.desc);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.img_report_icon) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (UniversalImageView) findViewById(R.id.img_topic_cover);
        // The avatar is drawn as a circle, and its clicks go to onClick, which matches on its id.
        avatarImage = (UniversalImageView) findViewById(R.id.img_report_icon);
        avatarImage.setAsCircle(true);
        avatarImage.setOnClickListener(this);
        sponsorName = (TextView) findViewById(R.id.tv_topic_sponsor);
        contentText = (TextView) findViewById(R.id.tv_report_content);
    }
}
