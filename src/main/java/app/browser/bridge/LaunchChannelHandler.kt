/*
 * Answers Flutter method-channel calls for MainActivity. onAppLaunch returns the url extra from
 * the launching intent, and getCookies returns the WebView cookie string for a URL. launchBrowser
 * either hands a wallet link to an external app or opens the URL in BrowserActivity. Wallet links
 * go through a chain of fallbacks, and any failure in that chain is reported as a channel error.
 * Every branch answers the result exactly once, and unknown methods get notImplemented.
 */
package app.browser.bridge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import com.tellalor.app.BrowserActivity
import com.tellalor.app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LaunchChannelHandler(val activity: MainActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "onAppLaunch" -> {
                // This is null when the activity has no intent, no extras or no url extra, and
                // null is passed back to Dart as is.
                val url = activity.intent?.extras?.getString("url")
                result.success(url)
            }
            "launchBrowser" -> {
                var url = call.argument<String>("url")
                if (url != null) {
                    // A URL containing wc?uri= or accepted by MainActivity.isWalletUrl leaves the
                    // app, and every other URL opens in BrowserActivity.
                    if (url.contains("wc?uri=") || MainActivity.isWalletUrl(url)) {
                        // Special handling for wallet URLs
                        try {
                            if (url.startsWith("intent://")) {
                                // Resolve intent:// URLs, falling back to browser_fallback_url or the store page
                                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                // Adding BROWSABLE and clearing component and selector means only
                                // activities that accept browsable links can resolve the parsed
                                // intent, not the exact component the link names.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                intent.selector = null
                                // When nothing resolves, the order of attempts is
                                // browser_fallback_url, then the store page for the intent's
                                // package, then failure.
                                if (intent.resolveActivity(activity.packageManager) != null) {
                                    activity.startActivity(intent)
                                } else {
                                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                    if (fallbackUrl != null) {
                                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                                    } else {
                                        val packageName = intent.`package`
                                        if (packageName != null) {
                                            activity.startActivity(
                                                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                                            )
                                        } else {
                                            println("Could not handle intent URL: $url")
                                            // Thrown so the outer catch reports LAUNCH_ERROR
                                            // instead of success.
                                            throw ActivityNotFoundException(url)
                                        }
                                    }
                                }
                            } else {
                                val formattedUrl = MainActivity.decodeWcUri(url)
                                println("Trying formatted URL: $formattedUrl")

                                // Try launching wallet app with package-specific intents
                                if (MainActivity.launchWallet(activity, formattedUrl)) {
                                    println("Launched wallet via package-specific intent")
                                    // Successfully launched wallet
                                } else {
                                    // Try generic intent as fallback
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl))
                                    // NEW_TASK lets the external app start in its own task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    try {
                                        activity.startActivity(intent)
                                    } catch (e: Exception) {
                                        println("Generic intent failed: ${e.message}")
                                        // Final fallback - try with original URL
                                        if (url != formattedUrl) {
                                            val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            try {
                                                activity.startActivity(fallbackIntent)
                                            } catch (e2: Exception) {
                                                println("All attempts to launch wallet failed: ${e2.message}")
                                                throw e2
                                            }
                                        } else throw e
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            println("Error launching external URL: ${e.message}")
                            result.error(null, "LAUNCH_ERROR", "Failed to launch external URL")
                            // Returning here skips result.success below, so the channel result is
                            // answered only once.
                            return
                        }
                    } else {
                        val intent = Intent(activity, BrowserActivity::class.java)
                        intent.putExtra("url", url)
                        // With CLEAR_TOP plus SINGLE_TOP, an existing BrowserActivity in the task
                        // has the activities above it closed and receives the new url through
                        // onNewIntent instead of being recreated.
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        activity.startActivity(intent)
                    }
                    result.success(null)
                } else {
                    result.error(null, "UNAVAILABLE", "URL not available.")
                }
            }
            "getCookies" -> {
                var url = call.argument<String>("url")
                if (url != null) {
                    // getCookie gives the cookie header string for the URL, or null when none are
                    // stored, which reaches Dart as null.
                    val cookie = CookieManager.getInstance().getCookie(url)
                    result.success(cookie)
                } else {
                    result.error(null, "UNAVAILABLE", "URL not available.")
                }
            }
            else -> result.notImplemented()
        }
    }
}
