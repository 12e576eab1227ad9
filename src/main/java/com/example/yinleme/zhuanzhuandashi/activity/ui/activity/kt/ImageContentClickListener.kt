/*
 * Handles content clicks of a SubtitlesImageView with no action; the container and image view may
 * be null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView

class ImageContentClickListener : SubtitlesImageView.OnContentClickListener {
    override fun onClick(container: SubtitlesImageView?, textView: ImageView?) {
    }
}
