/*
 * Single shared click listener object; every click passes without effect.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

object TiezhiClickListener: View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
