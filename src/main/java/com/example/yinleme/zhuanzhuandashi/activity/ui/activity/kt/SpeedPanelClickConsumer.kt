/*
 * A singleton click listener with an empty onClick, so clicks have no effect.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

object SpeedPanelClickConsumer: View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
