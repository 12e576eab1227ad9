/*
 * Fills activity.gifList from activity.path on a worker thread, reporting timing through
 * GifTimeSpeedCallBack. It then posts what 2 so the handler can build imageList.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Message

import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class LoadGifRunnable
/**
 * 构造函数
 */
(val activity: EditGifActivity) : Runnable {
    override fun run() {
        activity.gifList = MyUtils.getGifBitmapList(activity,
            activity.path,
            GifTimeSpeedCallBack(this)
        )
        val message = Message()
        message.what = 2
        activity.handler.sendMessage(message)
    }
}
