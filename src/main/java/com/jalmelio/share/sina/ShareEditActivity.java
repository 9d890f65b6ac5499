/*
 * Lets the user edit a prefilled Weibo post, shows a live character count and a picture preview,
 * then posts it. onCreate builds the starting text with joinText from the intent extras. The send
 * button calls send, which checks the trimmed text, reads the stored token and posts through
 * StatusesAPI, attaching the image URL when there is one. The sending flag and the disabled button
 * stop a second post from starting until the listener answers. Success closes the screen; failure
 * turns the button back on.
 */
package com.jalmelio.share.sina;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalmelio.share.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * Weibo compose screen opened by the share picker with the stored Weibo token. The text starts
 * as title, description and link (extras sharetitle, sharedes, shareurl) and can be edited up to
 * 140 characters; the picture (extra imageurl) goes with the post.
 */
public class ShareEditActivity extends Activity implements View.OnClickListener {

    /**
     * send measures the trimmed text while the counter shows the raw length, so 140 characters
     * plus two trailing spaces shows 142/140 and still sends.
     */
    private static final int MAX_LENGTH = 140;

    private EditText textEdit;
    private TextView countText;
    private Button sendButton;
    private String imageUrl;
    /**
     * True from the moment a post is handed to the API until its listener answers; send returns at
     * once while it is set.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit_activity);
        imageUrl = getIntent().getStringExtra("imageurl");
        String title = getIntent().getStringExtra("sharetitle");
        String des = getIntent().getStringExtra("sharedes");
        String url = getIntent().getStringExtra("shareurl");

        textEdit = (EditText) findViewById(R.id.share_edit_text);
        countText = (TextView) findViewById(R.id.share_edit_count);
        sendButton = (Button) findViewById(R.id.share_edit_send);
        ImageView imageView = (ImageView) findViewById(R.id.share_edit_image);
        findViewById(R.id.share_edit_cancel).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The watcher is added before setText, so the count also shows for the prefilled text and
        // not only after the first keystroke.
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        textEdit.setText(joinText(title, des, url));
        // Puts the cursor after the prefilled text, so typing adds to its end.
        textEdit.setSelection(textEdit.getText().length());

        // With no image URL the preview is hidden, and send then posts text alone.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the non-empty parts with single spaces and skips null or empty ones, so no leading or
     * doubled space appears; for example title "A", des "" and url "B" give "A B", and three empty
     * parts give an empty string.
     */
    private static String joinText(String title, String des, String url) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { title, des, url }) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_edit_cancel) {
            Toast.makeText(this, getString(R.string.share_cancle_send), Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getId() == R.id.share_edit_send) {
            send();
        }
    }

    /**
     * Posts the edited text. It does nothing while a post is under way, and it rejects empty or
     * over-long text with a toast before any request is made.
     */
    private void send() {
        if (sending) {
            return;
        }
        // Trimmed so that text made only of spaces counts as empty and surrounding spaces don't
        // count toward the limit.
        String text = textEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.length() > MAX_LENGTH) {
            Toast.makeText(this, "内容需在" + MAX_LENGTH + "字以内", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is read again on each send rather than kept from onCreate.
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(getApplicationContext());
        StatusesAPI api = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", token);
        // Both callbacks clear sending. Success closes the screen, while failure turns the button
        // back on so the same text can be sent again.
        RequestListener listener = new RequestListener() {
            @Override
            public void onComplete(String response) {
                sending = false;
                Toast.makeText(ShareEditActivity.this, getString(R.string.share_success),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                sending = false;
                sendButton.setEnabled(true);
                Toast.makeText(ShareEditActivity.this, "分享失败：" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Set before the request starts, so a second tap during the call hits the guard at the top
        // of send.
        sending = true;
        sendButton.setEnabled(false);
        // With an image URL, uploadUrlText sends the text together with the picture; otherwise
        // update posts the text alone.
        if (!TextUtils.isEmpty(imageUrl)) {
            api.uploadUrlText(text, imageUrl, null, null, null, listener);
        } else {
            api.update(text, null, null, listener);
        }
    }
}
