package com.example.yinleme.zhuanzhuandashi.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid: space px between columns and between rows, none on
 * the outer edges.
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private final int space;

    public RecycleGridDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        int row = position;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Each column gives up the same total width, so the cells stay equally wide.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = row > 0 ? space : 0;
    }
}
