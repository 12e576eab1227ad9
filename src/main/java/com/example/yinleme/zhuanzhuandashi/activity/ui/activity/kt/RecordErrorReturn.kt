package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * Turns any error from the chain into an empty result, so a failed upload ends quietly.
 */
object RecordErrorReturn : Function<Throwable, BaseSocketBean> {
    override fun apply(t: Throwable): BaseSocketBean {

        return BaseSocketBean()
    }

}
