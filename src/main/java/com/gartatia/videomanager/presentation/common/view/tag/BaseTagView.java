package com.gartatia.videomanager.presentation.common.view.tag;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

/**
 * Flow layout that places children left to right and starts a new row once the row width reaches
 * this view's width. onMeasure computes each child's box and onLayout applies it.
 */
public class BaseTagView extends ViewGroup {
	Hashtable childBounds = new Hashtable();
	int left;
	int right;
	int top;
	int bottom;
	int maxWidth;
	boolean oneLine = false;

	public BaseTagView(Context paramContext) {
		super(paramContext);
	}

	public BaseTagView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public BaseTagView(Context paramContext, int paramInt1, int paramInt2) {
		super(paramContext);
	}


	/**
	 * Left edge of the child at index childIndex, which sits indexInRow places into its row. It
	 * recurses back to the row's first child, which starts at the left padding. Each step adds the
	 * previous child's width plus a gap of 8, or 14 when maxWidth is at least 720. Example with a
	 * gap of 8 and two earlier tags 100 and 60 wide: padding + 100 + 8 + 60 + 8 = padding + 176.
	 */
	public int computeLeft(int indexInRow, int childIndex)
	{
		if (indexInRow > 0)
		{
			if(maxWidth>= 720) {
				return 14 + (this.computeLeft(indexInRow - 1, childIndex - 1) + this.getChildAt(childIndex - 1).getMeasuredWidth());
			}
			return 8 + (this.computeLeft(indexInRow - 1, childIndex - 1) + this.getChildAt(childIndex - 1).getMeasuredWidth());
		}
		else
		{
			return this.getPaddingLeft();
		}


	}

	@Override protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childCount = this.getChildCount();
		for (int j = 0; ; j++)
		{
			if (j >= childCount)
			{
				return;
			}
			View child = this.getChildAt(j);
			// Children with no stored box are not laid out.
			TagPosition position = (TagPosition)this.childBounds.get(child);
			if (position != null) {
				// childBounds is never cleared, so boxes from earlier passes remain. In one-line
				// mode the row test is repeated here so that only boxes in the first row and
				// within this view's width are applied.
				if(oneLine) {
					if(position.top <= child.getMeasuredHeight() && position.right <= getMeasuredWidth()) {
						child.layout(position.left, position.top, position.right, position.bottom);
					}
				}
				else {
					child.layout(position.left, position.top, position.right, position.bottom);
				}
			}
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Vertical offsets here depend on the screen width, while computeLeft picks its gap from
		// maxWidth.
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;//屏幕宽
		int rowWidth = 0;
		this.maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		this.right = 0;
		this.top = 5;
		this.bottom = 0;
		this.left = 0;

		if (width > 720) {
			this.top = 9;
		}

		int lineStart = 0;// 当前行第一个tag的下标
		int tempTop = 0;// 当前行的顶部

		for (int j = 0; j < count; j++)
		{
			View child = this.getChildAt(j);
			// A spec of 0 is UNSPECIFIED, so each tag takes its natural size whatever this view's
			// width is.
			child.measure(0, 0);
			int curTagWidth = child.getMeasuredWidth();// 标签宽
			int curTagHeight = child.getMeasuredHeight();// 标签高
			// rowWidth is the width already taken in the current row.
			int tempWidth = rowWidth + curTagWidth ;// 加上当前tag宽，rowWidth为当前行已占用的宽度

			BaseTagView.TagPosition position = new BaseTagView.TagPosition();
			this.left = this.computeLeft(j - lineStart, j);

			if (width >= 720) {
				tempWidth += 14;
			}

			this.right = this.left + child.getMeasuredWidth();
			// Row is full when this tag's right edge (after the padding and gaps computeLeft adds)
			// reaches the width. This tag starts the next row at the left padding, and lineStart
			// resets computeLeft's count. The new top is the previous top plus this tag's height
			// plus 5, or 9 on wide screens.
			if (this.right >= this.maxWidth - this.getPaddingRight()) {// 满行了
				tempTop += curTagHeight;
				this.left = this.getPaddingLeft();
				this.right = (this.left + child.getMeasuredWidth());
				this.top = tempTop + 5;
				lineStart = j;
				tempWidth = curTagWidth;

				if (width >= 720) {
					this.top = tempTop + 9;
				}
			}
			tempTop = this.top;

			position.left = this.left;
			position.top = (this.top + 3);

			if(width > 720) {
				position.top = (this.top + 9);
			}

			// In one-line mode, measuring stops at the first tag whose top exceeds its own height,
			// which is the second row.
			if(oneLine && position.top > curTagHeight) {
				break;
			}

			this.bottom = (this.top + child.getMeasuredHeight());
			position.right = this.right;
			position.bottom = this.bottom;
			this.childBounds.put(child, position);
			rowWidth = tempWidth;
		}
		// Height is the bottom of the last placed tag, or 0 when there are no children.
		this.setMeasuredDimension(this.maxWidth, this.bottom);
	}


	public void setOneLine(boolean oneLine) {
		this.oneLine = oneLine;
	}

	private class TagPosition
	{
		int left;
		int top;
		int right;
		int bottom;
	}
}
