/*
 * Handles content clicks of a SubtitlesTextView with no action; the container and text view may be
 * null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView

class TextContentClickListener : SubtitlesTextView.OnContentClickListener {
    override fun onClick(container: SubtitlesTextView?, textView: TextView?) {
    }
}
