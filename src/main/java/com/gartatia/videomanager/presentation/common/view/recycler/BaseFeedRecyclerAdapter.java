/*
 * Lays out a feed in a staggered grid: up to four full-width leading rows, the subclass's items,
 * then a loading footer. setData stores the banner, topic, person and item lists, sets the row
 * flags and counts the leading rows in otherItemCount. getItemCount adds the items and the footer,
 * getItemViewType turns a position into a row type from those flags, createHolder inflates each
 * row and bindHolder fills it. Topic, friend and footer views are kept in fields, so
 * showLoadingFooter and setFooterMessage reach the footer without a position.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.card.pojo.TwCardHeaderPOJO;
import com.gartatia.videomanager.presentation.card.pojo.TwCardPersonPOJO;
import com.gartatia.videomanager.presentation.card.pojo.TwCardTopicPOJO;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.view.PossibleFriendView;
import com.gartatia.videomanager.presentation.home.view.TwImageCycleView;
import com.gartatia.videomanager.presentation.home.view.TwTopicCardView;
import com.gartatia.videomanager.presentation.webview.activity.H5Activity;
import com.gartatia.videomanager.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for a staggered grid. It places optional full-width rows (banner, topic card, possible
 * friends and a "more recommend" row) from startIndex onward, then the subclass's items, then an
 * optional loading footer last. Subclasses supply the item view type, the item view and the item
 * binding.
 */
public abstract class BaseFeedRecyclerAdapter<T>
    extends RecyclerView.Adapter
{
	private static String TAG = BaseFeedRecyclerAdapter.class.getName();
    public final  int TYPE_BANNER = 2;          // Banner
    /**
     * createHolder calls createItemView and builds the item ViewHolder only for this value.
     */
    public final  int TYPE_ITEM = 1;            // Normal List Item
    /**
     * Returned for the banner row at startIndex; createHolder inflates tw_recyclerview_header for
     * it, and bindHolder fills its ad_view.
     */
    public final  int TYPE_HEADER = 2;
    /**
     * Always the last position while showFooter is true.
     */
    public final  int TYPE_FOOTER = 3;          // Loading indicator
    /**
     * ViewHolder(View, int) tests the literals 4 to 7, so these values must stay equal to
     * TYPE_TOPIC_CARD through TYPE_MORE_RECOMMEND.
     */
    public final  int TYPE_TOPIC_CARD = 4;      // Topic card
    public final  int TYPE_SPACER = 5;
    public final  int TYPE_POSSIBLE_FRIEND = 6; // Possible friend cards
    public final  int TYPE_MORE_RECOMMEND = 7;


    protected int spanCount = 2;
    protected ArrayList<T>                itemList;        // List of all items in the list (except banner, footer, topic card etc)
    protected ArrayList<TwCardHeaderPOJO> bannerList;      // List of banner objects
    protected ArrayList<TwCardTopicPOJO>  topicList;       // List of topic recommends
    protected ArrayList<TwCardPersonPOJO> personList;

    protected Context   context;                    // Context
    protected NavigationCallbacks callback;
    protected RecyclerFooterView  footerView;       // Footer View

    protected TwTopicCardView      topicCardView;      // Topic recommend header
    protected PossibleFriendView possibleFriendView; // Possible friends header

    /**
     * item 开始的位置
     */
    protected int startIndex = 0;
    /**
     * 不含有item 在内的其他view 个数
     */
    protected int otherItemCount = 0;
    /**
     * true: 强制加载更多
     */
    protected Boolean showFooter = true;
    /**
     * Which leading rows the lists give, so each position can be placed after the rows before it.
     * setData sets them from the lists; getItemViewType sets the same values again.
     */
    private boolean personAfterSingle;
    private boolean headerShown    = false;
    private boolean topicShown     = false;
    /**
     * True when the topic row follows a banner row, which moves the persons row to +2 and more
     * recommend to +2 or +3.
     */
    private boolean topicAfterHeader  = false;
    private boolean personAfterBoth   = false;
    private boolean personShown    = false;

    public BaseFeedRecyclerAdapter(Context context)
    {
        this.context = context;
        // callback stays null unless the context passed in implements NavigationCallbacks.
        if (context instanceof NavigationCallbacks)
        {
            callback = (NavigationCallbacks) context;
        }
    }

    /**
     * The cast needs a StaggeredGridLayoutManager on the RecyclerView; any other layout manager
     * makes it throw ClassCastException. A full-span row crosses every column.
     */
    private void applyFullSpan(ViewHolder holder)
    {
        StaggeredGridLayoutManager.LayoutParams headerParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        headerParams.setFullSpan(true);
    }

    /**
     * Called with the adapter position, not an item index, for every position that no leading row
     * or the footer claims; to reach itemList, a subclass must subtract the leading rows itself.
     */
    protected abstract int getDefaultViewType(int position);

    /**
     * Called by createHolder only for TYPE_ITEM. The view is wrapped in ViewHolder(View), so its
     * layout needs the ids that constructor looks up.
     */
    protected abstract View createItemView(ViewGroup parent, int viewType);

    /**
     * Also receives the adapter position; for example, with otherItemCount 3 and startIndex 0,
     * position 3 is itemList index 0.
     */
    protected abstract void bindItemViewHolder(ViewHolder holder, int position);

    /**
     * itemList must already be set by setItemList or setData; the whole list is refreshed.
     */
    public void appendItems(ArrayList<T> list)
    {
        // A null list makes addAll throw NullPointerException; an empty one only refreshes the
        // view.
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // For example, with banners, topics and persons all set, otherItemCount is 4 (three rows
        // plus "more recommend"). With 10 items and the footer on, the count is 4 + 10 + 1 = 15.
        int count = otherItemCount;
        // Before any list is set, this counts no items, so an empty adapter still shows the footer
        // at position 0.
        if (itemList != null)
        {
            count += itemList.size();
        }
        if (showFooter)
        {
            count ++;
        }
        LogUtils.logDebug(TAG, "count = " + count);
        return count;
    }

    /**
     * The order of the checks matters, because the flags of the leading rows before a position
     * decide it. All three lists set gives header, topic, friends, more at +0..+3. Banner and
     * persons only gives header, friends, more at +0..+2. Banner only gives header, more at +0..+1.
     */
    @Override
    public int getItemViewType(int position)
    {

        // Property: startIndex
        // headerShown, topicShown, personShown
        // personAfterSingle, personAfterBoth, topicAfterHeader

        if (position == startIndex && bannerList != null)
        {
            // The flags are only ever set true inside this method; setData is the one place that
            // sets them false again.
            headerShown = true;
            return TYPE_HEADER;
        }
        else if (headerShown == true && position == (startIndex + 1) && topicList != null)
        {
            topicShown = true;
            topicAfterHeader = true;
            return TYPE_TOPIC_CARD;
        }
        else if (headerShown == false && position == startIndex && topicList != null)
        {
            topicShown = true;
            return TYPE_TOPIC_CARD;
        }
        else if ( topicAfterHeader == true && position == (startIndex + 2) && personList != null)
        {
            personAfterBoth = true;
            personShown = true;
            return TYPE_POSSIBLE_FRIEND;
        }
        else if ((topicShown == true || headerShown == true) && topicAfterHeader == false
                && position == (startIndex + 1) && personList != null)
        {
            personAfterSingle = true;
            personShown = true;
            return TYPE_POSSIBLE_FRIEND;
        }
        else if (topicShown == false && headerShown == false && position == startIndex && personList != null)
        {
            personShown = true;
            return TYPE_POSSIBLE_FRIEND;
        }
        else if (personAfterBoth == true && position == (startIndex + 3))
        {
            return TYPE_MORE_RECOMMEND;
        }
        else if (( personAfterSingle == true || topicAfterHeader == true) && position == (startIndex + 2))
        {
            return TYPE_MORE_RECOMMEND;
        }
        else if (topicAfterHeader == false && personAfterSingle == false && personAfterBoth == false
                && (headerShown == true || topicShown == true || personShown == true) && position == (startIndex + 1) )
        {
            return TYPE_MORE_RECOMMEND;
        }
        else if (showFooter && position == (getItemCount() - 1) )
        {
            return TYPE_FOOTER;
        }
        // Positions not claimed above go to the subclass.
        return getDefaultViewType(position);
    }


    /**
     * One holder class for every row; the constructor used decides which fields are set, and the
     * others stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set only by ViewHolder(View, int) for a type outside 4 to 7, which in createHolder is
         * only the banner header.
         */
        TwImageCycleView       adView;
        UniversalImageView videoImage;
        UniversalImageView authorAvatar;
        TextView authorName;
        TextView likeCount;

        /**
         * For normal item rows. The layout must contain video_author_image, or setAsCircle throws
         * NullPointerException.
         */
        ViewHolder(View itemView)
        {
            super(itemView);
            authorAvatar = (UniversalImageView) itemView.findViewById(R.id.video_author_image);
            authorAvatar.setAsCircle(true);
            videoImage = (UniversalImageView) itemView.findViewById(R.id.video_image);
            authorName = (TextView) itemView.findViewById(R.id.video_author_name);
            likeCount = (TextView) itemView.findViewById(R.id.video_like_num);
        }

        /**
         * For full-width rows. Only types outside 4 to 7 look up ad_view, which the banner binding
         * uses.
         */
        ViewHolder(View view, int viewType)
        {
            super(view);

            // Types 4 to 7 have no banner view
            if (viewType != 4 && viewType != 5 && viewType != 6
                    && viewType != 7)
            {

                adView = (TwImageCycleView) view.findViewById(R.id.ad_view);

            }
        }

        /**
         * Footer holder; it looks up no children.
         */
        ViewHolder(View view, boolean footer)
        {
            super(view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because every holder comes from createHolder.
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * The view type is worked out again from the position. Topic and friend rows are bound through
     * the views last stored by createHolder, not through holder.
     */
    public void bindHolder(ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_HEADER)
        {
            // A new listener is made on every bind of the header row.
            holder.adView.setBanners(bannerList, new TwImageCycleView.OnBannerClickListener()
            {

                @Override
                public void onBannerClick(TwCardHeaderPOJO data, int position, View clickableView)
                {
                    // Every banner click is logged before it is dispatched.
                    MobclickAgent.onEvent(context, "do_onclck_allbanner_100");
                    // "url" banners open in H5Activity. Any other type goes to an implicit intent
                    // built from the target URL.
                    if(data.getType().equals("url"))
                    {
                        // H5Activity receives the link in the extra named url.
                        Intent intent = new Intent(context, H5Activity.class);
                        intent.putExtra("url", data.getTargetUrl());
                        context.startActivity(intent);
                    }
                    else
                    {
                        // The intent has no action, only data. If nothing can handle it,
                        // startActivity throws and a toast is shown in its place.
                        Intent intent = new Intent(null, Uri.parse(data.getTargetUrl()));
                        try{
                            context.startActivity(intent);
                        }catch(Exception e){
                            Toast.makeText(context, R.string.tw_feedback_qq_not_install, Toast.LENGTH_SHORT).show();
                        }
                        // Only banners whose type is not url log their index.
                        HashMap<String, String> map = new HashMap<>();
                        // This position is the banner index from TwImageCycleView, which shadows
                        // the adapter position.
                        map.put("position", position + "");
                        MobclickAgent.onEvent(context, "do_onclck_bannerposition_100", map);
                    }

                }
            });
        }
        else if (viewType == TYPE_TOPIC_CARD)
        {
            topicCardView.bindTopics(topicList);
        }
        else if (viewType == TYPE_POSSIBLE_FRIEND)
        {
            possibleFriendView.setFriendViewData(personList);
        }
        else if (viewType == TYPE_FOOTER)
        {
            // Each time the footer is bound again, it is switched back to loading.
            footerView.showLoading();
        }
        else
        {
            // Every other type, including whatever getDefaultViewType returns, is bound by the
            // subclass with the adapter position.
            bindItemViewHolder(holder, position);
        }
    }

    /**
     * Full-width rows get full span. The footer view is inflated once and reused. The topic and
     * friend view fields are overwritten each time one is created.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType)
    {
    	ViewHolder holder = null;
        View view = null;

        if (viewType == TYPE_HEADER)
        {
            // Inflating against parent without attaching gives the view the layout manager's
            // LayoutParams, which applyFullSpan casts.
            view = LayoutInflater.from(context).inflate(
                    R.layout.tw_recyclerview_header, parent, false);
            holder = new ViewHolder(view, viewType);
            applyFullSpan(holder);
        }
        else if (viewType == TYPE_FOOTER)
        {
            // Return the ProgressBar View
            if (footerView == null)
            {
                footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(
                        R.layout.tm_common_recycler_footer,
                        parent, false
                );
            }
            // Every footer holder wraps this one view, so showLoadingFooter and setFooterMessage
            // reach whichever footer is on screen.
            view = footerView;
            holder = new ViewHolder(view, true);
            applyFullSpan(holder);
        }
        else if (viewType == TYPE_ITEM)
        {
            // Item rows get no full span, so each fills one of the grid's columns.
            view = createItemView(parent, viewType);
            holder = new ViewHolder(view);
        }
        else if (viewType == TYPE_TOPIC_CARD)
        {
            topicCardView = (TwTopicCardView) LayoutInflater.from(context).inflate(
                    R.layout.tw_topic_card,
                    parent, false);
            view = topicCardView;
            holder = new ViewHolder(view, viewType);
            applyFullSpan(holder);
        }
        else if (viewType == TYPE_POSSIBLE_FRIEND)
        {
            possibleFriendView = (PossibleFriendView) LayoutInflater.from(context).inflate(
                    R.layout.tw_possible_friend,
                    parent, false);
            view = possibleFriendView;
            holder = new ViewHolder(view, viewType);
            applyFullSpan(holder);
        }
        else if (viewType == TYPE_MORE_RECOMMEND)
        {
            view = LayoutInflater.from(context).inflate(
                    R.layout.tw_more_recommend,
                    parent, false);
            Log.i("info", "onCreateViewHolder: =======>>>     is called");
            // Passing type 7 keeps ViewHolder(View, int) from looking up ad_view.
            holder = new ViewHolder(view, TYPE_MORE_RECOMMEND);
            applyFullSpan(holder);
        }
        else
        {
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * The footer row must have been created at least once, or footerView is null.
     */
    public void showLoadingFooter()
    {
        footerView.showLoading();
    }

    public void setFooterMessage(String message)
    {
        // Needs footerView just as showLoadingFooter does; the next bind of the footer row calls
        // showLoading again.
        footerView.showMessage(message);
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setItemList(ArrayList<T> array)
    {
        // The leading rows and otherItemCount stay as setData left them.
        itemList = array;
        notifyDataSetChanged();
        // Set after the notify, but the refresh runs at the next layout pass, so the new count
        // already includes the footer.
        showFooter = true;
    }

    /**
     * One row is counted for each non-null list, even an empty one, plus one "more recommend" row
     * when any exist. The count starts again on each call. For example, banners and persons set
     * with topics null gives 3.
     */
    public void setData(ArrayList<TwCardHeaderPOJO> banners,
                        ArrayList<TwCardTopicPOJO> topics,
                        ArrayList<TwCardPersonPOJO> persons,
                        ArrayList<T> items)
    {
        // All four references are kept, not copied; later changes to these lists show only after a
        // notify.
        bannerList = banners;
        itemList = items;
        topicList = topics;
        personList = persons;
        headerShown = bannerList != null;
        topicShown = topicList != null;
        personShown = personList != null;
        // For example, banners and persons with topics null give topicAfterHeader false,
        // personAfterBoth false and personAfterSingle true, so persons sit at +1 and more
        // recommend at +2.
        topicAfterHeader = headerShown && topicShown;
        personAfterBoth = topicAfterHeader && personShown;
        personAfterSingle = !topicAfterHeader && (headerShown || topicShown) && personShown;

        otherItemCount = 0;
        if(bannerList != null)
        {
            otherItemCount++;
        }
        if(topicList != null)
        {
            otherItemCount++;
        }
        if(personList != null)
        {
            otherItemCount++;
        }
        // The more recommend row comes only with at least one leading row; with none,
        // otherItemCount stays 0.
        if(otherItemCount != 0)
        {
            otherItemCount++;
        }
        notifyDataSetChanged();
        showFooter = true;
    }

    /**
     * Does nothing while itemList is null.
     */
    public void addItemFirst(T t)
    {
        if (itemList != null)
        {
            // The new item takes item index 0, shown right after the leading rows.
            itemList.add(0, t);
            notifyDataSetChanged();
        }
    }

}
