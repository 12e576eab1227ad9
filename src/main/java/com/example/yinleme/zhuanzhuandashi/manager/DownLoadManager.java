package com.example.yinleme.zhuanzhuandashi.manager;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Control of the app's FileDownloader downloads.
 */
public class DownLoadManager {
    private static DownLoadManager instance;

    public static synchronized DownLoadManager getInstance() {
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * Stops the running download. The font download of the text tool is started straight on
     * FileDownloader without keeping its task, so every running FileDownloader task is paused.
     */
    public void clearDown() {
        FileDownloader.getImpl().pauseAll();
    }
}
