/*
 * Runs saveGIF off the main thread, then posts what 4 so the handler can check isHeChengSuccess.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Message

class SaveGifAfterCountRunnable(private val handler: EditGifActivityHandler) : Runnable {
    override fun run() {
        handler.activity.saveGIF()
        val message = Message()
        message.what = 4
        handler.sendMessage(message)
    }
}
