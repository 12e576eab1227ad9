// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only what this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * One photo or pick request. The option setters configure the library's own picker and crop
 * screens; the system camera and picker stand in for those here (and the app turns crop off and
 * reads only the picked file's path), so the options are accepted and change nothing.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean dimmed) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean showCamera) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean drag) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    /**
     * Camera: the system camera writes a JPEG to a new file in DCIM/Camera on the external
     * storage (shared through the app's FileProvider, authority "<package>.fileprovider", on
     * Android 7+). Gallery: the system image picker.
     */
    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM + "/Camera");
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PictureSelector.cameraPath = file.getAbsolutePath();
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            PictureSelector.cameraPath = null;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
