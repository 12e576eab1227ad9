/*
 * RxJava mapping function that replaces any error with a default-constructed FileCountBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import io.reactivex.functions.Function

internal object FileCountErrorMapper : Function<Throwable, FileCountBean> {
    override fun apply(throwable: Throwable): FileCountBean {
        // Each call returns a new instance, and the throwable is never read.
        return FileCountBean()
    }

}
