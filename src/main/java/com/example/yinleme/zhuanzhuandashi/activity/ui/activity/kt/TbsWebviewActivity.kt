package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import java.io.File

/**
 * Preview of a shared file or address (MainActivity's "isFenXiang" start): extras `path` (a local
 * file or an http(s) address), `password` and `title`. The page or file is shown in a WebView;
 * a WebView has no use for a document password, so `password` is not read.
 */
class TbsWebviewActivity : BaseActivity<BasePresent>() {
    var webView: WebView? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_tbs_webview_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_tbs_webview_title).text = intent.getStringExtra("title") ?: "预览"
        val web = findViewById<WebView>(R.id.activity_tbs_webview_web)
        webView = web
        web.settings.allowFileAccess = true
        web.settings.javaScriptEnabled = true
        web.settings.builtInZoomControls = true
        web.settings.displayZoomControls = false
        web.webViewClient = WebViewClient()
        val path = intent.getStringExtra("path") ?: ""
        // An address with a scheme loads as it is; a plain path is a local file.
        if (path.contains("://")) {
            web.loadUrl(path)
        } else {
            web.loadUrl(Uri.fromFile(File(path)).toString())
        }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
