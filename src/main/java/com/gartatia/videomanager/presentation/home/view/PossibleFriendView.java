/*
 * Custom LinearLayout that shows four suggested people, each with an icon, a name, an info line
 * and an attention label found by ID after inflation. onFinishInflate looks up the child views and
 * makes the four icons send their clicks to onClick, which records one analytics event per tap
 * whichever icon was hit. setFriendViewData stores the whole list and copies its first four
 * entries into separate fields before calling refreshViews; with fewer than four entries those
 * fields keep their earlier values.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.pojo.TwCardPersonPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PossibleFriendView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept because onClick passes it to MobclickAgent.
     */
    private Context context;
    private UniversalImageView friendIconFirst;
    private UniversalImageView friendIconSecond;
    private UniversalImageView friendIconThird;
    private UniversalImageView friendIconFour;
    private TextView friendNameFirst;
    private TextView friendNameSecond;
    private TextView friendNameThird;
    private TextView friendNameFour;
    private TextView friendInfoFirst;
    private TextView friendInfoSecond;
    private TextView friendInfoThird;
    private TextView friendInfoFour;
    private TextView friendAttentionFirst;
    private TextView friendAttentionSecond;
    private TextView friendAttentionThird;
    private TextView friendAttentionFour;
    private LinearLayout layoutFriendFour;
    /**
     * Last list given to setFriendViewData, stored even when it has fewer than four entries.
     */
    private ArrayList<TwCardPersonPOJO> persons;
    /**
     * Filled from list indices 0 to 3, and only changed when a list of at least four arrives.
     */
    private TwCardPersonPOJO personFirst;
    private TwCardPersonPOJO personSecond;
    private TwCardPersonPOJO personThird;
    private TwCardPersonPOJO personFour;

    public PossibleFriendView(Context context) {
        this(context, null);
    }

    public PossibleFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run after inflation, because findViewById only finds children once the layout has been
     * inflated. Each ID must exist, or the setOnClickListener calls throw NullPointerException,
     * and each cast assumes the view has that type. Only the icons get this view as their click
     * listener.
     */
    private void initViews() {
        friendIconFirst = (UniversalImageView) findViewById(R.id.img_friend_icon_first);
        friendIconFirst.setOnClickListener(this);
        friendIconSecond = (UniversalImageView) findViewById(R.id.img_friend_icon_second);
        friendIconSecond.setOnClickListener(this);
        friendIconThird = (UniversalImageView) findViewById(R.id.img_friend_icon_third);
        friendIconThird.setOnClickListener(this);
        friendIconFour = (UniversalImageView) findViewById(R.id.img_friend_icon_four);
        friendIconFour.setOnClickListener(this);
        friendNameFirst = (TextView) findViewById(R.id.tv_friend_name_first);
        friendNameSecond = (TextView) findViewById(R.id.tv_friend_name_second);
        friendNameThird = (TextView) findViewById(R.id.tv_friend_name_third);
        friendNameFour = (TextView) findViewById(R.id.tv_friend_name_four);
        friendInfoFirst = (TextView) findViewById(R.id.tv_friend_info_first);
        friendInfoSecond = (TextView) findViewById(R.id.tv_friend_info_second);
        friendInfoThird = (TextView) findViewById(R.id.tv_friend_info_third);
        friendInfoFour = (TextView) findViewById(R.id.tv_friend_info_four);
        friendAttentionFirst = (TextView) findViewById(R.id.tv_friend_attention_first);
        friendAttentionSecond = (TextView) findViewById(R.id.tv_friend_attention_second);
        friendAttentionThird = (TextView) findViewById(R.id.tv_friend_attention_third);
        friendAttentionFour = (TextView) findViewById(R.id.tv_friend_attention_four);
        layoutFriendFour = (LinearLayout) findViewById(R.id.layout_friend_four);
    }

    @Override
    public void onClick(View view) {
        // Every icon case is empty, so all four taps end in the same event below.
        switch (view.getId()) {
            case R.id.img_friend_icon_first:

                break;
            case R.id.img_friend_icon_second:

                break;
            case R.id.img_friend_icon_third:

                break;
            case R.id.img_friend_icon_four:

                break;
        }
        // Sent after the switch, so it fires once for a click on any registered icon.
        MobclickAgent.onEvent(context, "do_onclck_renwu_100");
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called here because the child views exist only once inflation has finished.
        initViews();
    }

    /**
     * A null list throws NullPointerException at size(). Example: a list of 6 fills the slots from
     * indices 0 to 3 and ignores 4 and 5, while a list of 3 is stored but leaves the slots alone
     * and skips refreshViews.
     */
    public void setFriendViewData(ArrayList<TwCardPersonPOJO> persons) {
        this.persons = persons;
        if (persons.size() >= 4) {
            personFirst = persons.get(0);
            personSecond = persons.get(1);
            personThird = persons.get(2);
            personFour = persons.get(3);
            /**
             * 刷新界面
             */

            refreshViews();

        }
    }

    private void refreshViews() {

    }
}
