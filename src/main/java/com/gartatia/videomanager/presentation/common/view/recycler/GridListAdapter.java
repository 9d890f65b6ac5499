/*
 * Lays out feed items as two-column video cards. Each card's image is sized to half the screen
 * width while keeping the item's aspect ratio, and tapping the image opens the player. The base
 * adapter supplies itemList and otherItemCount, and adapter positions are shifted by
 * otherItemCount to find the data index. screenWidth is refreshed each time createItemView makes a
 * view, and binding reads that value.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public class GridListAdapter extends BaseFeedRecyclerAdapter<TwGridListDefaultItemPOJO>
{

    /**
     * Fallback width in pixels, used only if a card is bound before createItemView has read the
     * real screen width.
     */
    private int screenWidth = 320;


    public GridListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected int getDefaultViewType(int position)
    {
        return TYPE_ITEM;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType)
    {
        // Read from the system display metrics rather than the context, so it is the full screen
        // width in pixels.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return LayoutInflater.from(context).inflate(R.layout.tw_video_item_layout, null);
    }


    @Override
    protected void bindItemViewHolder(final ViewHolder holder, int position)
    {
        // The data index is position minus otherItemCount, and an index equal to or past the list
        // size binds nothing. For example, with 10 items and 2 leading views, binding stops at
        // position 12.
        if (itemList.size() < position - otherItemCount || itemList.size() == (position-otherItemCount)) {
            return;
        }
        Log.i("info", "onListItemBindViewHolder: mOtherItemNum:    " + this.otherItemCount);
        // Positions that fall inside the leading views give a negative index and are skipped.
        if (position - otherItemCount < 0) {
            return;
        }
        final TwGridListDefaultItemPOJO item = itemList.get(position - otherItemCount);
        // 设置高度
        ViewGroup.LayoutParams params = holder.videoImage.getLayoutParams();
        // Keeps the image's aspect ratio at half the screen width: a 720x1280 item on a 1080-pixel
        // screen gets (1280/720)*540 = 960 pixels tall.
        params.height = (int) (((float)item.getHeight()/item.getWidth()) * (screenWidth/2.0F));
        holder.videoImage.setCornersRadius(DisplayUtils.dpToPx(context, 4.0F));
        holder.videoImage.setLayoutParams(params);
        // Only the first picture URL is shown; with no pictures the recycled image view keeps
        // whatever it showed before.
        if(item.getMpic().size() > 0)
        {
            holder.videoImage.setImageUrlWithPlaceholder(item.getMpic().get(0),true);
        }
        holder.authorAvatar.setImageURI(item.cover);
        holder.likeCount.setText(item.getDownnum() + "");
        holder.authorName.setText(item.userName);
        holder.videoImage.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without an active network only a toast appears; the player is not opened and no
                // event is logged.
                if(NetworkUtils.isActiveNetworkAvailable(context) == false)
                {
                    Toast.makeText(context, R.string.tw_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, MediaPlayActivity.class);
                // The whole item is handed to the player as the "video" extra.
                intent.putExtra("video", item);
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "do_onclck_videolist_100");
            }
        });

    }

}
