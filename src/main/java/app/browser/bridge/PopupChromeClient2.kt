/*
 * Chrome client for a BrowserActivity WebView. It opens user-initiated popups in a Dialog with
 * their own popup client, bridge and chrome client, and routes file choosers through the activity.
 * It also logs console output and forwards permission requests.
 */
package app.browser.bridge

import android.app.Dialog
import android.net.Uri
import android.os.Message
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.tellalor.app.BrowserActivity
import tasks.PermissionGrantTask

class PopupChromeClient2 (
    val activity: BrowserActivity
) : WebChromeClient() {
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Windows opened without a user gesture are refused, and returning false tells WebView no
        // window was created.
        if (!isUserGesture) return false
        val newWebView = activity.newWebView()

        val dialog = Dialog(activity).apply {
            setContentView(newWebView)
            // Dismissing the dialog destroys the popup WebView, so the WebView does not outlive
            // its window.
            setOnDismissListener { newWebView.destroy() }
            show()
        }

        newWebView.webViewClient = PopupWebViewClient(dialog, activity)
        newWebView.addJavascriptInterface(PopupUrlBridge(dialog, activity), "Android")
        newWebView.webChromeClient = PopupChromeClient(dialog, activity)

        val transport = resultMsg?.obj as WebView.WebViewTransport
        // Handing the new WebView back through the transport message is what connects it to the
        // window the page asked to open.
        transport.webView = newWebView
        resultMsg?.sendToTarget()

        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d(activity.tag, "Console: ${consoleMessage?.message()}")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // A pending callback is completed with null first, since WebView expects each chooser
        // callback to receive a value.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback

        val intent = fileChooserParams?.createIntent()
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, activity.fileChooserRequestCode)
                return true
            } catch (e: Exception) {
                activity.filePathCallback = null
                return false
            }
        }
        // The callback is cleared when no intent can be built, and false tells WebView the chooser
        // was not shown.
        activity.filePathCallback = null
        return false
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        activity.runOnUiThread(
            PermissionGrantTask(request, 16, activity)
        )
    }
}
