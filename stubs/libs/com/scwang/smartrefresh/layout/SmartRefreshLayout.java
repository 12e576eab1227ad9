// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): only what this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content view. Pulling the content down past the header's height (when it is scrolled
 * to its top) and letting go starts a refresh; pulling it up past the footer's height (when it is
 * scrolled to its end) starts a load-more. Each lasts until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends ViewGroup {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    /** Load-more when a fling reaches the end; not done here (the app turns it off). */
    private boolean enableAutoLoadMore = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshing;
    private boolean loading;
    /** Content offset: positive while pulled down, negative while pulled up. */
    private int offset;
    private int drag = DRAG_NONE;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Content moves this fraction of the finger's travel. */
    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** While refreshing, touches do not reach the content. */
    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    /** While loading more, touches do not reach the content. */
    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends the refresh at once and snaps the content back with a single relayout, unlike the
     * library, which animates the header back and also offers overloads taking a delay or a
     * success flag.
     */
    public void finishRefresh() {
        refreshing = false;
        if (header != null) header.setState(ClassicsHeader.STATE_PULL);
        moveTo(0);
    }

    /**
     * Like finishRefresh, this jumps straight back, where the library slides the footer away with
     * an animation.
     */
    public void finishLoadMore() {
        loading = false;
        if (footer != null) footer.setState(ClassicsFooter.STATE_PULL);
        moveTo(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    /**
     * With no header set, this stub lays out no header view and just uses 60 dp as the pull
     * threshold, whereas the library creates a default header of its own.
     */
    private int headerHeight() {
        return header != null ? header.getMeasuredHeight() : dp(60);
    }

    private int footerHeight() {
        return footer != null ? footer.getMeasuredHeight() : dp(60);
    }

    private void moveTo(int newOffset) {
        if (offset != newOffset) {
            offset = newOffset;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child == content()) {
                contentWidth = child.getMeasuredWidth();
                contentHeight = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        View content = content();
        int contentHeight = 0;
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            content.layout(left, top, left + content.getMeasuredWidth(), top + contentHeight);
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(),
                    left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            footer.layout(left, top + contentHeight, left + footer.getMeasuredWidth(),
                    top + contentHeight + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((refreshing && disableContentWhenRefresh) || (loading && disableContentWhenLoading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts a drag when the finger has moved past the slop towards an enabled, free edge. */
    private boolean startDrag(float y) {
        if (refreshing || loading) return false;
        float dy = y - downY;
        View content = content();
        if (dy > touchSlop && enableRefresh
                && (content == null || !content.canScrollVertically(-1))) {
            drag = DRAG_DOWN;
        } else if (dy < -touchSlop && enableLoadMore
                && (content == null || !content.canScrollVertically(1))) {
            drag = DRAG_UP;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return drag != DRAG_NONE || startDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE && !startDrag(ev.getY())) return true;
                // The content follows the finger linearly with no upper limit, unlike the library,
                // which damps the pull so it moves less the further it is dragged.
                int pulled = (int) ((ev.getY() - downY) * dragRate);
                if (drag == DRAG_DOWN) {
                    moveTo(Math.max(0, pulled));
                    if (header != null) header.setState(offset >= headerHeight()
                            ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
                } else {
                    moveTo(Math.min(0, pulled));
                    if (footer != null) footer.setState(-offset >= footerHeight()
                            ? ClassicsFooter.STATE_RELEASE : ClassicsFooter.STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (release && drag == DRAG_DOWN && offset >= headerHeight()) {
                    refreshing = true;
                    moveTo(headerHeight());
                    if (header != null) header.setState(ClassicsHeader.STATE_REFRESHING);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (release && drag == DRAG_UP && -offset >= footerHeight()) {
                    loading = true;
                    moveTo(-footerHeight());
                    if (footer != null) footer.setState(ClassicsFooter.STATE_LOADING);
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else {
                    moveTo(0);
                }
                drag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
