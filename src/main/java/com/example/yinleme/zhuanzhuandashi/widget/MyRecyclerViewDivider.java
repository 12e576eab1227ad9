/*
 * Draws a solid dividerSize px line in dividerColor after each item of a RecyclerView except the
 * last. getItemOffsets reserves a gap below or to the right of each item, and onDraw paints a
 * rectangle into that same gap, so both rely on the same isLast test and the same orientation
 * branch. A line spans the parent's width or height inside its padding.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A solid divider line after every item but the last. orientation is the direction of the line:
 * LinearLayoutManager.HORIZONTAL draws horizontal lines (for a vertical list),
 * LinearLayoutManager.VERTICAL draws vertical lines (for a horizontal list).
 */
public class MyRecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Only LinearLayoutManager.HORIZONTAL is tested for; any other value takes the vertical-line
     * branch.
     */
    private final int orientation;
    /**
     * Thickness in px, used both as the reserved offset and as the drawn rectangle's size, so the
     * line exactly fills the gap.
     */
    private final int dividerSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyRecyclerViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * True when there is no adapter or the view sits at the adapter's last position; with 5 items,
     * positions 0 to 3 get a divider and 4 gets none.
     */
    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A zero offset for the last item keeps the list from ending in an empty gap.
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Starts below the child's bottom margin and follows its translationY, so the line
                // moves with an item while it animates.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerSize, paint);
            } else {
                // Same rule on the x axis: right edge plus right margin plus translationX.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + dividerSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
