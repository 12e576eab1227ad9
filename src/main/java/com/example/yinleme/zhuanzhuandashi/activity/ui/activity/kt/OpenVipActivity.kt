/*
 * Runs two steps that share this activity's fields. First, getPackageList resets the package state
 * and hands the response to PackageListConsumer. Second, pay reads packId and the App goods fields
 * and asks the server for an order. Every network call opens the progress dialog first and closes
 * it in both its success and error consumers, on the main thread. pay only sends a request once a
 * package has set packId; a reload clears packId again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Membership purchase: the packages from MyApi.getPackageList, shown and selected by
 * PackageListConsumer (which also fills the total price and expiry and the App.payMoney/goods*
 * fields), and pay, which orders through MyApi.buyPack and hands the pay parameters to WeChat.
 * WXPayEntryActivity reports the result; OpenVipEvent "login" reloads, "exit" closes.
 */
class OpenVipActivity : BaseActivity<BasePresent>() {
    /**
     * Replaced by a new empty list on every reload.
     */
    var packList: MutableList<PackageListBean.Data> = ArrayList()
    var packList2: MutableList<PackageListBean.Data> = ArrayList()
    /**
     * Id of the chosen package; an empty value means none is chosen, and pay rejects that.
     */
    var packId = ""
    var mAdapter: BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_open_vip_back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.activity_open_vip_rv).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.activity_open_vip_buy_pay).setOnClickListener {
            pay()
        }
        // Packages load as soon as the screen opens, even with an empty token, since the sign-in
        // check happens only in pay.
        getPackageList()
    }

    fun getPackageList() {
        // A reload starts from empty lists, since the consumer appends to them.
        packList = ArrayList()
        packList2 = ArrayList()
        // After a reload, pay refuses to order until a package from the new list has been picked.
        packId = ""
        showDialog()
        ApiManage.getApi().getPackageList(mApp.token, mApp.appChannel, AppUtils.getAppPackageName())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PackageListConsumer(this), Consumer {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /**
     * Called by PackageListConsumer when a package is tapped, before the App goods fields change:
     * names the chosen package.
     */
    fun modifiy(name: String) {
        findViewById<TextView>(R.id.activity_open_vip_select).text = "已选择：" + name
    }

    fun pay() {
        // Ordering needs a sign-in, so the login dialog opens instead; an OpenVipEvent "login"
        // later reloads the packages.
        if (mApp.token.isEmpty()) {
            showloginDialog()
            return
        }
        if (packId.isEmpty()) {
            MyToastUtils.showToast("请选择套餐!")
            return
        }
        showDialog()
        // The quantity and discount come from the App fields, not from this screen, so they must
        // already belong to the package in packId; the pay type is fixed to "wx".
        ApiManage.getApi().buyPack(packId, App.goodsNumber.toString(), "wx", mApp.appChannel,
            AppUtils.getAppPackageName(), App.discounts, mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                dismissDialog()
                // A success code that comes without data takes the else branch and shows the
                // server message.
                if (bean.code == 1 && bean.data != null) {
                    // Each field is copied unchanged from the order response, because the sign was
                    // computed over exactly these values.
                    val req = PayReq()
                    req.appId = bean.data.appid
                    req.partnerId = bean.data.partnerid
                    req.prepayId = bean.data.prepayid
                    req.packageValue = bean.data.packageValue
                    req.nonceStr = bean.data.noncestr
                    req.timeStamp = bean.data.timestamp
                    req.sign = bean.data.sign
                    // The result comes back through WXPayEntryActivity; false means WeChat could
                    // not be reached at all.
                    if (!mApp.msgApi.sendReq(req)) {
                        MyToastUtils.showToast("无法打开微信支付，请确认已安装微信!")
                    }
                } else {
                    MyToastUtils.showToast(bean.msg)
                }
            }, Consumer {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /**
     * Delivered on the main thread, so the handler can open dialogs and close the activity
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openVipEvent(event: OpenVipEvent) {
        if (event.type == "login") {
            getPackageList()
        } else if (event.type == "exit") {
            finish()
        }
    }
}
