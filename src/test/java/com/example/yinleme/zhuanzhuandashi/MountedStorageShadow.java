package com.example.yinleme.zhuanzhuandashi;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's shared storage, mounted as on a device: one folder for the whole run, there before
 * {@link App} computes its folders. Named in robolectric.properties.
 */
@Implements(Environment.class)
public class MountedStorageShadow extends ShadowEnvironment {
    private static File storage;

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static synchronized File getExternalStorageDirectory() {
        if (storage == null) {
            try {
                storage = Files.createTempDirectory("sdcard").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return storage;
    }
}
