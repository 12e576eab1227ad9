/*
 * Calls saveGIF on a worker thread, then posts what 4 for the handler to finish or compress.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Message

class SaveGifRunnable(private val handler: EditGifActivityHandler) : Runnable {
    override fun run() {
        handler.activity.saveGIF()
        val message = Message()
        message.what = 4
        handler.sendMessage(message)
    }
}
