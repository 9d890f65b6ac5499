/*
 * Chat row for an image message: it shows the author's avatar, the picture and the send status,
 * and opens a full-screen preview on tap. An image path beginning with "/" is drawn with auto
 * sizing; otherwise the server image is sized from its stored width and height. On failure, a tap
 * on the fail icon calls back into the send flow through the listener set on DialogItemView.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.presentation.subchannel.activities.PreviewActivity;

import java.util.ArrayList;

public class DialogItemImageView extends DialogItemView {
    private UniversalImageView avatarView;
    private UniversalImageView imageView;
    private View failView;
    private ProgressBar loadingView;

    public DialogItemImageView(Context context) {
        this(context, null);
    }

    public DialogItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        avatarView.setImageUrl(author.avatar);
        // The avatar listener is cleared when no target exists, so a view bound earlier to another
        // author does not keep that author's link.
        if (author.isTargetAvailable()) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activityCallback.openTarget(author);
                }
            });
        } else {
            avatarView.setOnClickListener(null);
        }
        // Items made by newImageSendItem carry the path in image, while server items carry img.
        // Example: "/sdcard/x.jpg" takes this branch, and a null image with img set takes the next
        // one.
        if (item.image != null && item.image.startsWith("/")) {
            imageView.setCornersRadius(20);
            imageView.setAutoSize(true);
            imageView.setImageUrl(item.image);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreviewActivity.launchUrlPreview(context, item.image, false);
                }
            });
        } else if (item.img != null){
            imageView.setCornersRadius(20);
            imageView.resizeToImage(item.img.width,  item.img.height);
            imageView.setImageUrl(item.img.url);
            // A one-element list, so the preview opens on this image at index 0.
            final ArrayList<UniversalImagePOJO> imageList = new ArrayList<UniversalImagePOJO>() {{
                add(item.img);
            }};
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreviewActivity.launchPreviewList(context, imageList, 0, false, true);
                }
            });
        }

        // Only the send status decides the spinner and the fail icon; STATUS_OK hides both.
        if (item.status == DialogItem.STATUS_LOADING) {
            failView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (item.status == DialogItem.STATUS_FAIL) {
            failView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Retry is wired only when a callback was set. It resends the local path, with position
            // from setListener as the row index.
            if (listener != null) {
                final String path = item.image;
                failView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemUpdate(path, position);
                    }
                });
            }
        } else {
            failView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        this.imageView = (UniversalImageView) findViewById(R.id.itemImage);
        this.loadingView = (ProgressBar) findViewById(R.id.itemLoading);
        this.failView = findViewById(R.id.itemFail);
        avatarView.setAsCircle(true);
    }
}
