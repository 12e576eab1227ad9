/*
 * Runs yasuoGif on the activity's savePath and newsaveName off the main thread, then posts what 5
 * so the handler can check the compressed file.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Message

class CompressGifRunnable(private val handler: EditGifActivityHandler) : Runnable {
    override fun run() {
        handler.activity.yasuoGif(
            handler.activity.savePath,
            handler.activity.newsaveName
        )
        val message = Message()
        message.what = 5
        handler.sendMessage(message)
    }
}
