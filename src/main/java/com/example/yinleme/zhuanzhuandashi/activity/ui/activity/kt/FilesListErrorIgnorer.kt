/*
 * RxJava error consumer that accepts any Throwable and does nothing with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

internal object FilesListErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }

}
