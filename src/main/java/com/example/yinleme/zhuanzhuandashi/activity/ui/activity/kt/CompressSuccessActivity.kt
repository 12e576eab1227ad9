/*
 * Shows one compressed GIF, given by the file path in the "path" extra. Glide draws the file, and
 * the labels show its size and folder. Only the OK button sets a result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import java.io.File

/**
 * Result of GIF compression (extra `path`): the compressed GIF, its size and where it was saved.
 * OK returns RESULT_OK to GifCompressionActivity (request 10011).
 */
class CompressSuccessActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compress_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_compress_success_back).setOnClickListener {
            finish()
        }
        // A missing extra becomes an empty path. File.length() is then 0, so the size label shows
        // zero.
        val path = intent.getStringExtra("path") ?: ""
        val file = File(path)
        Glide.with(this).load(file).into(findViewById<ImageView>(R.id.activity_compress_success_image))
        findViewById<TextView>(R.id.activity_compress_success_size).text = "压缩后大小：" + MyUtils.FormetFileSize(file.length())
        findViewById<TextView>(R.id.activity_compress_success_path).text = "已保存至" + path
        findViewById<TextView>(R.id.activity_compress_success_ok).setOnClickListener {
            // OK returns RESULT_OK with an empty Intent. Back finishes without setResult, so the
            // caller sees RESULT_CANCELED.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }
}
