/*
 * Fills the load-more list with video cards, every content row using one layout whose cover height
 * follows the item's aspect ratio at half the screen width. The display mode chosen at
 * construction decides whether a row shows the author or the like count. An item of type
 * "uploading" shows a fixed placeholder with no click action. Any other item loads its preview and
 * opens the play screen when the cover is tapped.
 */
package com.gartatia.videomanager.presentation.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.util.NetworkUtils;

public class VideoListAdapter extends
        LoadMoreAdapter<TwGridListDefaultItemPOJO> {

    /**
     * Compared with displayMode; any other value selects the like-count variant.
     */
    private static final int DISPLAY_MODE_GRID = 20480;

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        UniversalImageView coverImage;
        UniversalImageView authorAvatar;
        TextView authorName;
        TextView likeCount;
        View likeIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = (UniversalImageView) itemView.findViewById(R.id.video_image);
            authorAvatar = (UniversalImageView) itemView.findViewById(R.id.video_author_image);
            authorName = (TextView) itemView.findViewById(R.id.video_author_name);
            likeCount = (TextView) itemView.findViewById(R.id.video_like_num);
            likeIcon = itemView.findViewById(R.id.video_like_ico);
        }
    }
    
    /**
     * Set once in the constructor and never changed.
     */
    private int displayMode;
    
    public VideoListAdapter(Context context,int displayMode) {
        super(context);
        this.displayMode  = displayMode;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.tw_video_item_layout, parent,
                false);
        return new VideoViewHolder(itemView);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        VideoViewHolder vh = (VideoViewHolder) holder;
        // The 4dp radius is converted to pixels on every bind.
        vh.coverImage.setCornersRadius(DisplayUtils.dpToPx(context, 4.0F));
        final TwGridListDefaultItemPOJO item = items.get(position);
        // 重算view高度，按图片的长宽比设置图片高度
        ViewGroup.LayoutParams lp = vh.coverImage.getLayoutParams();
        // The float cast avoids integer division. Example: a 720 x 1280 item on a 1080-pixel
        // screen gives (1280 / 720) * 540 = 960 pixels. A zero width makes the ratio infinite or
        // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        lp.height = (int) ((item.getHeight() / (float) item.getWidth())
                * (screenWidth/ 2.0f));
        vh.coverImage.setLayoutParams(lp);
        
        // Both branches set all four views' visibility because holders are reused; a row last
        // bound in the other mode would otherwise keep its old views shown.
        if(displayMode == DISPLAY_MODE_GRID){
            vh.likeCount.setVisibility(View.GONE);
            vh.likeIcon.setVisibility(View.GONE);
            
            vh.authorName.setVisibility(View.VISIBLE);
            vh.authorAvatar.setVisibility(View.VISIBLE);
            vh.authorName.setText(items.get(position).userName);
            // The avatar image is loaded from the item's cover field.
            vh.authorAvatar.setImageURI(items.get(position).cover);
        }else{
            vh.authorName.setVisibility(View.GONE);
            vh.authorAvatar.setVisibility(View.GONE);
            
            vh.likeCount.setVisibility(View.VISIBLE);
            vh.likeIcon.setVisibility(View.VISIBLE);
            // Appending "" turns the number into its text form.
            vh.likeCount.setText(item.getDownnum() + "");
        }
        
        if (item.getType().equals("uploading")) {
            vh.coverImage.setImageResource(R.drawable.tw_video_uploading);
            // Clearing matters because a recycled holder may still carry the click action of a
            // playable item bound earlier.
            vh.coverImage.setOnClickListener(null);
        } else {
            vh.coverImage.setImageURI(items.get(position).preview,true);
            vh.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no active network is found, a short toast is shown before the player is
                    // opened.
                    if(!NetworkUtils.isActiveNetworkAvailable(context)){
                        Toast.makeText(context, R.string.tw_no_network, Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent(context,MediaPlayActivity.class);
                    // The whole item goes under the "video" key; it is final so this listener can
                    // capture it.
                    intent.putExtra("video",item);
                    Log.i("dev--", "onClick: itemPOJO = " + item.toString() + "  ==>>  " + item.detailUrl);
                    context.startActivity(intent);
                }
            });
        }
    }
}
