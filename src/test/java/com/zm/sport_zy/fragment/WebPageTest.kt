/*
 * Exercises the web page route under Robolectric. open pushes it from the top page with targetUrl
 * and no_bar, drains the main looper so the commit lands, and keeps the new web view and its
 * shadow. The tests cover loading and progress, the error view and its network-gated reload,
 * leaving on back, refresh and bind results from live data, and activity results and lifecycle
 * passed to the web view.
 */
package com.zm.sport_zy.fragment

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.hm.mrjb.MainActivity
import com.hm.mrjb.R
import com.mediamain.android.event.EventLvdBus
import com.zm.common.BaseFragment
import data.UserInfoEntity
import livedata.WxBindStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val sportPage = "https://h5.sportapp.example/task"
    /**
     * JUnit makes one instance per test, so each test gets a fresh activity, already on the run
     * page.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private lateinit var webview: WebView
    private lateinit var web: ShadowWebView

    private fun top() = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    private fun open(url: String, noBar: Boolean = false): HwWebViewPageFragment {
        (top() as BaseFragment).router.push("/sport_zy/backpage", bundleOf("targetUrl" to url, "no_bar" to noBar))
        shadowOf(getMainLooper()).idle()
        webview = activity.findViewById<WebView>(R.id.webview)
        web = shadowOf(webview)
        return top() as HwWebViewPageFragment
    }

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun loadsTheUrlAndShowsProgressUntilDone() {
        open(sportPage, noBar = true)
        assertEquals(sportPage, web.lastLoadedUrl)
        assertEquals(View.GONE, visibility(R.id.app_bar))
        web.webChromeClient.onProgressChanged(webview, 40)
        assertEquals(40, activity.findViewById<android.widget.ProgressBar>(R.id.progressView).progress)
        assertEquals(View.VISIBLE, visibility(R.id.progressView))
        web.webChromeClient.onProgressChanged(webview, 100)
        assertEquals(View.GONE, visibility(R.id.progressView))
    }

    @Test
    fun loadErrorShowsErrorViewThatReloadsOnlyWithNetwork() {
        open(sportPage)
        assertEquals(View.VISIBLE, visibility(R.id.app_bar))
        web.webViewClient.onReceivedError(webview, -2, "offline", sportPage)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(visibility(R.id.clNetError), visibility(R.id.webview)))
        val reloads = web.reloadInvocations
        activity.findViewById<View>(R.id.clNetError).performClick()
        // With a network, a tap on the error view reloads, and the next full progress brings the
        // web view back.
        assertEquals(reloads + 1, web.reloadInvocations)
        web.webChromeClient.onProgressChanged(webview, 100)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(visibility(R.id.clNetError), visibility(R.id.webview)))

        // With no active network, activeNetworkInfo is null, so NetworkHelper.isNetworkAvailable
        // gives false; the tap below then shows only the toast.
        shadowOf(activity.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        web.webViewClient.onReceivedError(webview, -2, "offline", sportPage)
        activity.findViewById<View>(R.id.clNetError).performClick()
        assertEquals(reloads + 1, web.reloadInvocations)
        assertEquals(activity.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAsksTheSportPageAndLeavesOnlyOnZero() {
        val page = open(sportPage)
        activity.onBackPressed()
        // The evaluated script has callHandler's form, the clickBack handler with a JSON null, and
        // the answer comes back through the evaluate callback.
        assertEquals("clickBack(null)", web.lastEvaluatedJavascript)
        // Answers are JSON text, hence the quotes; a "1" keeps the page, and the "0" below pops it
        // and destroys the web view.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"1\"")
        shadowOf(getMainLooper()).idle()
        assertEquals(page, top())
        activity.onBackPressed()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"0\"")
        shadowOf(getMainLooper()).idle()
        assertTrue(top() is ZyRunFragment)
        assertTrue(web.wasDestroyCalled())

        open(sportPage)
        ReflectionHelpers.setField(web, "originalUrl", null) // no page committed yet
        // With no committed page, back leaves at once without asking the page, as it does below
        // for another address and for the ivBack icon.
        activity.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(top() is ZyRunFragment)
        open("https://example.org/")
        activity.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(top() is ZyRunFragment)
        open("https://example.org/")
        activity.findViewById<View>(R.id.ivBack).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(top() is ZyRunFragment)
    }

    @Test
    fun refreshEventReloadsAndBindErrorShowsSnackbar() {
        open(sportPage)
        val reloads = web.reloadInvocations
        // setValue on the main thread notifies active observers at once, so the reload counts
        // without draining the looper.
        EventLvdBus.instance.value = true
        assertEquals(reloads + 1, web.reloadInvocations)
        WxBindStateLiveData.value = UserInfoEntity(0, "bound")
        shadowOf(getMainLooper()).idle()
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text))
        // Code 0 showed no snackbar; code 1 shows its message.
        WxBindStateLiveData.value = UserInfoEntity(1, "Bind failed")
        shadowOf(getMainLooper()).idle()
        assertEquals("Bind failed", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun activityResultReachesThePageAndWebViewFollowsThePage() {
        val page = open(sportPage)
        assertTrue(web.wasOnResumeCalled())
        page.onActivityResult(7, -1, null)
        // The codes reach the page as a JSON array, the same script
        // BridgeRegisterHelper.onActivityResult produces; the null intent is not sent.
        assertEquals("onActivityResult([7,-1])", web.lastEvaluatedJavascript)
        // Pausing the activity pauses the web view too.
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
    }
}
