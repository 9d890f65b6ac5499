/*
 * Lays out a card's images in a GridLayout. Binding parses the card, stores it in pojo, updates
 * the header and rebuilds the cells: one inflated UniversalImageView per list item, tagged with
 * that item. onMeasure then reads each cell's tag together with the card's span count to assign
 * row, column and width before the normal measurement runs. Because onMeasure reads pojo, a card
 * has to be bound through updateGrid before it is measured.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardGridImagePOJO;
import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;

public class CardViewGridImage extends CardView {

    private CardHeaderView header;
    private GridLayout itemGrid;

    /**
     * Kept so that onMeasure can read the column count of the card most recently bound.
     */
    private CardGridImagePOJO pojo;

    public CardViewGridImage(Context context) {
        this(context, null);
    }

    public CardViewGridImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void setCell(final CardGridImagePOJO card) {
        // All old cells are removed first, so a reused view shows only the current card's items.
        itemGrid.removeAllViews();
        for (int i = 0; i < card.list.size(); i++) {
            final TargetAbleImagePOJO item = card.list.get(i);
            UniversalImageView imageView = (UniversalImageView) LayoutInflater.from(context).inflate(R.layout.tm_card_grid_image_item, null);
            imageView.setData(item.cover);
            // The tag carries the item so that onMeasure can read its span straight from the cell.
            imageView.setTag(item);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openTarget(item);
                    } else {
                        Log.d("tmp", "mSupperContext not exist");
                    }
                }
            });

            itemGrid.addView(imageView);
        }
    }

    @Override
    public boolean bind(CardEntity cardEntity) {
        CardGridImagePOJO pojo = gson.fromJson(cardEntity.data, CardGridImagePOJO.class);
        return updateGrid(pojo);
    }

    public boolean updateGrid(CardGridImagePOJO pojo) {
        // A null card returns false and leaves the previous pojo and cells in place.
        if (pojo == null)
            return false;
        this.pojo = pojo;

        header.updateHeader(pojo.header);
        setCell(pojo);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (CardHeaderView) findViewById(R.id.cardHeader);
        itemGrid = (GridLayout) findViewById(R.id.cardItemList);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = itemGrid.getChildCount();
        int rowIndex = 0;
        int columnIndex = 0;
        int columnCount = pojo.getSpanCount();
        itemGrid.setColumnCount(columnCount);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // The width available to cells is the measured width minus the grid's horizontal padding.
        int remainSize = specSize - itemGrid.getPaddingLeft() - itemGrid.getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            UniversalImageView cell = (UniversalImageView) itemGrid.getChildAt(i);
            int span = ((TargetAbleImagePOJO) cell.getTag()).getSpan(1);
            // A cell that would run past the last column moves to column 0 of the next row. With 3
            // columns and spans 2, 2, 1, the first cell goes to row 0 column 0. The second has 2+2
            // > 3, so it moves to row 1 column 0. The third fits at row 1 column 2, because 1+2 is
            // not greater than 3.
            if (span + columnIndex > columnCount) {
                rowIndex++;
                columnIndex = 0;
            }
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // The width of one column is cast to int before it is multiplied by the span. For
            // example, a width of 1000 over 3 columns gives 333.33, which truncates to 333, so a
            // span-2 cell is 666 wide.
            layoutParams.width = (int) ((float) remainSize / columnCount) * span;
            layoutParams.columnSpec = GridLayout.spec(columnIndex, span);
            layoutParams.rowSpec = GridLayout.spec(rowIndex, 1);
            cell.setLayoutParams(layoutParams);
            columnIndex += span;
        }
        // The parent measures only after every cell has its new layout params, so the grid
        // measures with the current placement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
