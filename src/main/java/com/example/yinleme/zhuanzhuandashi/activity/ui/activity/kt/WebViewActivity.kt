/*
 * Hosts one page in a WebView: onCreate loads the url extra and keeps navigation inside the view,
 * Back walks the page history before leaving, and onDestroy destroys the WebView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**
 * Shows the web page of a home banner (extra `url`); the header takes the page's title.
 */
class WebViewActivity : BaseActivity<BasePresent>() {
    /**
     * Set in onCreate and read by onBackPressed and onDestroy; it is null before onCreate runs.
     */
    var webView: WebView? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_web_view_back).setOnClickListener {
            finish()
        }
        val web = findViewById<WebView>(R.id.activity_web_view_web)
        webView = web
        web.settings.javaScriptEnabled = true
        // Lets pages that use localStorage or sessionStorage work.
        web.settings.domStorageEnabled = true
        // Links open inside this screen instead of an outside browser.
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null or empty title leaves the header text unchanged.
                if (!title.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.activity_web_view_title).text = title
                }
            }
        }
        // A missing url extra loads an empty string.
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        // Compared with true because webView is nullable; a null view falls through to the normal
        // back handling, which leaves the screen.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released while the
        // activity is still shutting down.
        webView?.destroy()
        super.onDestroy()
    }
}
