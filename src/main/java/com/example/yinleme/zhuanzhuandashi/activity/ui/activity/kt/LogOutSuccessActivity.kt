package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList

/**
 * Account deletion, step 2 (after LogOutActivity's conditions are confirmed): asks the server to
 * delete the account and, once it has, signs the user out on this device.
 */
class LogOutSuccessActivity : BaseActivity<BasePresent>() {
    var isSuccess = false

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_log_out_success_back).setOnClickListener {
            close()
        }
        findViewById<TextView>(R.id.activity_log_out_success_ok).setOnClickListener {
            close()
        }
        logOff()
    }

    fun logOff() {
        showDialog()
        ApiManage.getApi().logOff(mApp.token, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                dismissDialog()
                if (bean.code == 1) {
                    isSuccess = true
                    clearLogin()
                    findViewById<TextView>(R.id.activity_log_out_success_text).text = "账号已注销"
                    findViewById<TextView>(R.id.activity_log_out_success_hint).text = "已退出登录，感谢您的使用"
                } else {
                    findViewById<TextView>(R.id.activity_log_out_success_text).text = "注销失败"
                    findViewById<TextView>(R.id.activity_log_out_success_hint).text = bean.msg
                }
            }, Consumer {
                dismissDialog()
                findViewById<TextView>(R.id.activity_log_out_success_text).text = "注销失败"
                findViewById<TextView>(R.id.activity_log_out_success_hint).text = "服务异常!"
            })
    }

    /**
     * Resets the sign-in state in memory and in preferences to the logged-out defaults, as
     * MainActivity's "chehui" branch does, and tells the my tab to show its logged-out view.
     */
    fun clearLogin() {
        mApp.setToken("")
        mApp.setUserId("0")
        spUtils.put("token", "")
        spUtils.put("userid", "")
        spUtils.put("isVip", "")
        App.isVip = "0"
        App.vip_type = "0"
        App.vip_times = 0
        App.free_times = "0"
        App.name = ""
        App.head = ""
        App.vipTime = ""
        App.vipTimeText = "您尚不是会员"
        App.mobile = ""
        App.bitmaps = ArrayList()
        App.Viplimit = 100
        App.VipDayCiShu = 0
        App.VipShuiYin = 0
        App.VipHeBing = 0
        App.VipPiLiang = 0
        EventBus.getDefault().post(MyEvent("logout", ""))
    }

    override fun onBackPressed() {
        close()
    }

    /**
     * After a deletion the profile screen below is stale, so the user goes back to the main
     * screen; otherwise this screen just closes.
     */
    fun close() {
        if (isSuccess) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
        finish()
    }
}
