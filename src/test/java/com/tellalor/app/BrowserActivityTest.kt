/*
 * Drives BrowserActivity under Robolectric, started as launchBrowser starts it, and checks the
 * WebView setup, how the main and popup clients and the JavaScript bridge hand links to other
 * apps, popup dialogs, file picking, page permissions and the two-press back exit. Other apps
 * exist only as package-manager entries: appTakes registers an activity for one exact VIEW intent
 * and installPackage makes a package present. started() takes the next intent the activity
 * launched, so each assertion reads the launch its own call caused, in order.
 */
package com.tellalor.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.browser.bridge.ActivityUrlBridge
import app.browser.bridge.MainWebViewClient
import app.browser.bridge.PopupChromeClient
import app.browser.bridge.PopupChromeClient2
import app.browser.bridge.PopupUrlBridge
import app.browser.bridge.PopupWebViewClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    // As launchBrowser starts it.
    private fun start(url: String = "https://example.org/") = Robolectric.buildActivity(
        BrowserActivity::class.java,
        Intent(app, BrowserActivity::class.java).putExtra("url", url)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    ).setup()

    /**
     * Registers a viewer activity for exactly this VIEW intent, so resolveActivity finds an app
     * for this URL and for no other.
     */
    private fun appTakes(url: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.viewer"; name = "Viewer" } })

    /**
     * Removes and returns the next started intent, or null when none is left; each call consumes
     * one launch.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun loadsUrlWithBridgeAndInjectsRoutingScriptAfterEachPage() {
        // setup() runs create, start and resume, so onCreate has already loaded the url extra.
        val controller = start()
        val activity = controller.get()
        val web = shadowOf(activity.webView)
        assertEquals("https://example.org/", web.lastLoadedUrl)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(web.getJavascriptInterface("Android") is ActivityUrlBridge)

        // Calling onPageFinished directly plays the part of a page finishing; the client should
        // then run a script that sends links to window.Android.handleExternalUrl.
        web.webViewClient.onPageFinished(activity.webView, "https://example.org/")
        assertTrue(web.lastEvaluatedJavascript.contains("window.Android.handleExternalUrl(href)"))

        // A second launch reaches onNewIntent, which loads the new url in the same WebView rather
        // than in a new activity.
        controller.newIntent(Intent().putExtra("url", "https://example.org/next"))
        assertEquals("https://example.org/next", web.lastLoadedUrl)
    }

    @Test
    fun mainClientRoutesStoreWalletTelegramAndPlainLinks() {
        val activity = start().get()
        // A separate client bound to the same activity; navigations are handed to it directly
        // rather than through the WebView.
        val client = MainWebViewClient(activity)
        val view = activity.webView

        // An intent: link to the store carrying an encoded browser_fallback_url; the client should
        // open the decoded fallback and return true.
        val store = "intent://play.google.com/store/apps/details?id=org.example#Intent;scheme=https;" +
            "package=com.android.vending;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Ffallback;end"
        assertTrue(client.shouldOverrideUrlLoading(view, navigation(store)))
        assertEquals("https://example.org/fallback", started(activity).dataString)

        // With this package installed, the wc: link is sent to it by package, with the link
        // unchanged as data.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "me.rainbow" })
        assertTrue(client.shouldOverrideUrlLoading(view, navigation("wc:abc@2?relay-protocol=irn")))
        val wallet = started(activity)
        assertEquals("me.rainbow", wallet.`package`)
        assertEquals("wc:abc@2?relay-protocol=irn", wallet.dataString)

        // Only after the tg: link has a registered handler does the client open it and return
        // true.
        appTakes("tg://resolve?domain=example")
        assertTrue(client.shouldOverrideUrlLoading(view, navigation("tg://resolve?domain=example")))
        assertEquals("tg://resolve?domain=example", started(activity).dataString)
        // No app takes this Telegram link: the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, navigation("https://t.me/example")))

        // An ordinary https page stays in the WebView: false is returned and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(view, navigation("https://example.org/page")))
        assertNull(started(activity))
    }

    @Test
    fun bridgeCallsHandLinksToApps() {
        val activity = start().get()
        // The same bridge object that onCreate registered under the name "Android".
        val bridge = shadowOf(activity.webView).getJavascriptInterface("Android") as ActivityUrlBridge

        appTakes("tg://resolve?domain=example")
        bridge.processUrl("tg://resolve?domain=example")
        assertEquals("tg://resolve?domain=example", started(activity).dataString)

        // Wallet links are started as VIEW intents with the link as data.
        bridge.handleExternalUrl("metamask://wc?uri=abc")
        assertEquals("metamask://wc?uri=abc", started(activity).dataString)

        bridge.handlePlayStoreUrl("intent://details?id=org.example#Intent;scheme=market;package=org.example;end")
        assertEquals("market://details?id=org.example", started(activity).dataString)

        // With activity checks on, startActivity throws when nothing resolves, so the bridge's
        // no-app path runs and shows its toast.
        shadowOf(app).checkActivities(true)
        bridge.handleExternalUrl("trust://nothing-takes-this")
        assertEquals("No app found to handle this wallet URL", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun popupOpensOnUserGestureOnlyInDialogThatRoutedLinksAndWindowCloseDismiss() {
        val activity = start().get()
        val chrome = shadowOf(activity.webView).webChromeClient as PopupChromeClient2
        // Sends onCreateWindow a message carrying a fresh WebViewTransport, as a WebView does; the
        // client must return true exactly when there is a user gesture, and the transport's
        // webView is then the popup.
        fun openPopup(userGesture: Boolean = true) = activity.webView.WebViewTransport().also {
            assertEquals(userGesture, chrome.onCreateWindow(activity.webView, false, userGesture, Message.obtain(Handler(Looper.getMainLooper()), 0, it)))
        }

        // Without a user gesture no popup WebView is handed back and no dialog appears.
        assertNull(openPopup(userGesture = false).webView)
        assertNull(ShadowDialog.getLatestDialog())

        // A popup is shown in a dialog and gets its own bridge and client under the same "Android"
        // name.
        val routed = openPopup()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        val popup = shadowOf(routed.webView)
        assertTrue(popup.getJavascriptInterface("Android") is PopupUrlBridge)
        // A wallet link followed in the popup is handed to another app and also closes the popup's
        // dialog.
        assertTrue(popup.webViewClient.shouldOverrideUrlLoading(routed.webView, navigation("metamask://connect")))
        assertEquals("metamask://connect", started(activity).dataString)
        assertFalse(first.isShowing)

        val closed = openPopup()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(closed.webView).webViewClient is PopupWebViewClient)
        (shadowOf(closed.webView).webChromeClient as PopupChromeClient).onCloseWindow(closed.webView)
        assertFalse(second.isShowing)
    }

    @Test
    fun fileChooserHandsPickedFileOrNullToPage() {
        val activity = start().get()
        // A separate chrome client; the result still arrives through the activity's
        // onActivityResult and filePathCallback.
        val chrome = PopupChromeClient2(activity)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        // Starts as an empty array, not null, so the later assertNull proves the cancel result was
        // actually delivered.
        var received: Array<Uri>? = emptyArray()
        val picked = Uri.parse("content://files/1")

        assertTrue(chrome.onShowFileChooser(activity.webView, ValueCallback { received = it }, params))
        // The chooser is started for a result with the activity's request code, which is how
        // onActivityResult knows it.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(activity.fileChooserRequestCode, chooser.requestCode)
        // A single picked Uri comes back as data, with no clipData, and reaches the page as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received)

        chrome.onShowFileChooser(activity.webView, ValueCallback { received = it }, params)
        // A cancelled chooser hands the page null, so the page's pending picker call is answered.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(received)
    }

    @Test
    fun pagePermissionRequestIsGranted() {
        val activity = start().get()
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://example.org")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        }
        // The page is granted every resource it asked for, here both camera and microphone.
        PopupChromeClient2(activity).onPermissionRequest(request)
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted)
    }

    @Suppress("DEPRECATION")
    @Test
    fun backGoesBackThenLeavesOnlyOnSecondPressWithinDelay() {
        val activity = start().get()
        val web = shadowOf(activity.webView)
        // While the page has history, back only goes back and leaves the exit flag clear.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.pendingFlag)

        web.setCanGoBack(false)
        // At the history start the first press shows a toast and sets the flag.
        activity.onBackPressed()
        assertTrue(activity.pendingFlag)
        // Two seconds later the delayed task that onBackPressed posted clears the flag again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(activity.pendingFlag)

        // After the flag has lapsed, one press only sets it again; the second press in a row
        // finishes the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
