/*
 * Confirmation screen with two exits. Back only closes it. OK posts a MainEvent tagged "chehui" on
 * the default EventBus and then closes, leaving the reaction to whoever subscribes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import org.greenrobot.eventbus.EventBus

/**
 * Withdraw consent to the privacy policy and user agreement. MainActivity handles the
 * "chehui" event: it signs the user out and closes the main screen.
 */
class CheHuiActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_che_hui)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_che_hui_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_che_hui_ok).setOnClickListener {
            // The event goes out before finish(). Only the tag carries the request; the other
            // fields are empty strings and 0.
            EventBus.getDefault().post(MainEvent("chehui", "", "", "", "", 0))
            finish()
        }
    }
}
