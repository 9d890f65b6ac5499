/*
 * Gives every grid cell the same fixed offset on all four sides through getItemOffsets.
 */
package com.gartatia.videomanager.presentation.home.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps in a grid: every cell gets the spacing on all four sides, so two neighbouring cells are
 * twice the spacing apart. The callers pad the list itself by the same spacing, which makes the
 * outer gaps at the sides equal to the gaps between cells.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applied the same way to every child, whatever its position or span. A spacing of 8
        // leaves 16 px between neighbouring cells.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
