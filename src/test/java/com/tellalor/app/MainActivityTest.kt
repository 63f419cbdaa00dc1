/*
 * Drives MainActivity under Robolectric from the launcher intent and plays the Dart side of the
 * browser method channel. dartCalls sends a call and reads back the single answer RecordingResult
 * kept, and launched() takes the next intent the activity started. The tests cover the
 * notification channel made at start, the launch URL, cookies, error answers, how launchBrowser
 * picks BrowserActivity, a wallet app or a store page, and how a url arriving by new intent goes
 * either to the Dart side or straight to an app. The last test checks the URL helpers directly.
 */
package com.tellalor.app

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.CookieManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    // From the launcher intent, as the home screen starts it.
    private fun launch(url: String? = null): ActivityController<MainActivity> {
        // !! fails the test at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        url?.let { launch.putExtra("url", it) }
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    }

    private fun start(url: String? = null) = launch(url).get()

    // The Dart side's call on the browser channel.
    private fun MainActivity.dartCalls(method: String, url: String? = null): List<Any?> {
        // single() fails the test unless the handler answered exactly once.
        val result = RecordingResult()
        flutterEngine!!.dartExecutor.binaryMessenger.callFromDart(
            "com.example.custom_browser/browser", MethodCall(method, mapOf("url" to url)), result)
        return result.calls.single()
    }

    private fun install(vararg packages: String) = packages.forEach {
        // A package-manager entry only, enough for the code to find the package installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    private fun MainActivity.launched() = shadowOf(this).nextStartedActivity

    @Test
    fun launcherStartsEngineCreatesChannelAndRegistersHandler() {
        val activity = start("https://example.org/")
        val manager = app.getSystemService(NotificationManager::class.java)
        // Only the channel's id and name are checked, here the values from ChannelFactory.
        assertEquals("Links", manager.getNotificationChannel("browser_links").name)
        // onAppLaunch answers with the url extra the activity was launched with.
        assertEquals(listOf("success", "https://example.org/"), activity.dartCalls("onAppLaunch"))
    }

    @Test
    fun channelAnswersLaunchUrlCookiesAndErrors() {
        val activity = start()
        // Launched without a url, onAppLaunch answers success with null.
        assertEquals(listOf("success", null), activity.dartCalls("onAppLaunch"))

        CookieManager.getInstance().setCookie("https://example.org/", "session=abc")
        // getCookies returns the cookie string that CookieManager holds for the given url.
        assertEquals(listOf("success", "session=abc"), activity.dartCalls("getCookies", "https://example.org/"))

        // RecordingResult keeps the error message, not the code, so UNAVAILABLE is the message for
        // a call with no url.
        assertEquals(listOf("error", "UNAVAILABLE"), activity.dartCalls("getCookies"))
        assertEquals(listOf("error", "UNAVAILABLE"), activity.dartCalls("launchBrowser"))
        // An intent: link that cannot be parsed ends in a LAUNCH_ERROR error answer instead of an
        // exception.
        assertEquals(listOf("error", "LAUNCH_ERROR"), activity.dartCalls("launchBrowser", "intent://play.google.com#Intent;S.broken;end"))
        // Methods the handler does not know answer notImplemented.
        assertEquals(listOf("notImplemented"), activity.dartCalls("close"))
    }

    @Test
    fun launchBrowserOpensPlainUrlInBrowserActivity() {
        val activity = start()
        // A plain https link answers success with null and is opened in the app's own browser
        // screen.
        assertEquals(listOf("success", null), activity.dartCalls("launchBrowser", "https://example.org/"))
        val opened = activity.launched()
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals("https://example.org/", opened.getStringExtra("url"))
        // Exactly CLEAR_TOP and SINGLE_TOP, so a running BrowserActivity is reused and gets the
        // url through onNewIntent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.flags)
    }

    @Test
    fun launchBrowserSendsWalletUrlsToWalletAppsThenGenericThenStore() {
        val activity = start()
        // An https page whose uri query parameter holds an encoded wc: link, followed by another
        // parameter.
        val link = "https://example.org/wc?uri=wc%3Aabc%402%3Frelay-protocol%3Dirn&x=1"

        // With no wallet package installed, the decoded wc: link is started without a package, for
        // any app that takes it.
        activity.dartCalls("launchBrowser", link)
        val generic = activity.launched()
        assertEquals("wc:abc@2?relay-protocol=irn", generic.dataString)
        assertNull(generic.`package`)

        install("com.binance.dev")
        // Once one wallet package is installed, the link goes to it by package.
        activity.dartCalls("launchBrowser", link)
        assertEquals("com.binance.dev", activity.launched().`package`)

        install("io.metamask")
        // With both packages present the link goes to the one asserted next, still carrying the
        // decoded wc: link.
        activity.dartCalls("launchBrowser", link)
        val metamask = activity.launched()
        assertEquals("io.metamask", metamask.`package`)
        assertEquals("wc:abc@2?relay-protocol=irn", metamask.dataString)

        val store = "intent://play.google.com/store/apps/details?id=org.example#Intent;scheme=https;package=com.android.vending;"
        activity.dartCalls("launchBrowser", store + "S.browser_fallback_url=https%3A%2F%2Fexample.org%2Ffallback;end")
        // A store intent: link with an encoded fallback opens the decoded fallback URL.
        assertEquals("https://example.org/fallback", activity.launched().dataString)
        activity.dartCalls("launchBrowser", store + "end")
        assertEquals("market://details?id=com.android.vending", activity.launched().dataString)
    }

    @Test
    fun notificationUrlGoesToDartSideUnlessItIsAWalletUrl() {
        val controller = launch()
        val activity = controller.get()
        val sent = ArrayList<Pair<String, Any?>>()
        // Replaces the Dart-side handler so that calls sent from the activity to Dart are recorded
        // instead of answered.
        activity.flutterEngine!!.dartExecutor.binaryMessenger.dartHandlers[activity.browserComponent] =
            MethodChannel.MethodCallHandler { call, _ -> sent.add(call.method to call.arguments) }

        controller.newIntent(Intent().putExtra("url", "https://example.org/news"))
        // A plain url arriving by new intent goes to the Dart side as onAppLaunch, and nothing is
        // started.
        assertEquals(listOf("onAppLaunch" to "https://example.org/news"), sent)
        assertNull(activity.launched())

        controller.newIntent(Intent().putExtra("url", "metamask://wc?uri=wc%3Aabc%402"))
        // A wallet url arriving by new intent is started directly with its uri decoded, and Dart
        // is told nothing.
        assertEquals("wc:abc@2", activity.launched().dataString)
        controller.newIntent(Intent())
        // An intent with no url sends nothing to Dart; the only call is still the first one.
        assertEquals(1, sent.size)
    }

    @Test
    fun walletUrlRules() {
        // A doubly encoded uri parameter is decoded twice: wc%253A becomes wc%3A, then wc:.
        assertEquals("wc:abc@2", MainActivity.decodeWcUri("metamask://wc?uri=wc%253Aabc%25402"))
        assertEquals("wc:abc@2?x=1", MainActivity.decodeWcUri("wc%3Aabc%402%3Fx%3D1"))
        // A url with nothing to decode is returned unchanged.
        assertEquals("https://example.org/", MainActivity.decodeWcUri("https://example.org/"))

        assertTrue(MainActivity.isWalletUrl("trust://send"))
        // Any url holding a wc: link counts as a wallet url, even on an https page.
        assertTrue(MainActivity.isWalletUrl("https://example.org/?link=wc:abc"))
        assertTrue(MainActivity.isWalletUrl("market://play.google.com/store/apps/details?id=org.example"))
        // market: store links count, but the same store page over https does not.
        assertFalse(MainActivity.isWalletUrl("https://play.google.com/store/apps/details?id=org.example"))
    }
}
