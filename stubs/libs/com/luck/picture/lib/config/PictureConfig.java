// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only what this app calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Base request code for a pick or a photo. */
    public static final int CHOOSE_REQUEST = 188;
    /** One item may be picked. */
    public static final int SINGLE = 1;

    private PictureConfig() {
    }
}
