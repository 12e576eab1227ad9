/*
 * Builds a read-only screen in onCreate from two intent extras and keeps nothing in fields. The
 * title falls back to a fixed heading, and the JSON extra is parsed once into a bean whose path,
 * name and size feed the image, name and size views.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import java.io.File

/**
 * Reached only from MainActivity branches for titles no screen passes: opens and shows the file
 * it was given (extra `data`, a FileInForBean as JSON) under the `title` extra, nothing more.
 */
class ImageGeShiActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_ge_shi)
        // Sizes the spacer view to the status bar height so the content starts below the status
        // bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_image_ge_shi_back).setOnClickListener {
            finish()
        }
        // A missing title extra shows the fixed heading instead of an empty title.
        findViewById<TextView>(R.id.activity_image_ge_shi_title).text = intent.getStringExtra("title") ?: "图片格式转换"
        val bean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // Glide decodes the file in the background and binds it to the view when it is ready, so
        // onCreate does not wait for it.
        Glide.with(this).load(File(bean.path)).into(findViewById<ImageView>(R.id.activity_image_ge_shi_image))
        findViewById<TextView>(R.id.activity_image_ge_shi_name).text = bean.name
        findViewById<TextView>(R.id.activity_image_ge_shi_size).text = "大小：" + MyUtils.FormetFileSize(bean.size)
    }
}
