// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only what this app calls.
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
