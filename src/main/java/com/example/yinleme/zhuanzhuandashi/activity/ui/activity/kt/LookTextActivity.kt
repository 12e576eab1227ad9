/*
 * Picks one of three string resources from the title extra and shows it under that same title. The
 * lookup runs once in onCreate, and nothing is loaded from the network.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**
 * Shows the agreement named by the `title` extra ("用户协议", "隐私政策" or "注销协议"); the texts
 * ship as string resources.
 */
class LookTextActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_look_text_back).setOnClickListener {
            finish()
        }
        // A missing extra becomes an empty string, so the title view stays blank and the lookup
        // below falls to its else branch.
        val title = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.activity_look_text_title).text = title
        // Matching is exact string equality, so any other title, including one with extra spaces,
        // shows the user agreement.
        val text = when (title) {
            "隐私政策" -> R.string.text_privacy_policy
            "注销协议" -> R.string.text_logoff_agreement
            else -> R.string.text_user_agreement
        }
        findViewById<TextView>(R.id.activity_look_text_content).setText(text)
    }
}
