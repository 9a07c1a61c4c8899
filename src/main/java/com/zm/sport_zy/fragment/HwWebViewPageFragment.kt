/*
 * Shows a routed web page in a bridge-enabled web view and swaps in a network-error panel when
 * loading fails. All setup runs once, on first visibility: observers are attached, initWebView
 * registers the bridge and the progress client, an error-handling client is set, and then the
 * injected targetUrl loads together with the fragment arguments. Tapping the error panel reloads
 * through refreshWebView, and ProgressWebChromeClient shows the page again once that reload
 * reaches 100%. Pause, resume, destroy, back presses and activity results are passed on to the web
 * view or the bridge helper.
 */
package com.zm.sport_zy.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mediamain.android.event.EventLvdBus
import com.mediamain.android.net.NetworkHelper
import com.mediamain.android.stat.ActionTracker
import com.ys.module.mine.helper.BridgeRegisterHelper
import com.zm.common.BaseFragment
import com.zm.common.util.LogUtils
import com.zm.sport_zy.R

import data.UserInfoEntity

import kotlinx.android.synthetic.main.fragment_task_hw_back.*

import livedata.WxBindStateLiveData

import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/sport_zy/backpage")
class HwWebViewPageFragment : BaseFragment() {

    // Hides the progress bar when loading completes and shows the web view again after an error was cleared
    inner class ProgressWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }
            // The error-panel check keeps the page hidden while an error is still on screen, so
            // only a reload that cleared the panel brings the page back.
            if (webview != null
                && webview.visibility == View.GONE
                && clNetError.visibility == View.GONE
                && newProgress == 100
            ) {
                webview.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

  @Autowired
  @JvmField
  var targetUrl: String=""



  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_task_hw_back, container, false)
  }



  override fun onDestroyView() {
    super.onDestroyView()

    // The web view is unusable after this, so no later callback of this view may touch it.
    webview.destroy()


  }

  override fun onFragmentFirstVisible() {
    super.onFragmentFirstVisible()


    // Any event on this bus reloads the page; the Boolean it carries is ignored.
    EventLvdBus.instance.observe(this, Observer<Boolean> {
      refreshWebView()
    })
    WxBindStateLiveData.observe(this, Observer<UserInfoEntity> {

      // Bind errors raise a snackbar only while this fragment is resumed, so a hidden or paused
      // page stays silent.
      if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        if (it.errorCode != 0) {
          snackbar(rootView, it.errorMessage)
        }
      }
    })
    var bundle = arguments

    // Registration runs before the client is set and the URL loads, so the bridge and the progress
    // client are in place for the first page.
    initWebView()
    BridgeRegisterHelper.setWebViewClient(
      webview, object : WebViewClient() {
        // WebView calls this request-based overload for failed sub-resources as well as the main
        // page, so any failed resource hides the page.
        override fun onReceivedError(
          view: WebView?,
          request: WebResourceRequest?,
          error: WebResourceError?
        ) {
          showErrorView()
        }

        // Older API overload, reporting the same error kind; both paths end in showErrorView.
        override fun onReceivedError(
          view: WebView?,
          errorCode: Int,
          description: String?,
          failingUrl: String?
        ) {
          showErrorView()
        }

      }
    )

    LogUtils.tag("h5-urlTrack").i(targetUrl)
    BridgeRegisterHelper.loadUrl(webview, targetUrl, bundle)
    // Callers can pass "no_bar" = true in the arguments to hide the app bar.
    if (bundle != null && bundle.getBoolean("no_bar", false)) {
      app_bar.visibility = View.GONE
    }
    initClicks()

  }



  private fun showErrorView() {
    ActionTracker.instance.track("user_action", listOf("null", "off_network_page_show", "null", "null"))
    clNetError.visibility = View.VISIBLE
    webview.visibility = View.GONE
  }


  private fun initClicks() {

    clNetError.setOnClickListener {
      ActionTracker.instance.track("user_action", listOf("null", "off_network_page_click", "null", "null"))
      // Without a network the panel stays up and only a toast appears.
      if (NetworkHelper.isNetworkAvailable()) {
        refreshWebView()
      } else {
        toast(R.string.tip_net_error)
      }

    }

    ivBack.setOnClickListener {
      LogUtils.tag("ivBack").d("ivBack onclick")
      router.back()
    }

  }



  /**
   * Returning true consumes the back press, and leaving then depends on the page's answer to
   * clickBack, so any reply other than "0" keeps the user here. Any other URL, including a null
   * one, returns false to leave back handling to the caller.
   */
  override fun onBackPressed(): Boolean {

    if (webview.url?.startsWith("https://h5.sportapp.example") == true) {
      // The page answers "0" when it allows leaving
      webview.callHandler(
        "clickBack", null, WVJBWebView.WVJBResponseCallback<Any> { data ->
          if (data == "0") {
            router.back()
          }
        }
      )
      return true
    }
    return false
  }


  private fun initWebView() {
    // With no attached context the bridge is not registered and settings are untouched.
    if (context == null) return
    BridgeRegisterHelper.register(
      this, webview, ProgressWebChromeClient()
    )
    webview.settings.apply {
      allowFileAccess = true
      setAppCacheEnabled(true)
      cacheMode = WebSettings.LOAD_DEFAULT
    }
  }

  override fun onResume() {
    super.onResume()
    webview.onResume()
  }

  override fun onPause() {
    super.onPause()
    webview.onPause()


  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards results so that bridge calls that started an activity get its outcome.
    BridgeRegisterHelper.onActivityResult(requestCode, resultCode, data)
  }


  /**
   * Only the progress bar is shown here; the web view itself becomes visible again in
   * ProgressWebChromeClient when progress hits 100.
   */
  fun refreshWebView() {
    clNetError.visibility = View.GONE
    progressView?.visibility = View.VISIBLE
    BridgeRegisterHelper.reload(webview)
  }

}
