/*
 * Routes navigations inside a popup WebView shown in a dialog, using the same order of checks as
 * MainWebViewClient. That order is Play Store links, then wc?uri= links, then wallet schemes or
 * wc:, then Telegram links, and anything else loads in the popup. Handled links close the dialog
 * once an app has been launched, while exceptions keep it open and show a toast. Wallet links here
 * get one plain VIEW attempt with no decoding step.
 */
package app.browser.bridge;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tellalor.app.BrowserActivity;

import kotlin.text.StringsKt;

public final class PopupWebViewClient extends WebViewClient {
    public final BrowserActivity activity;
    public final Dialog dialog;

    public PopupWebViewClient(Dialog dialog, BrowserActivity browserActivity) {
        this.activity = browserActivity;
        this.dialog = dialog;
    }

    /**
     * Logs popup load errors with a null-safe description and URL, then defers to the base class.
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
        Log.e(str, "Popup WebView error: " + description + " for URL: " + requestUrl);
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        boolean f2;
        boolean n;
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        if (url == null) {
            return false;
        }
        String uri = url.toString();
        if (uri == null) {
            return false;
        }
        BrowserActivity browserActivity = this.activity;
        Log.d(browserActivity.tag, "Popup WebView loading URL: " + uri);
        // A Play Store match skips the whole block and jumps to the store handling after it.
        f2 = StringsKt.startsWith(uri, "intent://play.google.com", false);
        // z starts true, so the wc?uri= and wallet branches report the URL as handled even when
        // launching failed. Only Telegram links take handleTelegramUrl's result, and unmatched
        // URLs return false.
        boolean z = true;
        // Holds the same object as browserActivity; both read this.activity.
        BrowserActivity browserActivity2 = this.activity;
        if (!f2) {
            n = StringsKt.contains(uri, "play.google.com/store/apps", false);
            if (!n) {
                // wc?uri= is tested before the wallet schemes, so such URLs are resolved up front,
                // and a missing handler gives a toast instead of an exception.
                if (StringsKt.contains(uri, "wc?uri=", false)) {
                    String str = browserActivity2.tag;
                    Log.d(str, "Blocking wc?uri= URL in popup: " + uri);
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                        if (intent.resolveActivity(browserActivity2.getPackageManager()) != null) {
                            browserActivity2.startActivity(intent);
                        } else {
                            Toast.makeText(browserActivity2, "No app found to handle this wallet URL", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed even when no app resolved and only the toast was
                        // shown.
                        this.dialog.dismiss();
                    } catch (Exception e) {
                        Log.e(str, "Error opening wallet URL in popup: " + e.getMessage(), e);
                        Toast.makeText(browserActivity2, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The prefix tests are case-sensitive, and the wc: substring test can also
                    // match inside an ordinary URL.
                    if (StringsKt.startsWith(uri, "bnc:", false) || StringsKt.startsWith(uri, "trust:", false) || StringsKt.startsWith(uri, "metamask:", false) || StringsKt.startsWith(uri, "rainbow:", false) || StringsKt.startsWith(uri, "coinbase:", false) || StringsKt.contains(uri, "wc:", false)) {
                        try {
                            String str2 = browserActivity2.tag;
                            Log.d(str2, "Handling wallet deep link in popup: " + uri);
                            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                            try {
                                browserActivity2.startActivity(intent2);
                                // Dismissing only after startActivity returns means a failed
                                // launch leaves the popup open.
                                this.dialog.dismiss();
                            } catch (Exception e2) {
                                Log.e(str2, "No app could handle the wallet URL in popup: " + e2.getMessage(), e2);
                                Toast.makeText(browserActivity2, "No wallet app found to handle this link", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e3) {
                            String str3 = browserActivity2.tag;
                            Log.e(str3, "Error creating intent for wallet URL in popup: " + e3.getMessage(), e3);
                            Toast.makeText(browserActivity2, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                        }
                    } else if (StringsKt.startsWith(uri, "tg:", false) || StringsKt.contains(uri, "t.me", false)) {
                        z = browserActivity2.handleTelegramUrl(uri);
                    } else {
                        z = false;
                    }
                }
                return z;
            }
        }
        String str4 = browserActivity2.tag;
        Log.d(str4, "Handling Play Store URL in popup: " + uri);
        try {
            // Resolution is limited to implicit, browsable activities by clearing the component
            // and selector and adding BROWSABLE.
            Intent parseUri = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
            parseUri.setComponent(null);
            parseUri.setSelector(null);
            if (parseUri.resolveActivity(browserActivity2.getPackageManager()) != null) {
                browserActivity2.startActivity(parseUri);
            } else {
                String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                if (stringExtra != null) {
                    browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                } else {
                    String str5 = parseUri.getPackage();
                    if (str5 != null) {
                        browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(str5))));
                    } else {
                        String v = StringsKt.substringAfter(uri, "play.google.com/store/apps", uri);
                        browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps" + v)));
                    }
                }
            }
            // Every path above that did not throw has started an activity, so the popup closes
            // here.
            this.dialog.dismiss();
        } catch (Exception e4) {
            Log.e(str4, "Error handling Play Store intent in popup: " + e4.getMessage(), e4);
            // After any exception, the rebuilt https store page gets a second try, and the dialog
            // is dismissed only if that launch succeeds.
            try {
                String v2 = StringsKt.substringAfter(uri, "play.google.com/store/apps", uri);
                browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps" + v2)));
                this.dialog.dismiss();
            } catch (Exception e5) {
                Log.e(str4, "Error with Play Store fallback in popup: " + e5.getMessage(), e5);
                Toast.makeText(browserActivity2, "Could not open Play Store", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
