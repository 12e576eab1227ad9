package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

/**
 * Row action button whose effect depends on the bean status. The views are held in Ref holders so
 * the handler writes to the views bound at click time.
 */
class StatusActionListener(
    private val owner: PiLiangAdapterListener,
    private val bean: FileInForBean?,
    private val holder: BaseViewHolder?,
    private val layoutView1: Ref.ObjectRef<LinearLayout?>,
    private val layoutView2: Ref.ObjectRef<LinearLayout?>,
    private val jinduView: Ref.ObjectRef<ProgressBar?>,
    private val status2View: Ref.ObjectRef<TextView?>,
    private val caozuoView: Ref.ObjectRef<ImageView?>

) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Statuses other than -1, 0, 1, 3, 4 and 5 do nothing. A null bean throws here, so the
        // later null check never matters.
        when (bean!!.status) {
            -1 -> {
                //重新上传
                if (bean != null) {
                    // Status -1 is retried: the row is reset to 0 and its uploading views are
                    // shown again.
                    bean.status = 0
                }
                if (layoutView1.element != null) {
                    layoutView1.element!!.visibility = View.VISIBLE
                }
                if (layoutView2.element != null ) {
                    layoutView2.element!!.visibility = View.GONE
                }
                // These views are dereferenced without null checks, unlike the two layouts above,
                // so they must be bound.
                jinduView.element!!.visibility = View.VISIBLE
                jinduView.element!!.progress = 0
                status2View.element!!.text = ("正在上传中...")
                status2View.element!!.setTextColor(Color.parseColor("#3C76F8"))
                caozuoView.element!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        owner.activity,
                        R.drawable.piliang_del
                    )
                )
                //添加任务
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        owner.activity.getGoToFile()
                    }
                }, 1000)
            }
            0 -> {
                //移除该项
                owner.activity.fileList.removeAt(holder!!.layoutPosition)
                if (owner.activity.mAdapter != null) {
                    // A full refresh is needed because removal shifts every later index, including
                    // each bean's mindex use.
                    owner.activity.mAdapter!!.notifyDataSetChanged()
                }
                owner.activity.upDataBottomNumber()
            }
            1 -> {
                //清理当前任务并移除该项
                owner.activity.cleanData()
                owner.activity.fileList.removeAt(holder!!.layoutPosition)
                if (owner.activity.mAdapter != null) {
                    owner.activity.mAdapter!!.notifyDataSetChanged()
                }
                owner.activity.upDataBottomNumber()
                owner.activity.setStart(false)
                //添加任务
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        owner.activity.getGoToFile()
                    }
                }, 1000)
            }
            3 -> {
                // Same handling as status 1.
                owner.activity.cleanData()
                owner.activity.fileList.removeAt(holder!!.layoutPosition)
                if (owner.activity.mAdapter != null) {
                    owner.activity.mAdapter!!.notifyDataSetChanged()
                }
                owner.activity.upDataBottomNumber()
                owner.activity.setStart(false)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        owner.activity.getGoToFile()
                    }
                }, 1000)
            }
            4 -> {
                // Same handling as status 1.
                owner.activity.cleanData()
                owner.activity.fileList.removeAt(holder!!.layoutPosition)
                if (owner.activity.mAdapter != null) {
                    owner.activity.mAdapter!!.notifyDataSetChanged()
                }
                owner.activity.upDataBottomNumber()
                owner.activity.setStart(false)
                //添加任务
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        owner.activity.getGoToFile()
                    }
                }, 1000)
            }
            5 -> {
                //删除
                owner.activity.fileList.removeAt(holder!!.layoutPosition)
                if (owner.activity.mAdapter != null) {
                    owner.activity.mAdapter!!.notifyDataSetChanged()
                }
                owner.activity.upDataBottomNumber()
            }
        }
    }
}
