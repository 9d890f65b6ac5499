/*
 * Renders the cover header of a user's home page: cover image, round avatar, nickname, slogan, fan
 * and follow counts, level, and a row with follow and message actions. Child views are looked up
 * in onFinishInflate, so setData must come after inflation. setData fills the views from a
 * MineHomePOJO.Header, picks the follow label from the user's relation and wires the click
 * handlers. The follow and message handlers pass their work to the NavigationCallbacks found from
 * the context; followUser then calls ApiManager.follow and, on success, writes the new relation
 * back into the shared data so later taps see it.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiManager;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.mine.activities.MineFansActivity;
import com.gartatia.videomanager.presentation.mine.activities.MineFollowActivity;
import com.gartatia.videomanager.presentation.mine.pojo.MineHomePOJO;
import com.gartatia.videomanager.presentation.subchannel.activities.PreviewActivity;
import com.gartatia.videomanager.util.DisplayUtils;

import rx.Subscriber;

/**
 * 个人主页的封面
 */
public class MineHomeHeaderView extends RelativeLayout {

    private static String TAG = MineHomeHeaderView.class.getName();

    private Context context;
    /**
     * Header last passed to setData; click handlers and followUser read it later, and followUser
     * also changes its user's relation.
     */
    private MineHomePOJO.Header data;

    private UniversalImageView coverImage;
    private UniversalImageView avatarImage;

    private TextView nicknameText;
    private TextView sloganText;
    private TextView fansText;
    private TextView followsText;
    private TextView levelText;

    private LinearLayout followLayout;
    private LinearLayout messageLayout;
    private View l3View;

    private ImageView followIcon;
    private TextView followText;
    /**
     * Navigator of the hosting context; message and follow actions go through its runIfAllowed and
     * openUri.
     */
    private NavigationCallbacks loginChecker;

    public MineHomeHeaderView(Context context) {
        this(context,null);
    }

    public MineHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // May be null, in which case the message and follow rows are never wired.
        loginChecker = BaseActivity.findNavigator(context);
    }





    /**
     * Sends a follow request only when relation is 0 or 1; for any other relation it returns
     * without a request. On success the follow row switches to its followed icon and text, and
     * relation moves up: 0 becomes 2 and 1 becomes 3. Because 0 is turned into 2 before the check
     * for 1, one success never changes the value twice.
     */
    private void followUser(){
        Log.i("MX", "mData:" + data + "mData.user:" + data.user + "relation:" + data.user.relation);
        if(data != null && data.user != null
                && (data.user.relation == 0 || data.user.relation == 1)) {
            ApiManager.follow(data.user.uid)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(context, "关注失败:"+e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            ToastUtil.show(context, "关注成功");
                            followIcon.setImageResource(R.drawable.tm_mine_friend_added);
                            followText.setText("已关注");
                            if(data.user.relation == 0) {
                                data.user.relation = 2;
                            }
                            if(data.user.relation == 1) {
                                data.user.relation = 3;
                            }
                        }
                    });
        }
    }

    /**
     * Wires the message and follow rows only when there is a user and a navigator; otherwise the
     * rows get no new listener. Each tap hands its action to loginChecker.runIfAllowed with the
     * value 3 instead of running it directly.
     */
    private void bindClickListeners() {
        if(data != null && data.user != null && loginChecker != null) {
            messageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginChecker.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a message/dialog URI with type=personal and the user's uid as
                            // target (uid 42 gives target=42) and hands it to the navigator to
                            // open.
                            Uri uri = BaseActivity.newUriBuilder()
                                    .appendEncodedPath("message/dialog")
                                    .appendQueryParameter("type", "personal")
                                    .appendQueryParameter("target", String.valueOf(data.user.uid))
                                    .build();
                            loginChecker.openUri(uri);
                        }
                    }, 3);
                }
            });

            followLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginChecker.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            followUser();
                        }
                    }, 3);
                }
            });
        }
    }


    /**
     * Sizes the cover to the full screen width and 55% of it in height, cut to int; a 1080 px wide
     * screen gives a 1080 × 594 box. FIT_XY stretches the image to fill exactly that box.
     */
    private void bindViews() {
        coverImage = (UniversalImageView) this.findViewById(R.id.mineHomeHeaderCover);
        coverImage.getLayoutParams().width = DisplayUtils.getScreenWidth();
        coverImage.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 0.55);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarImage = (UniversalImageView) this.findViewById(R.id.mineHomeHeaderAvatar);
        avatarImage.setAsCircle(true);
        nicknameText = (TextView) this.findViewById(R.id.mineHomeHeaderNickname);
        sloganText = (TextView) this.findViewById(R.id.mineHomeHeaderSlogan);
        fansText = (TextView) this.findViewById(R.id.mineHomeHeaderFans);
        followsText = (TextView) this.findViewById(R.id.mineHomeHeaderFollows);
        levelText = (TextView) this.findViewById(R.id.mineHomeHeaderUserLevel);
        followLayout = (LinearLayout) this.findViewById(R.id.mineHomeHeaderFollow);
        messageLayout = (LinearLayout) this.findViewById(R.id.mineHomeHeaderMessage);
        l3View = this.findViewById(R.id.mineHomeHeaderL3);
        followIcon = (ImageView) this.findViewById(R.id.minHomeHeaderFollowIcon);
        followText = (TextView) this.findViewById(R.id.mineHomeHeaderFollowText);
    }

    /**
     * The children exist only once inflation is done; setData and the listeners use the fields set
     * here, so they would hit null before this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * data itself must be non-null, because data.cover is read with no check. A null user leaves
     * the profile fields as they were and hides the action row. An empty nickname or slogan keeps
     * the text already shown.
     */
    public void setData(final MineHomePOJO.Header data) {
        this.data = data;
        coverImage.setDimColor(0x3b000000);
        coverImage.setData(data.cover);
        if(data.user != null) {
            // Kept in a final local so the preview opens the URL that was bound, even if data
            // changes later.
            final String avatar = data.user.avatar;
            avatarImage.setImageUrl(avatar);
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewActivity.launchUrlPreview(context,avatar,false);
                }
            });
            if(!TextUtils.isEmpty(data.user.nickname)) nicknameText.setText(data.user.nickname);
            if(!TextUtils.isEmpty(data.user.slogan)) sloganText.setText(data.user.slogan);
            // Each count follows its label, e.g. fansNum 12 shows as 粉丝 12.
            fansText.setText("粉丝 " + data.user.fansNum);
            fansText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fans list gets the user's nickname and uid as extras; the follows list
                    // below gets the same two.
                    Intent intent = new Intent(context, MineFansActivity.class);
                    intent.putExtra("name", data.user.nickname);
                    intent.putExtra("uid", data.user.uid);
                    context.startActivity(intent);
                }
            });
            followsText.setText("关注 " + data.user.followNum);
            followsText.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MineFollowActivity.class);
                    Log.d("tmp", "d20797710 " + data.user.uid);
                    intent.putExtra("uid", data.user.uid);
                    intent.putExtra("name", data.user.nickname);
                    context.startActivity(intent);
                }
            });
            levelText.setText(data.user.level);
        }
        // Relation -1 is the personal-center entry, and a header without a user has no one to
        // follow or message: there is no follow or message row, and the avatar sits 32dp below the
        // status bar instead of 8dp.
        RelativeLayout.LayoutParams params = (LayoutParams) avatarImage.getLayoutParams();
        if(data.user == null || data.user.relation == -1) {// 个人中心入口, 无关注无私信
            params.topMargin = DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(32.0F);
            l3View.setVisibility(GONE);
        }else{
            l3View.setVisibility(VISIBLE);
            params.topMargin = DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(8.0F);
            // Relations 0 and 1 show the follow label and 2 and 3 the followed label; any other
            // value leaves the icon and text unchanged.
            if(data.user.relation == 0 || data.user.relation == 1) {
                followIcon.setImageResource(R.drawable.tm_mine_home_friend_added);
                followText.setText("关注");
            } else if(data.user.relation == 2 || data.user.relation == 3) {
                followIcon.setImageResource(R.drawable.tm_mine_home_friend_add);
                followText.setText("已关注");
            }
            // Listeners are bound only in this branch, so a header with no follow or message row
            // gets no handlers for them.
            bindClickListeners();
        }
    }
}
