/*
 * Shows the account cancellation screen, with a back button, two bold titles, a link to the
 * cancellation agreement and a confirm button. Confirming requires the checkbox to be ticked. When
 * it is, the success screen opens and this one closes; otherwise a toast is shown. The presenter
 * is a plain BasePresent.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class LogOutActivity : BaseActivity<BasePresent>(){
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out)
        // The spacer view is sized to the status bar height so the content starts below the status
        // bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        val activityLogoutBack = findViewById<ImageView>(R.id.activity_logout_back)
        activityLogoutBack.setOnClickListener {
            finish()
        }
        val tv1 = findViewById<TextView>(R.id.activity_logout_title2)
        // setFlags replaces all of the paint's flags with fake bold alone, so anti-aliasing has to
        // be switched back on in the next line.
        tv1.paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG)
        tv1.paint.isAntiAlias = true

        val tv2 = findViewById<TextView>(R.id.activity_logout_title1)
        tv2.paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG)
        tv2.paint.isAntiAlias = true

        val xieyi = findViewById<TextView>(R.id.activity_logout_xieyi)
        xieyi.setOnClickListener {
            val intent = Intent(this@LogOutActivity, LookTextActivity::class.java)
            intent.putExtra("title", "注销协议")
            startActivity(intent)
        }
        // The link text wraps the app name from resources in title marks.
        xieyi.text = "《" + resources.getString(R.string.title_name) + "账号注销协议》"

        findViewById<TextView>(R.id.activity_logout_ok)
                .setOnClickListener {
                    val ck1 = findViewById<CheckBox>(R.id.activity_logout_ck1)
                    if (ck1.isChecked){
                        val intent = Intent(this, LogOutSuccessActivity::class.java)
                        startActivity(intent)
                        // finish removes this screen, so pressing back on the success screen does
                        // not return here.
                        finish()
                    } else {
                        MyToastUtils.showToast("请先确认上述条件是否满足")
                    }
                }
    }

}
