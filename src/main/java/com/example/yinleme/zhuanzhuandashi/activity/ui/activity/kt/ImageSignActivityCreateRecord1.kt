package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Function

/**
 * Swallows any error from the chain and yields null, so a failure never reaches the subscriber's
 * error path.
 */
object ImageSignActivityCreateRecord1 : Function<Throwable, Void?> {
    override fun apply(t: Throwable): Void? {

        return null
    }

}
