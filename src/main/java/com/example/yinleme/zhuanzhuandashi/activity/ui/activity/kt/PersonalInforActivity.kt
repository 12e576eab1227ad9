package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**
 * Profile screen from the my tab (signed in only). Shows the profile the tab passes as extras
 * (name, isVip, vipTime, vipTimeText, head, phone, packName); account deletion starts here.
 */
class PersonalInforActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_personal_infor_back).setOnClickListener {
            finish()
        }
        val name = intent.getStringExtra("name") ?: ""
        val isVip = intent.getStringExtra("isVip") ?: "0"
        val vipTimeText = intent.getStringExtra("vipTimeText") ?: ""
        val head = intent.getStringExtra("head") ?: ""
        val phone = intent.getStringExtra("phone") ?: ""
        val packName = intent.getStringExtra("packName") ?: ""

        ImageLoadUtils.loadCircleCropImage(head, findViewById<ImageView>(R.id.activity_personal_infor_head), R.drawable.head_icon)
        findViewById<TextView>(R.id.activity_personal_infor_name).text = name
        findViewById<TextView>(R.id.activity_personal_infor_phone).text = if (phone.isEmpty()) "未绑定" else phone
        // A member sees the package and its expiry (or remaining count) the way the my tab words
        // them; anyone else is an ordinary user.
        if (isVip == "1") {
            findViewById<TextView>(R.id.activity_personal_infor_vip).text = if (packName.isEmpty()) "会员" else packName
            findViewById<TextView>(R.id.activity_personal_infor_viptime).text = Html.fromHtml(vipTimeText)
        } else {
            findViewById<TextView>(R.id.activity_personal_infor_vip).text = "普通用户"
            findViewById<TextView>(R.id.activity_personal_infor_viptime).visibility = View.GONE
        }

        findViewById<TextView>(R.id.activity_personal_infor_logout).setOnClickListener {
            startActivity(Intent(this, LogOutActivity::class.java))
        }
    }
}
