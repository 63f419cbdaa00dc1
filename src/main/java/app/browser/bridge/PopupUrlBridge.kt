/*
 * JavaScript bridge for popup WebViews that posts a PopupJsRunnable to the UI thread with the
 * activity, URL and popup dialog. The modes are 0 for processUrl, 1 for handlePlayStoreUrl and 2
 * for handleExternalUrl.
 */
package app.browser.bridge

import android.app.Dialog
import android.webkit.JavascriptInterface
import com.tellalor.app.BrowserActivity

class PopupUrlBridge(val dialog: Dialog, val activity: BrowserActivity) {


    @JavascriptInterface
    fun processUrl(url: String) {
        activity.runOnUiThread(PopupJsRunnable(activity, url, dialog, 0))
    }

    @JavascriptInterface
    fun handlePlayStoreUrl(url: String) {
        activity.runOnUiThread(PopupJsRunnable(activity, url, dialog, 1))
    }

    @JavascriptInterface
    fun handleExternalUrl(url: String) {
        activity.runOnUiThread(PopupJsRunnable(activity, url, dialog, 2))
    }

}
