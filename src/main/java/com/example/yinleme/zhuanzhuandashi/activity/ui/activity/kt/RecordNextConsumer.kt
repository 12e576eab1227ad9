/*
 * One shared Consumer that accepts each BaseSocketBean result and takes no action.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Consumer

object RecordNextConsumer : Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean) {
    }
}
