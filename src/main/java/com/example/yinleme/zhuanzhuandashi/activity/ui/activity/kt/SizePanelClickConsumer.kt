/*
 * A singleton listener that takes clicks and does nothing with them.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

object SizePanelClickConsumer : View.OnClickListener { override fun onClick(v: View?) {} }
