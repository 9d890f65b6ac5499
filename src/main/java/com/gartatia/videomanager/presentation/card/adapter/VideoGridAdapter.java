/*
 * Grid adapter that fills each content row with a video card: a cover, an author avatar, an author
 * name and a count, all taken from a TwGridListDefaultItemPOJO. Every position that is not the
 * header or the footer is an item, and its list index is the adapter position minus headerCount.
 * Tapping the cover opens the playback screen with the item and logs an analytics event.
 */
package com.gartatia.videomanager.presentation.card.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.util.DeviceUtils;

public class VideoGridAdapter extends CardAdapter {

    private class VideoViewHolder extends CardViewHolder {

        UniversalImageView authorImage;

        UniversalImageView coverImage;

        TextView authorName;

        TextView likeCount;


        VideoViewHolder(View itemView) {
            super(itemView);
            authorImage = (UniversalImageView) itemView.findViewById(R.id.video_author_image);
            authorImage.setAsCircle(true);
            coverImage = (UniversalImageView) itemView.findViewById(R.id.video_image);
            authorName = (TextView) itemView.findViewById(R.id.video_author_name);
            likeCount = (TextView) itemView.findViewById(R.id.video_like_num);
        }
    }

    /**
     * Read once in the constructor from the device and used to size covers.
     */
    private int screenWidth;

    public VideoGridAdapter(Context context) {
        super(context);
        screenWidth = DeviceUtils.getScreenWidth(context);
    }

    @Override
    protected int getContentViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    protected CardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(context).inflate(R.layout.tw_video_item_layout, null);

        return new VideoViewHolder(item);
    }

    @Override
    protected void bindItemViewHolder(CardViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        if (items.size() < position || items.size() == position - headerCount)
            return;

        final TwGridListDefaultItemPOJO item = (TwGridListDefaultItemPOJO) items.get(position - headerCount);

        ViewGroup.LayoutParams params = viewHolder.coverImage.getLayoutParams();
        // Scales the cover to half the screen width while keeping the item's aspect ratio. For
        // example, a 720x1280 item on a 1080 px screen gives 1280 / 720 * 540 = 960 px high. The
        // float cast keeps the ratio from being truncated by integer division.
        params.height = (int) ((float) item.getHeight() / item.getWidth() * (screenWidth / 2.0f));
        viewHolder.coverImage.setCornersRadius(DisplayUtils.dpToPx(context, 4.0f));
        viewHolder.coverImage.setLayoutParams(params);
        // Only the first entry of the picture list is used; an empty list leaves the cover without
        // a new URL.
        if(item.getMpic().size()>0){
            viewHolder.coverImage.setImageUrlWithPlaceholder(item.getMpic().get(0), true);
        }

        viewHolder.authorImage.setImageURI(item.cover);

        // Appending to an empty string turns the number into text, so setText takes the string
        // overload rather than treating the int as a resource id.
        viewHolder.likeCount.setText(item.getDownnum() + "");

        viewHolder.authorName.setText(item.userName);
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isActiveNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.tw_no_network, Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(context, MediaPlayActivity.class);
                intent.putExtra("video", item);
                context.startActivity(intent);

                MobclickAgent.onEvent(context, "do_onclck_videolist_100");
            }
        });
    }
}
