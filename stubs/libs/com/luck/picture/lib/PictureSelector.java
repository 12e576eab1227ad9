// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only what this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a photo or a pick for a result; {@link #obtainMultipleResult} turns the result into
 * files. The camera is the system camera app, the gallery the system image picker.
 */
public final class PictureSelector {

    /** Output file of the last photo request, null after a gallery request. */
    static String cameraPath;
    /** For reading picked content uris back as file paths. */
    static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    /** The photo just taken, or the picked image; empty if there is none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (cameraPath != null) {
            result.add(new LocalMedia(cameraPath));
            return result;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) return result;
        if ("file".equals(uri.getScheme())) {
            result.add(new LocalMedia(uri.getPath()));
            return result;
        }
        try (Cursor cursor = appContext.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                result.add(new LocalMedia(cursor.getString(0)));
            }
        }
        return result;
    }
}
