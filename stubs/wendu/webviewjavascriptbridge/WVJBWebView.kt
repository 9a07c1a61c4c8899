package wendu.webviewjavascriptbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Stand-in for the WebViewJavascriptBridge library's WVJBWebView, which no registry serves.
 * A page's handler here is a global JavaScript function of the handler's name.
 */
open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    fun interface WVJBResponseCallback<T> {
        fun onResult(data: T)
    }

    /** Runs the page's handler with data as JSON and hands its answer, decoded, to the callback. */
    @Suppress("UNCHECKED_CAST")
    fun <T> callHandler(name: String, data: Any?, callback: WVJBResponseCallback<T>?) {
        evaluateJavascript("$name(${JSONObject.wrap(data)})") { answer ->
            callback?.onResult(JSONTokener(answer).nextValue() as T)
        }
    }
}
