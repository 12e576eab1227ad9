package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Does the Android host's part under Robolectric, as a device and its installer would. */
public final class Host {
    private Host() {
    }

    /**
     * Native libraries where the installer puts them, FileDownloader's service bindable, utilcode's
     * Application, the storage's free space.
     */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        // FileDownloader (process.non-separate) starts its service and takes it as connected in
        // onStartCommand, which Android runs on startService and Robolectric does not: run it here.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SharedMainProcessService.class), service.onBind(null));
        // utilcode's provider hands it the Application when a process starts; Robolectric creates no
        // provider, and utilcode would keep the Application of an earlier test.
        Utils.init(app);
        // StatFs tells the shared storage's real size and free space, as on a device (FileDownloader
        // checks it before a download); Robolectric's reads 0 for a path nobody registered.
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, (int) Math.min(Integer.MAX_VALUE, storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) Math.min(Integer.MAX_VALUE, storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        return app;
    }

    /** Lets the main looper run what is due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
