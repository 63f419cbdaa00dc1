/*
 * Ties a popup WebView's window lifecycle to its dialog: a page's request to close its window
 * dismisses the dialog. Console messages are logged under the activity's tag with a popup prefix
 * before the default handling runs.
 */
package app.browser.bridge;

import android.app.Dialog;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalor.app.BrowserActivity;

public final class PopupChromeClient extends WebChromeClient {
    public final BrowserActivity activity;
    public final Dialog dialog;

    public PopupChromeClient(Dialog dialog, BrowserActivity browserActivity) {
        this.dialog = dialog;
        this.activity = browserActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        this.dialog.dismiss();
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A null message is still logged, as null, rather than skipped.
        Log.d(this.activity.tag, "Popup console: " + (consoleMessage != null ? consoleMessage.message() : null));
        return super.onConsoleMessage(consoleMessage);
    }
}
