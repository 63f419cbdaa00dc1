/*
 * Decides, for each navigation in the main WebView, whether the page loads in place or is handed
 * to another app. On each finished page it also injects a click hook that sends the same kinds of
 * link to the page's Android interface before navigation starts. Checks run in a fixed order: Play
 * Store links, then wc?uri= links, then wallet schemes or wc:, then Telegram links; anything else
 * returns false and loads normally. Every launch uses the BrowserActivity held at construction for
 * context, log tag and package manager, and wallet links also go through static helpers on
 * MainActivity.
 */
package app.browser.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tellalor.app.BrowserActivity;
import com.tellalor.app.MainActivity;

import kotlin.text.StringsKt;

public final class MainWebViewClient extends WebViewClient {
    public final BrowserActivity activity;

    public MainWebViewClient(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }

    /**
     * The script runs after every page load, so each new document gets its own listener.
     */
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // The listener runs in the capture phase (third argument true) and walks from the clicked
        // node up to the nearest A element. It checks that element's href in the order Play Store,
        // wallet, Telegram. A match cancels the default navigation and calls handlePlayStoreUrl,
        // handleExternalUrl or processUrl on window.Android. The result callback is null, so
        // nothing reports back.
        if (webView != null) {
            // Route clicks on special links in the page to the native interface
            webView.evaluateJavascript("\n                    javascript:(function() {\n                        document.addEventListener('click', function(e) {\n                            var el = e.target;\n                            while (el && el.tagName !== 'A') {\n                                el = el.parentNode;\n                            }\n                            if (el) {\n                                var href = el.getAttribute('href');\n                                if (href) {\n                                    // Handle Play Store links\n                                    if (href.startsWith('intent://play.google.com') || href.indexOf('play.google.com/store/apps') !== -1) {\n                                        e.preventDefault();\n                                        window.Android.handlePlayStoreUrl(href);\n                                        return false;\n                                    }\n                                    // Handle wallet links\n                                    if (href.indexOf('wc?uri=') !== -1 || \n                                        href.startsWith('bnc:') || href.startsWith('trust:') ||\n                                        href.startsWith('metamask:') || href.startsWith('rainbow:') ||\n                                        href.startsWith('coinbase:') || href.indexOf('wc:') !== -1) {\n                                        e.preventDefault();\n                                        window.Android.handleExternalUrl(href);\n                                        return false;\n                                    }\n                                    // Handle Telegram links\n                                    if (href.startsWith('tg:') || href.indexOf('t.me') !== -1) {\n                                        e.preventDefault();\n                                        window.Android.processUrl(href);\n                                        return false;\n                                    }\n                                }\n                            }\n                        }, true);\n                    })();\n                ", null);
        }
    }

    /**
     * Only logs the error; either argument may be null, in which case the description or URL
     * appears as null in the message, and the base class still gets the callback.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        BrowserActivity browserActivity = this.activity;
        String str = browserActivity.tag;
        Uri requestUrl = null;
        CharSequence description = webResourceError != null ? webResourceError.getDescription() : null;
        if (webResourceRequest != null) {
            requestUrl = webResourceRequest.getUrl();
        }
        Log.e(str, "WebView error: " + description + " for URL: " + requestUrl);
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    /**
     * Returning true keeps the WebView from loading the URL. Every Play Store and wallet path
     * returns true even when the launch failed, so those URLs never load in place, while Telegram
     * links return whatever handleTelegramUrl reports.
     */
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        boolean f2;
        Toast makeText;
        Intent intent;
        boolean n;
        // A missing request or URL leaves navigation to the WebView.
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        if (url == null) {
            return false;
        }
        String uri = url.toString();
        if (uri == null) {
            return false;
        }
        BrowserActivity browserActivity = this.activity;
        Log.d(browserActivity.tag, "Main WebView loading URL: " + uri);
        f2 = StringsKt.startsWith(uri, "intent://play.google.com", false);
        boolean z = false;
        if (!f2) {
            n = StringsKt.contains(uri, "play.google.com/store/apps", false);
            if (!n) {
                // wc?uri= is tested before the wallet schemes, so such URLs get a plain VIEW
                // intent resolved up front instead of the decoding path below.
                if (StringsKt.contains(uri, "wc?uri=", false)) {
                    String str = browserActivity.tag;
                    Log.d(str, "Blocking wc?uri= URL: " + uri);
                    try {
                        Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                        // Resolving first means a missing handler shows a toast instead of
                        // throwing; the catch covers errors while building or starting the intent.
                        if (intent2.resolveActivity(browserActivity.getPackageManager()) != null) {
                            browserActivity.startActivity(intent2);
                        } else {
                            Toast.makeText(browserActivity, "No app found to handle this wallet URL", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(str, "Error opening external URL: " + e.getMessage(), e);
                        Toast.makeText(browserActivity, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // The prefix tests are case-sensitive, and wc: is a substring test, so an https
                // URL with wc: anywhere in it also lands here.
                if (StringsKt.startsWith(uri, "bnc:", false) || StringsKt.startsWith(uri, "trust:", false) || StringsKt.startsWith(uri, "metamask:", false) || StringsKt.startsWith(uri, "rainbow:", false) || StringsKt.startsWith(uri, "coinbase:", false) || StringsKt.contains(uri, "wc:", false)) {
                    try {
                        String str2 = browserActivity.tag;
                        Log.d(str2, "Handling wallet deep link: " + uri);
                        // The decoded form is tried first through MainActivity.launchWallet; only
                        // when that returns false does the generic VIEW intent with
                        // FLAG_ACTIVITY_NEW_TASK follow.
                        String decodeWalletUrl = MainActivity.decodeWcUri(uri);
                        Log.d(str2, "Trying formatted URL: " + decodeWalletUrl);
                        Intent addFlags = new Intent("android.intent.action.VIEW", Uri.parse(decodeWalletUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (MainActivity.launchWallet(browserActivity, decodeWalletUrl)) {
                            return true;
                        }
                        try {
                            browserActivity.startActivity(addFlags);
                            return true;
                        } catch (Exception e2) {
                            Log.e(str2, "Generic intent failed: " + e2.getMessage(), e2);
                            // A retry with the original only differs when decoding changed the
                            // string; if both are equal, the toast is shown straight away.
                            if (uri.equals(decodeWalletUrl)) {
                                makeText = Toast.makeText(browserActivity, "No wallet app found to handle this link", Toast.LENGTH_SHORT);
                            } else {
                                // Retry with the original, unformatted URL
                                try {
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                                    // The retry adds FLAG_ACTIVITY_NEW_TASK, the same as the
                                    // generic attempt.
                                    browserActivity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    return true;
                                } catch (Exception e4) {
                                    Log.e(str2, "All attempts to launch wallet failed: " + e4.getMessage(), e4);
                                    makeText = Toast.makeText(browserActivity, "No wallet app found to handle this link", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        // Reached only after every launch attempt failed; makeText holds the toast
                        // built by whichever path failed.
                        makeText.show();
                        return true;
                    } catch (Exception e5) {
                        String str3 = browserActivity.tag;
                        Log.e(str3, "Error creating intent for wallet URL: " + e5.getMessage(), e5);
                        Toast.makeText(browserActivity, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // t.me is a substring test, so any URL containing it goes to handleTelegramUrl. A
                // URL that matched no rule keeps z false and loads in the WebView.
                if (StringsKt.startsWith(uri, "tg:", false) || StringsKt.contains(uri, "t.me", false)) {
                    z = browserActivity.handleTelegramUrl(uri);
                }
                return z;
            }
        }
        String str4 = browserActivity.tag;
        Log.d(str4, "Handling Play Store URL: " + uri);
        try {
            // With URI_INTENT_SCHEME, Intent.parseUri also accepts a plain https URL and yields a
            // VIEW intent for it. Clearing the component and selector and adding BROWSABLE limits
            // resolution to implicit, browsable-capable activities.
            Intent parseUri = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
            parseUri.setComponent(null);
            parseUri.setSelector(null);
            if (parseUri.resolveActivity(browserActivity.getPackageManager()) != null) {
                browserActivity.startActivity(parseUri);
            } else {
                String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                if (stringExtra != null) {
                    browserActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                } else {
                    String str5 = parseUri.getPackage();
                    if (str5 != null) {
                        browserActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(str5))));
                    } else {
                        // substringAfter keeps what follows the store path, or the whole URL if
                        // that path is absent. For a URL ending in store/apps/details?id=x, the
                        // suffix /details?id=x is appended to the fixed https store prefix.
                        String v = StringsKt.substringAfter(uri, "play.google.com/store/apps", uri);
                        browserActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps" + v)));
                    }
                }
            }
        } catch (Exception e6) {
            // Any failure above, including a malformed intent URI or a startActivity with no
            // handler, gets one more try with the rebuilt https store page before the toast.
            Log.e(str4, "Error handling Play Store intent: " + e6.getMessage(), e6);
            try {
                String v2 = StringsKt.substringAfter(uri, "play.google.com/store/apps", uri);
                browserActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps" + v2)));
            } catch (Exception e7) {
                Log.e(str4, "Error with Play Store fallback: " + e7.getMessage(), e7);
                Toast.makeText(browserActivity, "Could not open Play Store", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
