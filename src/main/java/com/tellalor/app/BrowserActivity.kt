package com.tellalor.app

import app.browser.bridge.ActivityUrlBridge
import app.browser.bridge.MainWebViewClient
import app.browser.bridge.PopupChromeClient2
import app.browser.bridge.UpdateChecker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast

class BrowserActivity : Activity() {
    @JvmField val tag = "BrowserActivity"
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The chooser result is matched on this code in onActivityResult, and the file-chooser test
     * expects the chooser to be started with it.
     */
    val fileChooserRequestCode = 1
    /**
     * True from a first back press at the start of history until the delayed task clears it two
     * seconds later.
     */
    var pendingFlag = false
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clients and the "Android" bridge are set before setContentView and before any loadUrl,
        // so the first page already has window.Android.
        webView = newWebView().apply {
            webViewClient = MainWebViewClient(this@BrowserActivity)
            webChromeClient = PopupChromeClient2(this@BrowserActivity)
            addJavascriptInterface(ActivityUrlBridge(this@BrowserActivity, this@BrowserActivity), "Android")
        }
        setContentView(webView)
        // With no "url" extra the WebView stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
        // Runs on its own thread. A higher served version shows a dialog, and a failed fetch only
        // logs under tag.
        Thread(UpdateChecker(this, 0)).start()
    }

    // A WebView with the settings that pages here and their popups get.
    fun newWebView() = WebView(this).apply {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // These two settings together let window.open reach onCreateWindow in the chrome
            // client.
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
    }

    // launchBrowser reuses this screen (CLEAR_TOP | SINGLE_TOP) and sends the next URL here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls then see this URL, not the one that first started the screen.
        setIntent(intent)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    // Opens a Telegram (or other) link in the app that takes it; false lets the WebView load it.
    fun handleTelegramUrl(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A null result means no activity takes the link, and startActivity would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
            return true
        }
        Log.d(tag, "No app found for link, loading in WebView: $url")
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == fileChooserRequestCode) {
            // The picked file(s), or null when the chooser was cancelled.
            val clip = data?.clipData
            val picked = when {
                resultCode != RESULT_OK -> null
                // A multiple selection comes as clipData. A single pick comes only as data.
                clip != null -> Array(clip.itemCount) { clip.getItemAt(it).uri }
                else -> data?.data?.let { arrayOf(it) }
            }
            filePathCallback?.onReceiveValue(picked)
            // Cleared so the page's callback is answered once per chooser.
            filePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Back goes back in the page history; at its start a second press within two seconds leaves.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else if (pendingFlag) {
            super.onBackPressed()
        } else {
            pendingFlag = true
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
            // After 2000 ms this clears pendingFlag, as the back test checks, so a later press
            // starts the exit prompt over.
            Handler(Looper.getMainLooper()).postDelayed(UpdateChecker(this, 1), 2000L)
        }
    }
}
