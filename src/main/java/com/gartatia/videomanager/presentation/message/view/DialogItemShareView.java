/*
 * Chat row for a shared item that shows the given author's avatar as a circle next to the item's
 * image. It has no status or click handling.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;

public class DialogItemShareView extends DialogItemView {
    private UniversalImageView avatarView;
    private UniversalImageView imageView;

    public DialogItemShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(MessagePOJO.Author author, DialogItem item) {
        // Set on every bind rather than once at inflation, unlike the other row views.
        avatarView.setAsCircle(true);
        avatarView.setImageUrl(author.avatar);
        // Uses the raw image field, not the img object that the image row falls back to.
        imageView.setImageUrl(item.image);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        this.imageView = (UniversalImageView) findViewById(R.id.itemImage);
    }
}
