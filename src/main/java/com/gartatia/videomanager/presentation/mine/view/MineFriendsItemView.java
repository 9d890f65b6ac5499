/*
 * Binds one user row (avatar, nickname, slogan and follow state) from a card entity or a user
 * object, and lets the user follow or unfollow from that row. The bound user is kept in a field,
 * so the click handlers attached once in onFinishInflate act on the latest bound data. The
 * relation code sets the icon and text colour at bind time and picks the request at click time. A
 * successful request updates the views and moves the code between its unfollowed and followed
 * values.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.view.CardView;
import com.gartatia.videomanager.presentation.common.pojo.UserPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

import rx.Subscriber;

public class MineFriendsItemView extends CardView {

    private UniversalImageView avatarView;
    private TextView nicknameView;
    private TextView sloganView;
    private LinearLayout followButton;
    private ImageView relationIcon;
    private TextView relationText;
    /**
     * Latest bound user; null until a bind succeeds, and both click handlers do nothing while it
     * is null.
     */
    private UserPOJO user;

    public MineFriendsItemView(Context context) {
        this(context, null);
    }

    public MineFriendsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(CardEntity entity) {
        // Parses the entity's JSON data into a user before delegating to the typed bind.
        UserPOJO cardData = gson.fromJson(entity.data, UserPOJO.class);
        return bind(cardData);
    }

    public boolean bind(final UserPOJO data) {
        boolean flag = true;
        // A null user returns false and leaves the views and the stored user from any earlier
        // bind.
        if(data == null){
            flag = false;
        }else{
            user = data;
            // Visibility is restored first because an earlier bind with an unknown relation may
            // have hidden this recycled view.
            this.setVisibility(View.VISIBLE);
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(user.avatar);
            nicknameView.setText(user.nickname);
            sloganView.setText(user.slogan);
            relationText.setText(user.getRelationText());
            // relation 2 and 3 are followed, 0 and 1 are not followed yet
            if (user.relation == 2 || user.relation == 3) {
                relationIcon.setImageResource(R.drawable.tm_mine_friend_added);
                relationText.setTextColor(context.getResources().getColor(R.color.tm_text_gray_white_non_transparency_60));
            } else if (user.relation == 1 || user.relation == 0) {
                relationIcon.setImageResource(R.drawable.tm_mine_friend_add);
                relationText.setTextColor(context.getResources().getColor(R.color.tm_text_green));
            }else{
                // Any relation outside 0 to 3 hides the row, yet bind still returns true.
                this.setVisibility(View.GONE);
            }
        }
        return flag;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        nicknameView = (TextView) findViewById(R.id.itemNickName);
        sloganView = (TextView) findViewById(R.id.itemSlogan);
        followButton = (LinearLayout) findViewById(R.id.itemFollow);
        relationIcon = (ImageView) findViewById(R.id.itemRelationIcon);
        relationText = (TextView) findViewById(R.id.itemRelationText);
        // The listeners read the user field at click time, so they are set once here rather than
        // on every bind.
        bindListeners();
    }

    private void bindListeners() {
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                        // Relations 0 and 1 send a follow request, 2 and 3 an unfollow; any other
                        // value makes the click do nothing.
                        if (user.relation == 0
                                || user.relation == 1) {
                            ApiManager.follow(user.uid).subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure the views and relation stay unchanged; only a
                                    // toast with the error message is shown.
                                    ToastUtil.show(context, "关注失败:" + e.getMessage());
                                }

                                @Override
                                public void onNext(Object o) {
                                    ToastUtil.show(context, "关注成功");
                                    relationIcon.setImageResource(R.drawable.tm_mine_friend_added);
                                    relationText.setTextColor(context.getResources().getColor(R.color.tm_text_gray_white_non_transparency_60));
                                    relationText.setText("已关注");
                                    // Keeps the code in step with the server without rebinding: 0
                                    // becomes 2 and 1 becomes 3, so a row at 1 ends at 3 and its
                                    // next click unfollows.
                                    if (user.relation == 0) {
                                        user.relation = 2;
                                    }
                                    if (user.relation == 1) {
                                        user.relation = 3;
                                    }
                                }
                            });
                        } else if (user.relation == 2
                                || user.relation == 3) {
                            ApiManager.unfollow(user.uid).subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.show(context, "取消关注失败:" + e.getMessage());
                                }

                                @Override
                                public void onNext(Object o) {
                                    ToastUtil.show(context, "取消关注成功");
                                    relationIcon.setImageResource(R.drawable.tm_mine_friend_add);
                                    relationText.setTextColor(context.getResources().getColor(R.color.tm_text_green));
                                    relationText.setText("加关注");
                                    // The reverse of the follow mapping: 2 returns to 0 and 3 to
                                    // 1.
                                    if (user.relation == 2) {
                                        user.relation = 0;
                                    }
                                    if (user.relation == 3) {
                                        user.relation = 1;
                                    }
                                }
                            });
                        }

                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's target only when one is available; a null user or an
                // unavailable target ignores the tap.
                if (user != null && user.isTargetAvailable()) {
                    listener.openTarget(user);
                }
            }
        });

    }
}
