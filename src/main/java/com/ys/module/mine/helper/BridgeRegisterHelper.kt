/*
 * Sets up a page's WVJBWebView, loads and reloads it, and passes activity results to the page.
 * Only the web view from the latest register call is kept, so onActivityResult reaches that one
 * alone, and before any register it sends nothing.
 */
package com.ys.module.mine.helper

import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

/** Joins a page's web view to the app's bridge. */
object BridgeRegisterHelper {
    private var webView: WVJBWebView? = null

    fun register(fragment: Fragment, webview: WVJBWebView, chromeClient: WebChromeClient) {
        webview.settings.javaScriptEnabled = true
        webview.webChromeClient = chromeClient
        webView = webview
    }

    fun setWebViewClient(webview: WVJBWebView, client: WebViewClient) {
        webview.webViewClient = client
    }

    fun loadUrl(webview: WVJBWebView, url: String, bundle: Bundle?) {
        webview.loadUrl(url)
    }

    fun reload(webview: WVJBWebView) {
        webview.reload()
    }

    /** Hands an activity result to the page's onActivityResult handler. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The page gets [requestCode, resultCode] as a JSON array; the intent is not passed on.
        webView?.callHandler<Any>("onActivityResult", listOf(requestCode, resultCode), null)
    }
}
