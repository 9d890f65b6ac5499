/*
 * Fills a vertical LinearLayout inside the ScrollView with one TextView per row, padding the item
 * list with empty rows so every item can reach the middle. It fixes the view height at three rows,
 * using the first row's measured height. onScrollChanged keeps selectedIndex and the row colours
 * in step with the scroll. After a touch ends, a Runnable polling every 50 ms waits until
 * getScrollY stops changing, then snaps and reports. A scroll position y maps to item index y /
 * itemHeight, because the empty top row puts item 0 in the middle at scroll 0.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the items scroll in a window of three rows, and the row in the middle is
 * the selection. When a scroll or fling comes to rest, the wheel snaps to the nearest row and
 * reports that row through OnWheelViewListener.onSelected.
 */
public class WheelView extends ScrollView {

    /**
     * Receives the item that ends up in the middle row. The default does nothing; subclasses
     * override onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /** Empty rows above the first and below the last item, so both can reach the middle. */
    private static final int OFFSET = 1;
    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");

    private LinearLayout itemsLayout;
    /** The items with OFFSET empty rows at each end. */
    private final List<String> rows = new ArrayList<String>();
    /**
     * Measured from the first row made and then kept; every row has the same text size and
     * padding, so one height serves them all. It stays 0 until setItems has run.
     */
    private int itemHeight = 0;
    /** Index into the caller's list (rows index minus OFFSET). */
    private int selectedIndex = 0;
    private OnWheelViewListener onWheelViewListener;

    /** Scroll position seen by the last check; equal on two checks means the scroll is at rest. */
    private int lastScrollY;
    private final Runnable restCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY;
                // Each change moves the baseline and polls again 50 ms later, so a fling that is
                // still running keeps the loop going.
                postDelayed(this, 50);
            } else {
                snapToRow(scrollY);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    /**
     * Replaces the rows and puts the first item in the middle. No selection is reported until the
     * wheel is scrolled.
     */
    public void setItems(List<String> items) {
        rows.clear();
        // For items a and b this gives the rows "", a, b, "".
        for (int i = 0; i < OFFSET; i++) {
            rows.add("");
        }
        rows.addAll(items);
        for (int i = 0; i < OFFSET; i++) {
            rows.add("");
        }
        itemsLayout.removeAllViews();
        for (String row : rows) {
            itemsLayout.addView(createRowView(row));
        }
        selectedIndex = 0;
        // Scroll 0 puts rows[1], the first item, in the middle row.
        scrollTo(0, 0);
        refreshRowColors();
        // Asks for a new measure, since itemHeight may have just been set.
        requestLayout();
    }

    private TextView createRowView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        if (itemHeight == 0) {
            // Measuring with UNSPECIFIED in both directions gives the natural height of one line
            // of 18 sp text with 12 dp padding, whatever the parent allows.
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    /**
     * The wheel is always exactly three rows high, whatever height the layout asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // With OFFSET 1 and rows 60 px high, the wheel is 180 px high.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Rounding picks the nearest row. With rows 90 px high, a scroll of 100 gives 1.11,
            // which is item 1.
            int middle = Math.round(t / (float) itemHeight);
            // The range check ignores overscroll: only the indexes of real items, 0 to the item
            // count minus 1, are taken.
            if (middle != selectedIndex && middle >= 0 && middle < rows.size() - OFFSET * 2) {
                selectedIndex = middle;
                refreshRowColors();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A fling keeps scrolling after the finger lifts; the rest check waits for it to stop.
            lastScrollY = getScrollY();
            // Any earlier check is removed, so one touch leaves exactly one poll running.
            removeCallbacks(restCheck);
            postDelayed(restCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls so the nearest row sits exactly in the middle and reports it. For rows 90 px high,
     * a rest at 130 snaps to 180 (row 2) and a rest at 120 to 90 (row 1).
     */
    private void snapToRow(int scrollY) {
        // With no rows measured yet, or an empty item list, there is nothing to snap to or report.
        if (itemHeight == 0 || rows.size() <= OFFSET * 2) {
            return;
        }
        int index = Math.round(scrollY / (float) itemHeight);
        // Clamps to the last item. With 4 items and a rest past the end, the index stays at 3.
        index = Math.max(0, Math.min(index, rows.size() - OFFSET * 2 - 1));
        int target = index * itemHeight;
        if (target != scrollY) {
            // When the smooth scroll moves the view, onScrollChanged sees the same index and
            // changes nothing, and no rest check is posted again.
            smoothScrollTo(0, target);
        }
        selectedIndex = index;
        refreshRowColors();
        if (onWheelViewListener != null) {
            // The empty top row shifts every item by OFFSET, so item i is rows[i + OFFSET].
            onWheelViewListener.onSelected(selectedIndex, rows.get(selectedIndex + OFFSET));
        }
    }

    private void refreshRowColors() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedIndex + OFFSET ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }
}
