package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

/**
 * Click handler that opens the share dialog for one row's bean.
 */
class ShowShareDialogListener(
    private val owner: PiLiangAdapterListener,
    private val bean: FileInForBean?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if the bean was null when the listener was built.
        owner.activity.showShareDialog(bean!!)
    }
}
