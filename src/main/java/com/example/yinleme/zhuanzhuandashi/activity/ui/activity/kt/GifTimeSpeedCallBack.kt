/*
 * Passed by LoadGifRunnable to MyUtils.getGifBitmapList. onTime stores a frame time in both of the
 * activity's speed fields and on the speed seek bar, and may rescale that bar.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.SeekBar
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.inface.GifTimeCallBack

class GifTimeSpeedCallBack(private val loader: LoadGifRunnable) : GifTimeCallBack {

    override fun onTime(time: Int, size: Int) {
        var time = time
        // Clamped to 50..4000 before storing, so 20 becomes 50 and 5000 becomes 4000.
        if (time > 4000) time = 4000
        if (time < 50) time = 50
        loader.activity.sudu2 = time
        loader.activity.sudu = time
        val seekBar = loader.activity.findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar)
        seekBar.progress = time
        // Only when size exceeds 100 and time is under 1000 does the bar shrink to max 1000, with
        // labels in quarter seconds. Otherwise max and labels stay as they were.
        if (size > 100) {
            if (time < 1000) {
                seekBar.max = 1000
                loader.activity.findViewById<TextView>(R.id.activity_edit_gif_sudu_1s).text = "0.25S"
                loader.activity.findViewById<TextView>(R.id.activity_edit_gif_sudu_2s).text = "0.5S"
                loader.activity.findViewById<TextView>(R.id.activity_edit_gif_sudu_3s).text = "0.75S"
                loader.activity.findViewById<TextView>(R.id.activity_edit_gif_sudu_4s).text = "1S"
            }
        }
    }

}
