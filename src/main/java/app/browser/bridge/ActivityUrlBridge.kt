/*
 * Exposes three JavaScript-callable methods. Each posts a JsInterfaceRunnable to the UI thread
 * with owner, the URL, this bridge and a mode number: 0 for processUrl, 1 for handleExternalUrl
 * and 2 for handlePlayStoreUrl.
 */
package app.browser.bridge

import android.webkit.JavascriptInterface
import com.tellalor.app.BrowserActivity

// JavaScript Interface class
 class ActivityUrlBridge(
    val owner: BrowserActivity,
    @JvmField val activity: BrowserActivity
) {

    @JavascriptInterface
    fun processUrl(url: String) {
        activity.runOnUiThread(
            JsInterfaceRunnable(owner, url, this, 0)
        )
    }

    @JavascriptInterface
    fun handleExternalUrl(url: String) {
        activity.runOnUiThread(
            JsInterfaceRunnable(owner, url, this, 1)
        )
    }

    @JavascriptInterface
    fun handlePlayStoreUrl(url: String) {
        activity.runOnUiThread(
            JsInterfaceRunnable(owner, url, this, 2)
        )
    }
}
