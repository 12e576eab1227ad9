// Stand-in for Flexbox for the support RecyclerView (com.google.android.flexbox, not served): only what this app calls.
package com.google.android.flexbox;

/** Placement of items along the main axis. */
public final class JustifyContent {
    /** Items packed at the start of each row. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
