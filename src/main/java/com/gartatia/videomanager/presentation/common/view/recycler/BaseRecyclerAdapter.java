/*
 * Abstract staggered-grid adapter that lays out an optional banner header, a run of content rows
 * and an optional loading footer. getItemCount adds leadingCount rows before the items and one
 * footer row when footerEnabled is set. getItemViewType resolves the header first, then the last
 * position as the footer, and asks the subclass through getContentType for everything else.
 * Subclasses supply content views and binding through createContentView and bindContent and fill
 * the protected items, headers and count fields. One footer view, inflated in the constructor,
 * backs the footer holder, and resetFooter and setFooterMessage update it.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.pojo.TwCardHeaderPOJO;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.view.TwImageCycleView;
import com.gartatia.videomanager.util.LogUtils;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    private static String TAG = BaseRecyclerAdapter.class.getName();

    public final int VIEW_TYPE_HEADER = 2;

    public final int VIEW_TYPE_ITEM = 1;

    public final int VIEW_TYPE_RESERVED = 2;

    public final int VIEW_TYPE_FOOTER =3;

    protected Context context;

    /*
        瀑布流行数 默认是2
     */
    protected int spanCount = 2;

    /**
     * Position of the banner row. It counts as a header only while headers is non-null.
     */
    protected int headerPosition = 0;

    /**
     * Rows before the first item, such as a header. With leadingCount 1, item i sits at adapter
     * position i + 1.
     */
    protected int leadingCount = 0;

    protected ArrayList<T> items;

    protected ArrayList<TwCardHeaderPOJO> headers;

    protected Boolean footerEnabled = false;

    protected RecyclerFooterView footerView;

    protected NavigationCallbacks host;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        // host is set only when the context implements NavigationCallbacks; otherwise it stays
        // null.
        if (context instanceof NavigationCallbacks) {
            host = (NavigationCallbacks) context;
        }

        // Inflated once without a parent, so this same view is handed to every footer holder.
        footerView = (RecyclerFooterView) LayoutInflater.from(this.context).inflate(R.layout.tm_common_recycler_footer, null);
    }

    /*
        Saying ‘full span’ actually means that the your item will occupy the width of the parent.
        So the itemView of Holder takes up the parent’s entire space.
    */
    private void setFullSpan(RecyclerView.ViewHolder holder) {

        if(holder.itemView==null){
            LogUtils.logVerbose("recycler", "item view is null");
        }

        // The cast needs the list to use a StaggeredGridLayoutManager and the params to exist
        // already, as they do for the header, which is inflated with its parent and attachToRoot
        // false.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    protected abstract int getContentType(int position);

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view;
        ItemViewHolder itemViewHolder;
        // The header holder uses the two-argument constructor, which looks up only the banner
        // view, and it spans every column.
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.tw_recyclerview_header, parent, false);
            itemViewHolder = new ItemViewHolder(view, 0);
            setFullSpan(itemViewHolder);//当前的holder占据所有行
        } else {
            if (viewType == VIEW_TYPE_FOOTER) {
                view = footerView;
            } else if(viewType == VIEW_TYPE_ITEM){
                view = createContentView(parent, viewType);
            }else {
                view = null;
            }
            // Footer and content holders use the one-argument constructor, which looks up the
            // content child views.
            itemViewHolder = new ItemViewHolder(view);
        }

        return itemViewHolder;
    }

    public void resetFooter() {
        footerView.showLoading();
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        // The banner is rebound from headers each time the header row is bound.
        if (itemViewType == VIEW_TYPE_HEADER) {
            LogUtils.logVerbose("recycler", "显示headView");
            holder.adView.setBanners(headers,new TwImageCycleView.OnBannerClickListener() {
                @Override
                public void onBannerClick(TwCardHeaderPOJO data, int index, View view) {

                }
            });
        } else if (itemViewType == VIEW_TYPE_FOOTER) {
            // Rebinding the footer resets it to the loading state and replaces any message set
            // earlier.
            footerView.showLoading();
        } else {
            bindContent(holder, position);
        }
    }

    public void setFooterMessage(String message) {
        footerView.showMessage(message);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    protected abstract View createContentView(ViewGroup parent, int viewType);

    protected abstract void bindContent(ItemViewHolder holder, int position);

    public void addItems(ArrayList<T> items) {
        // items must already be set by the subclass. The whole list is redrawn after appending.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, leadingCount 1, 10 items and the footer on give 12 rows.
        int count = leadingCount;
        if (items != null) {
            count+=items.size();
        }

        if (footerEnabled) {
            ++count;
        }

        LogUtils.logDebug(TAG, "count = " + count);

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // When a position matches both, the header wins over the footer.
        if (position == headerPosition && headers != null) {
            itemViewType = VIEW_TYPE_HEADER;
        } else {
            // The footer is the last position, getItemCount() - 1.
            if (footerEnabled && position == getItemCount() - 1) {
                itemViewType = VIEW_TYPE_FOOTER;
            } else {
                itemViewType = getContentType(position);
            }
        }

        return itemViewType;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only in header holders.
         */
        TwImageCycleView adView;

        /**
         * Looked up only by the one-argument constructor, which content and footer holders use.
         */
        UniversalImageView image;
        UniversalImageView authorImage;
        TextView authorName;
        TextView likeCount;

        ItemViewHolder(View itemView) {
            super(itemView);

            image = (UniversalImageView) itemView.findViewById(R.id.video_image);
            authorImage  = (UniversalImageView)itemView.findViewById(R.id.video_author_image);
            authorName  = (TextView) itemView.findViewById(R.id.video_author_name);
            likeCount=(TextView) itemView.findViewById(R.id.video_like_num);
        }

        ItemViewHolder(View itemView, int typeReserved) {
            super(itemView);

            adView = (TwImageCycleView) itemView.findViewById(R.id.ad_view);
        }
    }

}
