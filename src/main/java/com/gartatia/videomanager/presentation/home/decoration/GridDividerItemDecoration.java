/*
 * getItemOffsets reserves the space and onDraw paints into it. Both use isLastColumn to decide on
 * the column gap, so the two agree on where vertical lines go. With any layout manager other than
 * StaggeredGridLayoutManager, every cell counts as last column, which leaves only the lines below
 * the cells.
 */
package com.gartatia.videomanager.presentation.home.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Grid lines between the cells of a StaggeredGridLayoutManager list, drawn
 * with the given drawable: its intrinsic width between columns (none after the last column or
 * beside a full-span row) and its intrinsic height below every cell.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width is the vertical line thickness and its intrinsic height the horizontal
     * one; it is used without a null check.
     */
    private Drawable divider;

    public GridDividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is only added to the right and below, so the first row and first column have no
        // line on their outer edge.
        int right = isLastColumn(view, parent) ? 0 : divider.getIntrinsicWidth();
        outRect.set(0, 0, right, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Below the cell, across the cell and the column gap to its right.
            int left = child.getLeft() - params.leftMargin;
            // Adding the gap width lets the horizontal line cover the corner where it meets the
            // vertical line.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            if (!isLastColumn(child, parent)) {
                // Right of the cell, down to the end of the line below it.
                left = child.getRight() + params.rightMargin;
                right = left + divider.getIntrinsicWidth();
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * True for a cell in the last column and for a row that spans all columns.
     */
    private boolean isLastColumn(View view, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        Object params = view.getLayoutParams();
        if (layoutManager instanceof StaggeredGridLayoutManager
                && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            // E.g. with 3 spans, span index 2 is the last column; a full-span row gets no right
            // gap either.
            return lp.isFullSpan() || lp.getSpanIndex() == spanCount - 1;
        }
        return true;
    }
}
