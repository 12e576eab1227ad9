/*
 * Shows a static screen that takes nothing from the intent and returns nothing. The back button
 * closes it, the name label comes from a string resource, and the version label is a fixed prefix
 * followed by BuildConfig.VERSION_NAME.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.BuildConfig
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**
 * About screen from the my tab: the app's logo, name and version.
 */
class AboutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // The top spacer view is set to the height MyUtils.getStatusBarHeight gives, so the
        // content starts below the status bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_about_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_about_name).text = resources.getString(R.string.title_name)
        findViewById<TextView>(R.id.activity_about_version).text = "版本号：" + BuildConfig.VERSION_NAME
    }
}
