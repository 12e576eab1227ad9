/*
 * A FrameLayout that gives itself a white background with 8 dp rounded corners when the layout set
 * none. On API 21 and above it also clips its children to its outline and raises itself by 2 dp so
 * a shadow is drawn.
 */
package com.example.yinleme.zhuanzhuandashi.widget.cardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container card: white with rounded corners and a light shadow, unless the layout gives it a
 * background of its own.
 */
public class CardView extends FrameLayout {
    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Checked after super has applied the layout attributes, so a background set there is kept
        // as is.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(8 * density);
            setBackground(background);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline comes from the background, so with the default background the children
            // are clipped to the rounded corners.
            setClipToOutline(true);
            setElevation(2 * density);
        }
    }
}
