/*
 * Shows the URL given in the "url" extra inside a WebView with JavaScript enabled. Callers should
 * build the intent with createIntent or start so the extra key matches. The up button in the
 * action bar acts like back.
 */
package com.ralvolia.core.customtabs

import logging.Logger

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

class CustomTabsWebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.getStringExtra(EXTRA_URL)
        // Without a URL there is nothing to show, so the activity closes at once.
        if (url == null) {
            Logger.warn("onCreate: must provide url as intent extra")
            finish()
            return
        }
        val webView = WebView(this)
        with(webView.settings) {
            javaScriptEnabled = true
        }
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        setContentView(webView)
        // The safe call skips this when the theme provides no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Going through the dispatcher runs any registered back callbacks before
                // finishing.
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, CustomTabsWebViewActivity::class.java).putExtra(EXTRA_URL, url)
        }

        fun start(context: Context, url: String) {
            context.startActivity(createIntent(context, url))
        }
    }
}
