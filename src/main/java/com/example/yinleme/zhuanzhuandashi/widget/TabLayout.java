/*
 * Builds a horizontal row of TextView tabs with equal weight and draws a fixed-width indicator bar
 * along the bottom edge, centred under the selected tab. Tabs come from newTab, get text through
 * setText and join the row through addTab. A click on a tab's view goes to selectTab, which
 * recolours every tab through updateTabViews and then notifies the listeners in the order they
 * were added.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs with an indicator line under the selected one. The first tab
 * added is selected (without a callback); tapping the selected tab again reports a reselect.
 */
public class TabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#FF305C");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * Kept in the order added, alongside the child views, so updateTabViews can recolour each one.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int indicatorWidth;
    /**
     * Null only until the first addTab; no code path clears it afterwards.
     */
    private Tab selectedTab;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The indicator is 2 dp tall and 20 dp wide; at density 3 that is 6 px by 60 px.
        indicatorHeight = Math.round(2 * density);
        indicatorWidth = Math.round(20 * density);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        // Width 0 with weight 1 shares the row equally: three tabs in a 900 px row get 300 px
        // each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(tab.view, params);
        // The first tab added becomes selected without any listener call; later tabs leave the
        // selection alone.
        if (selectedTab == null) {
            selectedTab = tab;
        }
        updateTabViews();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are walked over a copy, so a listener may add another listener during its callback
     * without breaking the loop.
     */
    private void selectTab(Tab tab) {
        Tab old = selectedTab;
        // Tapping the current tab only reports onTabReselected; colours and indicator stay as they
        // are.
        if (old == tab) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        updateTabViews();
        // For each listener, onTabUnselected for the old tab comes right before onTabSelected for
        // the new one; the unselect call is left out when nothing was selected.
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (old != null) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(tab);
        }
    }

    private void updateTabViews() {
        for (Tab tab : tabs) {
            tab.view.setTextColor(tab == selectedTab ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Waits until the selected tab has been laid out. Its left and right are in this layout's
        // coordinates, so the centre maps straight onto the canvas.
        if (selectedTab != null && selectedTab.view.getWidth() > 0) {
            TextView view = selectedTab.view;
            float centerX = (view.getLeft() + view.getRight()) / 2f;
            // Example: a tab spanning x 300 to 600 with a 60 px indicator gets a bar from 420 to
            // 480, from getHeight() minus indicatorHeight down to the bottom.
            canvas.drawRect(centerX - indicatorWidth / 2f, getHeight() - indicatorHeight,
                    centerX + indicatorWidth / 2f, getHeight(), indicatorPaint);
        }
    }

    public class Tab {
        /**
         * Created per tab with this layout's context; its click listener is what drives selection.
         */
        private final TextView view;
        /**
         * Kept so getText returns exactly what was passed to setText, or null if setText was never
         * called.
         */
        private CharSequence text;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(Tab.this);
                }
            });
        }

        /**
         * Returns the tab, so setText can be chained into addTab.
         */
        public Tab setText(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
