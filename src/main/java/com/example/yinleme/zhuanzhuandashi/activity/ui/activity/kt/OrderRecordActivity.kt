/*
 * Fills the header once from intent extras and the list from the server. One mutable orderList is
 * shared between the adapter and getOrderList. getOrderList clears and refills that same list,
 * then notifies the adapter, so the adapter keeps seeing the object it was given. The empty-state
 * view changes only after a successful load; a failed request leaves the rows as they were.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Order history from the my tab (signed in only): the user from the extras the tab passes (name,
 * isVip, vipTimeText, head, packName) and the orders from MyApi.getOrderList, newest first, unpaid
 * ones marked. A successful payment (OrderRecordEvent "pay") reloads the list.
 */
class OrderRecordActivity : BaseActivity<BasePresent>() {
    /**
     * This instance is handed to the adapter, so it is only changed in place and never reassigned.
     */
    var orderList: MutableList<OrderListBean.Data> = ArrayList()
    var mAdapter: BaseQuickAdapter<OrderListBean.Data, BaseViewHolder>? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_order_record_back).setOnClickListener {
            finish()
        }
        // Missing extras fall back to empty text, and isVip falls back to "0", so the header then
        // shows an ordinary user.
        val name = intent.getStringExtra("name") ?: ""
        val isVip = intent.getStringExtra("isVip") ?: "0"
        val vipTimeText = intent.getStringExtra("vipTimeText") ?: ""
        val head = intent.getStringExtra("head") ?: ""
        val packName = intent.getStringExtra("packName") ?: ""
        ImageLoadUtils.loadCircleCropImage(head, findViewById<ImageView>(R.id.activity_order_record_head), R.drawable.head_icon)
        findViewById<TextView>(R.id.activity_order_record_name).text = name
        if (isVip == "1") {
            // Package name and expiry text are joined with one space and parsed as HTML, so any
            // markup in them shows as styled text.
            findViewById<TextView>(R.id.activity_order_record_vip).text = Html.fromHtml(packName + " " + vipTimeText)
        } else {
            findViewById<TextView>(R.id.activity_order_record_vip).text = "普通用户"
        }

        // One formatter serves every row; binding happens on the main thread, so rows never use it
        // at the same time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        mAdapter = object : BaseQuickAdapter<OrderListBean.Data, BaseViewHolder>(R.layout.item_order_record, orderList) {
            override fun convert(helper: BaseViewHolder?, item: OrderListBean.Data?) {
                // Every bound row is expected to have an item; a null item throws here.
                val order = item!!
                helper?.setText(R.id.item_order_record_name, order.name)
                helper?.setText(R.id.item_order_record_money, "¥" + order.money)
                // createtime is in seconds and Date takes milliseconds, e.g. 60 becomes 60000, one
                // minute after the epoch.
                helper?.setText(R.id.item_order_record_time, sdf.format(Date(order.createtime * 1000)))
                helper?.setText(R.id.item_order_record_sn, "订单号：" + order.order_sn)
                val status = helper?.getView<TextView>(R.id.item_order_record_status)
                // Only the exact value "1" counts as paid; "0", null or any other value shows as
                // unpaid in red.
                if (order.status == "1") {
                    status?.text = "已支付"
                    status?.setTextColor(Color.parseColor("#4CAF50"))
                } else {
                    status?.text = "未支付"
                    status?.setTextColor(Color.parseColor("#FF305C"))
                }
            }
        }
        val rv = findViewById<RecyclerView>(R.id.activity_order_record_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        getOrderList()
    }

    fun getOrderList() {
        showDialog()
        // Sends "1" and "100" in a single call and requests no further pages, so the list holds
        // only what this one response returns.
        ApiManage.getApi().getOrderList("1", "100")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                dismissDialog()
                // Only code 1 replaces the rows; any other code shows the server message and keeps
                // the current list.
                if (bean.code == 1) {
                    orderList.clear()
                    if (bean.data != null) {
                        // Newest orders come first, e.g. times 100, 300, 200 give 300, 200, 100.
                        // The sort is stable, so equal times keep the server's order.
                        orderList.addAll(bean.data.sortedByDescending { it.createtime })
                    }
                    mAdapter?.notifyDataSetChanged()
                    // The empty hint shows only after a successful load that returns no orders.
                    findViewById<TextView>(R.id.activity_order_record_empty).visibility =
                        if (orderList.size > 0) View.GONE else View.VISIBLE
                } else {
                    MyToastUtils.showToast(bean.msg)
                }
            }, Consumer {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /**
     * Delivered on the main thread, so the reload can open the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderRecordEvent(event: OrderRecordEvent) {
        // Only "pay" triggers a reload; other event types are ignored.
        if (event.type == "pay") {
            getOrderList()
        }
    }
}
