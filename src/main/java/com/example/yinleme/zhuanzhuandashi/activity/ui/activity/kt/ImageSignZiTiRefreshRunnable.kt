/*
 * Posted runnable that refreshes the whole font list after the RecyclerView finishes its layout
 * pass.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class ImageSignZiTiRefreshRunnable(
        var adapter: ImageSignZiTiAdapter
        ) : Runnable{
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
