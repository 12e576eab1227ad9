package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.SaveFilesBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import java.io.File

/**
 * Preview of a saved file from the files tab (extra `data`, a SaveFilesBean as JSON): the image
 * or animated GIF with its name, size and save date.
 */
class GifYuLanActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_yu_lan)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_gif_yu_lan_back).setOnClickListener {
            finish()
        }
        val bean = Gson().fromJson(intent.getStringExtra("data"), SaveFilesBean::class.java)
        findViewById<TextView>(R.id.activity_gif_yu_lan_name).text = bean.name
        findViewById<TextView>(R.id.activity_gif_yu_lan_size).text = bean.size + "    " + bean.data
        val file = File(bean.path ?: "")
        if (file.exists()) {
            // Glide plays a GIF as an animation and shows any other image as it is.
            Glide.with(this).load(file).into(findViewById<ImageView>(R.id.activity_gif_yu_lan_image))
        } else {
            MyToastUtils.showToast("文件不存在!")
        }
    }
}
