// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only what this app calls.
package com.luck.picture.lib.entity;

/** A picked or photographed file. */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
