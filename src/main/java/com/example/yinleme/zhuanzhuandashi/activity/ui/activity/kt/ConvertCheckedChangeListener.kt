package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import kotlin.jvm.internal.Ref

internal class ConvertCheckedChangeListener(private val `this$0`: `FileListActivity$handler$1$handleMessage$7`, chebox: Ref.ObjectRef<*>, textView: Ref.ObjectRef<*>, p1: FileInForBean?) :
            CompoundButton.OnCheckedChangeListener {
        private val chebox: Ref.ObjectRef<*>?
        private val textView: Ref.ObjectRef<*>?
        private val p1: FileInForBean?

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only user taps count; programmatic setChecked calls (like the resets below) would
            // otherwise re-enter this logic.
            if (!buttonView.isPressed) {
                return
            }
            if (isChecked) {
                var number = `this$0`.`this$0`.`this$0`.getDataNumber()
                if (App.VipPiLiang == 0) {
                    // without batch permission a second selection opens the batch hint instead
                    if (number > 0) {
                        var selectBean: Ref.ObjectRef<FileInForBean> = Ref.ObjectRef()
                        selectBean.element = FileInForBean()
                        // Keeps the last checked bean, so the dialog's action converts the already
                        // selected file.
                        for (bean in `this$0`.`$list`.element as List<FileInForBean>) {
                            if (bean.isCheck) {
                                selectBean.element = bean
                            }
                        }
                        var listenser = object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                `this$0`.`this$0`.`this$0`.getToIntent(selectBean.element)
                            }

                        }
                        (chebox!!.element as CheckBox).isChecked = false
                        `this$0`.`this$0`.`this$0`.showPiLiangHintDialog2("批量转换", listenser)
                        return
                    }
                } else if (number >= 5) {
                    (chebox!!.element as CheckBox).isChecked = false
                    MyToastUtils.showToast("最多可以选择5份文件!")
                    return
                }

                (textView!!.element as TextView).isSelected = true

                if (p1 != null) {
                    p1!!.isgundong = true
                }
            }
            // Runs for unchecking too, so deselection clears isCheck without the limit checks.
            if (p1 != null) {
                p1!!.isCheck = isChecked // 设置文件checked状态
            }
            // Recount after updating isCheck so the label reflects this change.
            `this$0`.`this$0`.`this$0`.modifyNumberText(`this$0`.`this$0`.`this$0`.getDataNumber())
            // 设置文本计数值
        }

        init {
            this.chebox = chebox
            this.textView = textView
            this.p1 = p1

        }
    }
