/*
 * Supplies the six share-target cells of the grid. Each cell is an icon and a label taken by
 * position from two parallel arrays, and recycled cell views are reused through a ViewHolder kept
 * in the view's tag. BaseShareActivity's click handler relies on this array order to map a
 * position to a platform.
 */
package com.jalmelio.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;

public class ShareAdapter extends BaseAdapter {

    private String[] labels;
    private int[] icons;
    private ViewHolder holder;
    private Context context;
    private SharePOJO sharePojo;

    public ShareAdapter(Context c, SharePOJO sharePOJO) {
        context = c;
        sharePojo = sharePOJO;
        // Labels and icons are parallel arrays: index i of each describes the same target, so both
        // must be reordered together.
        labels = new String[] {
                context.getString(R.string.share_QQ),
                context.getString(R.string.share_SinaWeibo),
                context.getString(R.string.share_WeChat),
                context.getString(R.string.share_QQZone),
                context.getString(R.string.share_WeChatCircle),
                context.getString(R.string.share_More) };
        icons = new int[] { R.drawable.share_qq, R.drawable.share_sina,
                R.drawable.share_weixin, R.drawable.share_qzone,
                R.drawable.share_circle, R.drawable.share_more };
    }

    @Override
    public int getCount() {
        // The count comes from icons, so labels must have at least as many entries.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when no recycled one is offered; its two child lookups are
        // then cached in a holder on the view's tag, so recycled views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.share_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.umeng_socialize_shareboard_image);
            holder.label = (TextView) convertView
                    .findViewById(R.id.umeng_socialize_shareboard_pltform_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both widgets are always rebound, because a recycled view still shows the data of its
        // previous position.
        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
   
}
