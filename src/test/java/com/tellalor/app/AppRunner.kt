/*
 * Runs the whole launch path once and prints each step instead of asserting, so a person can see
 * where a URL ends up. It starts MainActivity from the manifest's launcher intent, calls
 * launchBrowser as the Dart side would, and then follows the first activity MainActivity started,
 * building BrowserActivity from that same intent when it is the target.
 */
package com.tellalor.app

import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts the app in Robolectric and, as the Dart side, asks it to open -Durl=...; prints what opened.
// Not part of the test run: mvn -q test -Dtest=AppRunner -Durl=https://example.org/
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun run() {
        // Falls back to the example page when no -Durl property is given.
        val url = System.getProperty("url", "https://example.org/")
        val context = RuntimeEnvironment.getApplication()
        // !! fails the run at once if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("Started ${main.componentName.className}")

        val result = RecordingResult()
        // The answer is recorded, not checked: a success, an error message or notImplemented is
        // printed as-is.
        main.flutterEngine!!.dartExecutor.binaryMessenger.callFromDart(
            main.browserComponent, MethodCall("launchBrowser", mapOf("url" to url)), result)
        println("launchBrowser answered: ${result.calls}")

        // Only the first activity MainActivity started is looked at.
        val opened = shadowOf(main).nextStartedActivity
        if (opened == null) {
            println("Nothing opened")
        } else if (opened.component?.className == BrowserActivity::class.java.name) {
            println("Opened BrowserActivity: $opened url=${opened.getStringExtra("url")}")
            // Built from the very intent that was sent, so its url extra is what the WebView
            // loads.
            val browser = Robolectric.buildActivity(BrowserActivity::class.java, opened).setup().get()
            println("WebView loaded: ${shadowOf(browser.webView).lastLoadedUrl}")
        } else {
            println("Launched outside the app: $opened")
        }
    }
}
