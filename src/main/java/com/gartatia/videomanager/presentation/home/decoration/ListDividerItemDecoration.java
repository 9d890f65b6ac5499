/*
 * Reserves space under every row but the last of a RecyclerView and paints the drawable into that
 * space. getItemOffsets and onDraw apply the same test on the adapter position against
 * state.getItemCount(), so the painted divider always lands in the gap that was reserved for it.
 */
package com.gartatia.videomanager.presentation.home.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Line between the rows of a vertical list, drawn with the given drawable at its intrinsic height
 * across the list's width inside its padding; the last row gets none.
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor. Its intrinsic height sets both the reserved gap and the
     * height of the painted band.
     */
    private Drawable divider;

    public ListDividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child without an adapter position, such as one being removed, is treated like an inner
        // row and still gets the gap. With 5 items, positions 0 to 3 get the gap and position 4
        // gets none.
        if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The same rule as getItemOffsets, inverted: only a child with a real position at or
            // past the last item is skipped.
            if (position != RecyclerView.NO_POSITION && position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, which is where the bottom offset
            // from getItemOffsets begins, so it fills exactly that gap.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
