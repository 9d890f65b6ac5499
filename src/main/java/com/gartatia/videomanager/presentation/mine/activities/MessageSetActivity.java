/*
 * Shows a title bar and one edit field whose title and hint depend on the "type" extra, and hands
 * the edited text back to the caller through setResult. Both bar buttons share the one onClick,
 * which tells them apart by view id.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.videomanager.R;

/**
 * Edits one text of the personal center: extra "type" 1 is the nickname, 2 the introduction. Save
 * returns the typed text as the "message" extra with RESULT_OK; back returns no data.
 */
public class MessageSetActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_message_set);

        // A missing or unknown type falls back to the nickname screen, since only 2 is tested.
        int type = getIntent().getIntExtra("type", 1);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        messageEdit = (EditText) findViewById(R.id.edt_message);
        if (type == 2) {
            titleText.setText("个人简介");
            messageEdit.setHint("介绍一下自己吧");
        } else {
            titleText.setText("修改昵称");
            messageEdit.setHint("请输入昵称");
        }

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.tv_title_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_save) {
            Intent data = new Intent();
            // Leading and trailing spaces are cut. An empty field still returns RESULT_OK with an
            // empty string.
            data.putExtra("message", messageEdit.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.title_back) {
            // finish without setResult leaves the result as RESULT_CANCELED with no data.
            finish();
        }
    }
}
