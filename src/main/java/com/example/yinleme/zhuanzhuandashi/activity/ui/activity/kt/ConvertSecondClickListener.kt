package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

/**
 * Click handler that opens the conversion screen for the file held in selectBean at click time.
 */
class ConvertSecondClickListener(private val `this$0`: `FileListActivity$handler$1$handleMessage$7$convert$2`, selectBean: Ref.ObjectRef<FileInForBean>) :
        View.OnClickListener {
    private val selectBean: Ref.ObjectRef<FileInForBean>
    override fun onClick(v: View?) {
        `this$0`.`this$0`.`this$0`.`this$0`.getToIntent(selectBean.element)
    }

    init {
        this.selectBean = selectBean
    }
}
