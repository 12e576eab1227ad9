package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/**
 * Deferred refresh posted to the list; it runs once the current layout pass has finished.
 */
class ImageSignActivityOnCreate4Convert12(
        var adapter: Ref.ObjectRef<*>
        ) : Runnable{
    override fun run() {
        (adapter.element as ImageSignActivityOnCreate4).notifyDataSetChanged()
    }
}
