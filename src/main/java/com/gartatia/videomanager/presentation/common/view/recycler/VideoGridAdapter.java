/*
 * Grid adapter for video items. Each row shows a cover image sized to the item's aspect ratio at
 * half the screen width, a title and a download count, and tapping the image opens
 * MediaPlayActivity with the item. It relies on BaseRecyclerAdapter for the header, the footer and
 * the row count, and supplies one content type.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;

public class VideoGridAdapter extends BaseRecyclerAdapter<TwGridListDefaultItemPOJO> {
    private static String TAG = VideoGridAdapter.class.getName();

    public VideoGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentType(int position) {

        TwGridListDefaultItemPOJO item = items.get(position - leadingCount);
        // Every content row uses the same view type.
        return VIEW_TYPE_ITEM;
    }

    /**
     * Holds this default until the first content view is created, which replaces it with the
     * display width in pixels.
     */
    private int screenWidth = 320;

    @Override
    protected View createContentView(ViewGroup parent, int viewType) {
        // Uses the system display metrics, which give the full screen width rather than the list's
        // width.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        return LayoutInflater.from(context).inflate(R.layout.tw_video_item_layout, null);
    }


    @Override
    protected void bindContent(ItemViewHolder holder, int position) {

        if (items.size() >= position && items.size() != position) {
            final TwGridListDefaultItemPOJO pojo = items.get(position-leadingCount);
            ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            // Assumes two columns, so each cover gets half the screen width. For example, a
            // 720x1280 cover on a 1080 px screen gives 1280 / 720 * 540 = 960 px.
            lp.height = (int) (((float) pojo.getHeight() / pojo.getWidth()) * (screenWidth / 2.0f));
            holder.image.setLayoutParams(lp);
            // Only the first picture URL is loaded.
            if (pojo.getMpic().size() > 0)
                holder.image.setImageUrl(pojo.getMpic().get(0));
            holder.authorName.setText(pojo.getTitle());
            // Concatenation turns the count into text, so setText does not take an int as a
            // resource id.
            holder.likeCount.setText(pojo.getDownnum() + "");
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    // The whole item is passed in the intent under the key "video".
                    intent.putExtra("video", pojo);
                    context.startActivity(intent);
                }
            });
        }

    }

}
