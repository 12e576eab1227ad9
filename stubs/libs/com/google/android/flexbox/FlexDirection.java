// Stand-in for Flexbox for the support RecyclerView (com.google.android.flexbox, not served): only what this app calls.
package com.google.android.flexbox;

/** Main axis directions. */
public final class FlexDirection {
    /** Items run left to right, rows wrap downwards. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
