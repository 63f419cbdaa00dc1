package com.tellalor.app

import app.browser.bridge.LaunchChannelHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import notification.ChannelFactory
import services.ServiceAccess

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

class MainActivity : FlutterActivity() {
    /**
     * The handler in onCreate and the onAppLaunch call in handleNotificationIntent both use this
     * name; a MethodChannel only reaches the Dart side registered under this exact string.
     */
    val browserComponent = "com.example.custom_browser/browser"
    
    companion object {
        const val FLAG_NONE = 0
        
        // Wallet URI patterns that should be handled specially
        @JvmStatic
        fun isWalletUrl(url: String): Boolean {
            return url.startsWith("bnc:") || 
                   url.startsWith("trust:") || 
                   url.startsWith("metamask:") || 
                   url.startsWith("rainbow:") ||
                   url.startsWith("coinbase:") ||
                   url.contains("wc:") ||
                   // Special handling for Google Play Store links.
                   url.startsWith("intent://play.google.com") ||
                   (url.contains("play.google.com/store/apps") && 
                    !url.startsWith("https://") && 
                    !url.startsWith("http://")) // Only handle intent:// or market:// schemes, not regular https:// links
        }
        
        // Helper method to decode WalletConnect URIs with special parameters
        @JvmStatic
        fun decodeWcUri(url: String): String {
            if (url.contains("wc?uri=")) {
                try {
                    // Extract the WC URI
                    val startIndex = url.indexOf("wc?uri=") + "wc?uri=".length
                    // indexOf gives -1 when there is no "&", so the > 0 test picks url.length; any
                    // index it does find lies past startIndex and is therefore positive.
                    val endIndex = if (url.indexOf("&", startIndex) > 0) 
                                    url.indexOf("&", startIndex) 
                                else 
                                    url.length
                    
                    val encodedWcUri = url.substring(startIndex, endIndex)
                    // URLDecoder also turns "+" into a space; a malformed "%" escape throws
                    // IllegalArgumentException, which is caught below, and the later checks still
                    // run.
                    val decodedWcUri = java.net.URLDecoder.decode(encodedWcUri, "UTF-8")
                    
                    // If the decoded URI is valid, return it
                    if (decodedWcUri.startsWith("wc:")) {
                        return decodedWcUri
                    }
                    
                    // If it's still encoded, try one more level of decoding
                    if (decodedWcUri.contains("%")) {
                        // A second decode handles a value encoded twice, e.g. "wc%253A..." becomes
                        // "wc%3A..." and then "wc:...".
                        val doubleDecodedWcUri = java.net.URLDecoder.decode(decodedWcUri, "UTF-8")
                        if (doubleDecodedWcUri.startsWith("wc:")) {
                            return doubleDecodedWcUri
                        }
                    }
                    
                    // Return the decoded URI even if not confirmed valid
                    return decodedWcUri
                } catch (e: Exception) {
                    println("Error decoding WC URI: ${e.message}")
                }
            }
            
            // Check for other common encoded patterns
            if (url.startsWith("wc%3A")) {
                try {
                    // Reached when there is no "wc?uri=" or the first block threw; the whole
                    // string is decoded once.
                    val decoded = java.net.URLDecoder.decode(url, "UTF-8")
                    return decoded
                } catch (e: Exception) {
                    println("Error decoding encoded WC URI: ${e.message}")
                }
            }
            
            // Anything unmatched, or that failed to decode, comes back unchanged.
            return url
        }
        
        // Launch wallet with a prepared URL
        @JvmStatic
        fun launchWallet(activity: Activity, url: String): Boolean = with(activity) {
            // with(activity) makes packageManager and startActivity below refer to the given
            // activity.
            println("Trying to launch wallet with URL: $url")
        
            if (url.startsWith("wc:")) {
                try {
                    // Special handling for MetaMask - always check MetaMask first
                    try {
                        // Check if MetaMask is installed
                        packageManager.getPackageInfo("io.metamask", 0)
                    
                        // Reached only if getPackageInfo did not throw; for a missing package it
                        // throws NameNotFoundException, which sends control to the "not installed"
                        // catch.
                        val metaMaskIntent = Intent(Intent.ACTION_VIEW)
                        metaMaskIntent.data = Uri.parse(url)
                        metaMaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // setPackage limits the intent to the MetaMask app.
                        metaMaskIntent.setPackage("io.metamask")
                    
                        try {
                            println("Launching MetaMask with direct package intent")
                            startActivity(metaMaskIntent)
                            return true
                        } catch (e: Exception) {
                            println("Failed direct MetaMask launch: ${e.message}")
                        
                            // Try with metamask:// scheme directly
                            try {
                                val metaMaskUrl = Intent(Intent.ACTION_VIEW)
                                metaMaskUrl.data = Uri.parse("metamask://wc?uri=${java.net.URLEncoder.encode(url, "UTF-8")}")
                                metaMaskUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                println("Trying MetaMask with metamask:// scheme")
                                startActivity(metaMaskUrl)
                                return true
                            } catch (e: Exception) {
                                println("Failed metamask:// scheme launch: ${e.message}")
                            }
                        }
                    } catch (e: Exception) {
                        println("MetaMask not installed")
                    }
                } catch (e: Exception) {
                    println("Error in MetaMask specific handling: ${e.message}")
                }
            }
        
            // Other wallet apps as fallback
            val walletPackages = listOf(
                Pair("com.wallet.crypto.trustapp", "Trust Wallet"),
                Pair("com.binance.dev", "Binance"),
                Pair("me.rainbow", "Rainbow"),
                Pair("org.toshi", "Coinbase Wallet")
            )
        
            // Check for WalletConnect URI (WC)
            if (url.startsWith("wc:")) {
                // Try package-specific wallet apps
                for ((packageName, appName) in walletPackages) {
                    // Packages are tried in list order. The first successful startActivity returns
                    // true, and a missing or failing app moves the loop on.
                    try {
                        packageManager.getPackageInfo(packageName, 0)
                    
                        val walletIntent = Intent(Intent.ACTION_VIEW)
                        walletIntent.data = Uri.parse(url)
                        walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        walletIntent.setPackage(packageName)
                    
                        try {
                            startActivity(walletIntent)
                            println("Successfully launched $appName with deep link")
                            return true
                        } catch (e: Exception) {
                            println("Failed to launch $appName: ${e.message}")
                        }
                    } catch (e: Exception) {
                        println("$appName not installed")
                    }
                }
            }
        
            // A URL without the "wc:" prefix always ends here with false, since both launch paths
            // need that prefix; the caller then tries a plain ACTION_VIEW.
            return false
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine?.dartExecutor?.binaryMessenger?.let {
            // The handler is registered only if an engine exists at this point; otherwise the
            // channel gets no handler.
            MethodChannel(it, browserComponent).setMethodCallHandler(LaunchChannelHandler(this))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so the whole block sits behind that
            // version check.
            ChannelFactory.prepare()
            val channel: NotificationChannel = ChannelFactory.create()
            ChannelFactory.configure(channel)
            val notificationManager = ServiceAccess.notificationManager(this) as NotificationManager
            // Creating a channel with an ID that already exists does not add a second one, so this
            // step can repeat on every onCreate.
            notificationManager.createNotificationChannel(channel)
        }
    }
    
    // Handle new intents (e.g. deep links) when the Activity is already running.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        println("onNewIntent called in MainActivity")
        
        // Handle notification intents.
        handleNotificationIntent(intent)
    }
    
    fun handleNotificationIntent(intent: Intent?) {
        // Only a String extra named "url" counts; a null intent, missing extras or a missing key
        // goes to the else branch.
        val url = intent?.extras?.getString("url")
        if (url != null) {
            println("Received URL from notification: $url")
            
            // Check if this is a wallet URI that needs special handling.
            if (url.contains("wc?uri=") || isWalletUrl(url)) {
                try {
                    // First check if it's an intent URL
                    if (url.startsWith("intent://")) {
                        // Handle intent URL directly using Android's intent system
                        val intentUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // Adding BROWSABLE, clearing component and selector, and masking off the
                        // four URI-grant flags mean the parsed intent can only reach activities
                        // that accept browsable links and carries no URI permission grants.
                        intentUri.addCategory(Intent.CATEGORY_BROWSABLE)
                        intentUri.component = null
                        intentUri.selector = null
                        intentUri.flags = intentUri.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                        
                        // Check if the intent can be resolved
                        if (intentUri.resolveActivity(packageManager) != null) {
                            startActivity(intentUri)
                            return
                        } else {
                            // If intent can't be directly launched, check for browser fallback
                            val fallbackUrl = intentUri.getStringExtra("browser_fallback_url")
                            // browser_fallback_url is read from the parsed intent's extras, which
                            // parseUri fills from the string's "S." entries.
                            if (fallbackUrl != null) {
                                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                                startActivity(fallbackIntent)
                                return
                            }
                            
                            // If no fallback, open the Play Store page of the target package
                            val packageName = intentUri.`package`
                            // As the last fallback, the store page for the package named in the
                            // intent URL is opened.
                            if (packageName != null) {
                                val playStoreIntent = Intent(Intent.ACTION_VIEW, 
                                    Uri.parse("market://details?id=$packageName"))
                                startActivity(playStoreIntent)
                                return
                            }
                            
                            // Even when nothing is launched here, control reaches the return
                            // below, so Flutter is not notified.
                            println("Could not handle intent URL from notification: $url")
                        }
                    } else {
                        // Regular URL handling
                        val formattedUrl = decodeWcUri(url)
                        println("Trying formatted URL from notification: $formattedUrl")
                        
                        // First try launching with specific wallet app if we have package info.
                        if (!launchWallet(this, formattedUrl)) {
                            // If no specific wallet app detected, let the system handle it.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            try {
                                // launchWallet handles its own errors; only this generic start can
                                // fail here, and the raw URL is tried only when decoding changed
                                // it.
                                startActivity(intent)
                            } catch (e: Exception) {
                                println("Generic intent from notification failed: ${e.message}")
                                
                                // Try direct approach as last resort.
                                if (url != formattedUrl) {
                                    try {
                                        val directIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                        directIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(directIntent)
                                    } catch (e: Exception) {
                                        println("All attempts to launch wallet from notification failed: ${e.message}")
                                    }
                                }
                            }
                        } else {
                            println("Launched wallet via package-specific intent from notification")
                        }
                    }
                    // This return runs whether or not any launch succeeded; only an exception
                    // escaping the try above falls through to the Flutter call.
                    return
                } catch (e: Exception) {
                    println("Error launching external URL from notification: ${e.message}")
                }
            }
            
            // For non-wallet URLs or if launch failed, send to Flutter via MethodChannel.
            flutterEngine?.dartExecutor?.binaryMessenger?.let {
                // Passing null as the result callback means any reply or error from Dart is
                // ignored.
                MethodChannel(it, browserComponent)
                    .invokeMethod("onAppLaunch", url, null)
            } ?: println("FlutterEngine or BinaryMessenger is not ready.")
        } else {
            println("No URL found in notification intent.")
        }
    }
}
