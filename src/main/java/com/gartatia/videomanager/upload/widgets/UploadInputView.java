/*
 * Compound input view that limits text to 150 characters and shows a live "n/150" counter. It
 * finds its child views by id in onFinishInflate, so the other methods only work after inflation
 * finishes. A text watcher cuts longer input back to 150 and refreshes the counter; getText
 * returns the trimmed content.
 */
package com.gartatia.videomanager.upload.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;

public class UploadInputView extends LinearLayout {
    private TextView textNum;
    private EditText mEdit;

    private Context mContext;

    public UploadInputView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
    }

    private void updateNum() {
        // Counts the untrimmed text, so trailing spaces count here even though getText drops them.
        textNum.setText(String.format("%d/150", mEdit.getText().toString()
                .length()));
    }

    public String getText() {
        return mEdit.getText().toString().trim();
    }

    /**
     * XML填充完成
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both ids; until this runs both fields are null and updateNum or
        // getText would fail.
        textNum = (TextView) findViewById(R.id.upload_input_text);
        mEdit = (EditText) findViewById(R.id.upload_input_edit);
        mEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                String text = mEdit.getText().toString();
                if (text.length() > 150) {
                    Toast.makeText(mContext, "最多只能输入150个字符哦！", Toast.LENGTH_SHORT).show();
                    // setText fires afterTextChanged again with exactly 150 characters, which
                    // takes the else branch. For example, pasting to 160 characters shows the
                    // toast, truncates, and the re-entry shows "150/150".
                    mEdit.setText(text.substring(0, 150));
                } else {
                    updateNum();
                }
            }
        });
        // Sets the counter for any text present at inflation, before the user types.
        updateNum();
    }

    /**
     * 设置前缀话题
     */
    public void setPrefixTopic(String title) {
        mEdit.setText("#" + title + "#");
        // For title "cats" the text becomes "#cats#" and the cursor is placed at 6, after the
        // closing "#".
        mEdit.setSelection(("#" + title + "#").length());
    }
}
