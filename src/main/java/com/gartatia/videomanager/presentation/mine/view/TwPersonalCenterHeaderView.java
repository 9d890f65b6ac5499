/*
 * Shows the header of a personal center screen, with avatar, nickname and app id rows. After
 * inflation it looks up its child views, makes the avatar circular and registers itself as the
 * click listener for all three rows. loadUserInfo reads the stored auth user from AuthManager and
 * fills in the avatar, nickname and id, while setNickname updates only the nickname. The view
 * fields are only set in onFinishInflate, so loadUserInfo and setNickname must not run before
 * inflation finishes.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.mine.activities.MessageSetActivity;
import com.gartatia.videomanager.presentation.mine.activities.PersonalCenterActivity;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.entity.UserAuthInfo;

public class TwPersonalCenterHeaderView extends LinearLayout implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = TwPersonalCenterHeaderView.class.getSimpleName();

    private PersonalCenterActivity activity;
    private TextView iconLabel;
    private TextView nicknameLabel;
    private TextView appIdLabel;

    private TextView nicknameView;
    private TextView appIdView;
    private UniversalImageView iconView;

    private UserAuthInfo userInfo;

    public TwPersonalCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be inflated inside a PersonalCenterActivity; any other
        // context throws ClassCastException.
        this.activity = (PersonalCenterActivity) context;
    }

    public void loadUserInfo() {
        // Each call replaces the cached userInfo, and the lines below dereference userInfo.user,
        // so a null result or a null user throws here.
        userInfo = AuthManager.getUserAuthInfo(activity);
        nicknameView.setText(userInfo.user.nickname);
        iconView.setImageUrl(userInfo.user.avatar);
        nicknameView.setText(userInfo.user.nickname);
        // String concatenation turns the id into text for setText, for example an id of 1024 shows
        // as "1024".
        appIdView.setText("" + userInfo.user.id);
    }

    public void setNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.layout_icon) {
            // Clicking the avatar row does nothing here.
        } else if (vid == R.id.layout_app_id) {
            // The app id row is read-only, so tapping it only shows a short toast.
            Toast.makeText(activity, "喵id不可以更改哦！", Toast.LENGTH_SHORT).show();
        } else if (vid == R.id.layout_nickname) {
            Intent intentName = new Intent(activity, MessageSetActivity.class);
            intentName.putExtra("type", 1);
            // The edit result is delivered to the host activity's onActivityResult under request
            // code 1, not to this view.
            activity.startActivityForResult(intentName, 1);
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.iconLabel = (TextView) findViewById(R.id.tv_icon);
        this.nicknameLabel = (TextView) findViewById(R.id.tv_nickname);
        this.appIdLabel = (TextView) findViewById(R.id.tv_app_id);

        this.nicknameView = (TextView) findViewById(R.id.tv_nickname_content);
        this.appIdView = (TextView) findViewById(R.id.tv_app_id_content);
        this.iconView = (UniversalImageView) findViewById(R.id.img_icon);
        this.iconView.setAsCircle(true);

        // Each row routes to onClick, which tells the rows apart by view id.
        findViewById(R.id.layout_icon).setOnClickListener(this);
        findViewById(R.id.layout_app_id).setOnClickListener(this);
        findViewById(R.id.layout_nickname).setOnClickListener(this);
    }
}
