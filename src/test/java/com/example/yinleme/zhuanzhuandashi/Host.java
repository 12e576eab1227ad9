package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Does the Android host's part under Robolectric, as a device and its installer would. */
public final class Host {
    private Host() {
    }

    /** Native libraries where the installer puts them, and FileDownloader's service bindable. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SharedMainProcessService.class), service.onBind(null));
        return app;
    }

    /** Lets the main looper run what is due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
