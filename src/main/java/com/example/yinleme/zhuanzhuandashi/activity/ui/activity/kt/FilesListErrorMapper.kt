/*
 * RxJava mapping function that replaces any error with a default-constructed FilesListBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import io.reactivex.functions.Function

internal object FilesListErrorMapper : Function<Throwable, FilesListBean> {
    override fun apply(throwable: Throwable): FilesListBean {
        // Each call returns a new instance, and the throwable is never read.
        return FilesListBean()
    }

}
