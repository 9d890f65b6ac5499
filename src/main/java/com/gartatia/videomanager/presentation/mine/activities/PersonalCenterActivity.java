/*
 * Shows and edits personal info. onCreate inflates the layout, makes the back button finish, loads
 * the user info into the header, and sets the title text. Editors started for a result send back a
 * "message" extra. Request code 1 puts it into the header as the nickname, and request code 2 puts
 * it into the main view as the introduction. Any returned data, or the static hasResult flag,
 * reveals the save text, and tapping it finishes the activity.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.activities.IBaseActivity;
import com.gartatia.videomanager.presentation.mine.view.TwPersonalCenterHeaderView;
import com.gartatia.videomanager.presentation.mine.view.TwPersonalCenterMainView;

public class PersonalCenterActivity extends IBaseActivity {

    /**
     * Static, so its value is shared by all instances; when true, onActivityResult shows the save
     * text even if no data came back.
     */
    public static boolean hasResult=false;

    private TwPersonalCenterHeaderView headerView;
    private TwPersonalCenterMainView mainView;
    private TextView saveView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. Example: returning from request 2 with message "hi" shows the
        // save text and sets the introduction to "hi".
        if (data != null||hasResult) {
            saveView.setVisibility(View.VISIBLE);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // With hasResult but no data, the save text appears and no view is updated.
            if (data != null) {
                String message = data.getStringExtra("message");
                if (requestCode == 1) {
                    headerView.setNickname(message);
                } else if (requestCode == 2) {
                    mainView.setIntroduction(message);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Must be found in onCreate, before any result arrives, because onActivityResult uses it
        // without a null check.
        saveView = (TextView) findViewById(R.id.tv_title_save);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView = (TwPersonalCenterHeaderView) findViewById(R.id.header_view);
        headerView.loadUserInfo();

        mainView = (TwPersonalCenterMainView) findViewById(R.id.main_content_view);
        TextView titleText=((TextView) findViewById(R.id.title_text));
        titleText.setText("个人信息");
    }
}
