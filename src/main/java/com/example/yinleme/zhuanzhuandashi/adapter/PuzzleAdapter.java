/*
 * Lists template previews in a RecyclerView. refreshData copies the templates into the adapter's
 * own list and resets the highlight. Each row is a square PreviewView that draws one layout's
 * areas in one of two colours. A tap moves selectedPosition, redraws every row and hands the
 * tapped layout's type and theme id to the listener; the holder keeps no state, because the row
 * view carries its own layout and selected flag.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage template grid: one small preview per template, the chosen one highlighted. A tap
 * reports the template's type and theme.
 */
public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
    private final List<PuzzleLayout> layouts = new ArrayList<>();
    /**
     * Index into layouts of the highlighted row; on an empty list it stays 0 and no row matches
     * it.
     */
    private int selectedPosition = 0;
    /**
     * May stay null; taps then still move the highlight.
     */
    private OnItemClickListener onItemClickListener;

    public PuzzleAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** New templates; the first one is marked as chosen. */
    public void refreshData(List<PuzzleLayout> layouts) {
        this.layouts.clear();
        // The caller's list is copied, so changing it later does not change the rows until the
        // next refreshData.
        this.layouts.addAll(layouts);
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PreviewView view = new PreviewView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Six dp in pixels; for example, density 3.0 gives 18 px on every side.
        int pad = Math.round(6 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new PuzzleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PuzzleViewHolder holder, int position) {
        PreviewView view = (PreviewView) holder.itemView;
        // Rows are reused, so the layout and the selected flag are both set again on every bind.
        view.layout = layouts.get(position);
        view.selected = position == selectedPosition;
        view.invalidate();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens; it is NO_POSITION while the row is
                // being removed or is not yet laid out.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = position;
                // A full refresh, so the row that was highlighted before is also redrawn as
                // unselected.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    PuzzleLayout layout = layouts.get(position);
                    onItemClickListener.onItemClick(layout.getType(), layout.getThemeId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    static class PuzzleViewHolder extends RecyclerView.ViewHolder {
        PuzzleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int type, int themeId);
    }

    /** A square drawing of a template's areas. */
    static class PreviewView extends View {
        PuzzleLayout layout;
        boolean selected;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final float gap;

        PreviewView(Context context) {
            super(context);
            // Gap between areas in pixels; for example, 3 px at density 2.0.
            gap = 1.5f * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // The height is forced to equal the width, so each preview is square.
            setMeasuredDimension(width, width);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing to draw before the first bind.
            if (layout == null) {
                return;
            }
            bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            paint.setColor(selected ? Color.parseColor("#FF305C") : Color.parseColor("#CCCCCC"));
            for (int i = 0; i < layout.getAreaCount(); i++) {
                // Each area is fitted into the padded bounds with the gap, turned into a path and
                // filled with the shared paint.
                canvas.drawPath(PuzzleLayout.buildPath(layout.getArea(i, bounds, gap), 0), paint);
            }
        }
    }
}
