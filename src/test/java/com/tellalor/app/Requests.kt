package com.tellalor.app

import android.net.Uri
import android.webkit.WebResourceRequest

// A page's navigation to url, as the WebView hands it to shouldOverrideUrlLoading.
fun navigation(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // A main-frame GET with a gesture and no redirect, like a tap on a link.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
