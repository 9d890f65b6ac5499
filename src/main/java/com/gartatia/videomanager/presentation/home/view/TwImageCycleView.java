/*
 * Builds a full-size looping pager with a translucent title bar laid over its bottom, and drives
 * the auto-advance with one Runnable posted on this view. setBanners copies the list, sets a fresh
 * BannerAdapter and starts the cycle. Each page change maps the pager position back to a banner
 * index and updates the title. The cycle runs only while the view is attached, holds more than one
 * banner and has no finger on it, and the cycling flag keeps at most one post pending.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.presentation.card.pojo.TwCardHeaderPOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

import java.util.ArrayList;

/**
 * Banner row of a feed: the banners' covers in a looping TwCycleViewPager that moves on by itself
 * every few seconds, with the current banner's title along the bottom. A tap on a cover reports
 * that banner to the OnBannerClickListener.
 */
public class TwImageCycleView extends FrameLayout {

    /**
     * Receives the tapped banner, its index in the list given to setBanners and the tapped view.
     */
    public interface OnBannerClickListener {
        void onBannerClick(TwCardHeaderPOJO data, int position, View clickableView);
    }

    /**
     * Both the first advance after a start and every later one wait this long.
     */
    private static final long CYCLE_DELAY_MS = 4000;

    private TwCycleViewPager viewPager;
    private TextView titleView;
    private BannerAdapter adapter;

    private final ArrayList<TwCardHeaderPOJO> banners = new ArrayList<>();
    private OnBannerClickListener listener;
    /**
     * Guards startCycle, so attach, touch-up and setBanners cannot queue the task twice. stopCycle
     * clears it at the same time as it removes the post.
     */
    private boolean cycling = false;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With one banner the task stops reposting itself, and cycling stays true until
            // stopCycle runs.
            if (banners.size() > 1) {
                // Advances by pager position, not by banner index. onPageSelected turns the new
                // position into a banner index for the title.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                postDelayed(this, CYCLE_DELAY_MS);
            }
        }
    };

    public TwImageCycleView(Context context) {
        this(context, null);
    }

    public TwImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        viewPager = new TwCycleViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        // 0x66000000 is black at about 40% alpha, so the cover shows through behind the title.
        bottomBar.setBackgroundColor(0x66000000);
        int padding = dpToPx(8);
        // Gives 8 dp on the sides and 4 dp above and below.
        bottomBar.setPadding(padding, padding / 2, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 lets the title take the whole width of the bar, and setSingleLine
        // keeps a long title on one line.
        bottomBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions include the copy pages, so the position goes through
                // toBannerIndex before it indexes banners.
                showBanner(toBannerIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the given banners, starting at the first one; an empty or null list hides the view.
     * The list is copied, so later changes to it are not seen. Binding the same banners again
     * (a list row bound anew) only takes the new listener and keeps the current page.
     */
    public void setBanners(ArrayList<TwCardHeaderPOJO> list, OnBannerClickListener listener) {
        this.listener = listener;
        // The adapter check means the very first call always binds. An empty or null list never
        // takes this shortcut and always goes on to hide the view.
        if (adapter != null && list != null && !list.isEmpty() && banners.equals(list)) {
            return;
        }
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        // Stops any pending advance before the adapter is replaced. startCycle below starts it
        // again for the new pages.
        stopCycle();
        if (banners.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // TwCycleViewPager wraps a new adapter and starts on the first real page; a new one is set
        // each time, because the looping wrapper keeps the pages of the adapter it was given.
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        // Sets the first title directly instead of waiting for a page change.
        showBanner(0);
        // Does nothing while the view is detached. In that case onAttachedToWindow starts the
        // cycle later.
        startCycle();
    }

    /**
     * The looping pager has a copy of the last banner at 0 and of the first one after the last.
     */
    private int toBannerIndex(int pagerPosition) {
        int count = banners.size();
        if (count == 0) {
            return 0;
        }
        // With 3 banners, position 0 (the copy of the last) gives ((-1 % 3) + 3) % 3 = 2,
        // positions 1 to 3 give 0 to 2, and position 4 (the copy of the first) gives 0. Adding
        // count before the second % removes Java's negative remainder.
        return ((pagerPosition - 1) % count + count) % count;
    }

    private void showBanner(int index) {
        // Guards against a page change arriving after the list has shrunk. toBannerIndex never
        // produces a negative index.
        if (index >= banners.size()) {
            return;
        }
        String title = banners.get(index).getTitle();
        // A null title clears the text.
        titleView.setText(title == null ? "" : title);
    }

    private void startCycle() {
        // The isAttachedToWindow check stops posts from queuing on a detached view.
        if (!cycling && banners.size() > 1 && isAttachedToWindow()) {
            cycling = true;
            postDelayed(cycleTask, CYCLE_DELAY_MS);
        }
    }

    private void stopCycle() {
        cycling = false;
        removeCallbacks(cycleTask);
    }

    /**
     * The banner stands still while a finger is on it and moves on again after it is lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        // The event is always passed on, so the pager still swipes and the covers still receive
        // taps.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching, so no posted advance outlives the window.
        stopCycle();
        super.onDetachedFromWindow();
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * One cover per banner; the looping wrapper asks for real indexes only.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The banner and position are captured for each page, so a tap reports the banner that
            // this cover was made for.
            final TwCardHeaderPOJO banner = banners.get(position);
            UniversalImageView imageView = new UniversalImageView(container.getContext());
            imageView.setImageUrl(banner.getCover());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(banner, position, v);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself is all that is needed.
            container.removeView((View) object);
        }
    }
}
