/*
 * Carries one URL from popup script to a native action and closes the popup dialog once that
 * action is handed off. The mode selects a Telegram handler, a Play Store launch with fallbacks,
 * or a plain VIEW intent for wallet links; its numbers differ from those of JsInterfaceRunnable.
 * Failures are logged under the activity's tag and shown as a toast, and the exception paths leave
 * the dialog open.
 */
package app.browser.bridge;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tellalor.app.BrowserActivity;

import kotlin.text.StringsKt;

public final class PopupJsRunnable implements Runnable {
    // 0: generic URL, 1: Play Store URL, otherwise: wallet URL
    public final int mode;
    public final BrowserActivity activity;
    public final Dialog dialog;
    public final String url;

    public PopupJsRunnable(BrowserActivity browserActivity, String str, Dialog dialog, int i) {
        this.mode = i;
        this.activity = browserActivity;
        this.url = str;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = this.activity;
                String str = this.url;
                Dialog dialog = this.dialog;
                Log.d(browserActivity.tag, "Popup JS interface received URL: " + str);
                // The dialog is dismissed whatever handleTelegramUrl returns.
                browserActivity.handleTelegramUrl(str);
                dialog.dismiss();
                return;
            case 1:
                BrowserActivity browserActivity2 = this.activity;
                String str2 = this.url;
                Dialog dialog2 = this.dialog;
                Log.d(browserActivity2.tag, "Popup JS interface received Play Store URL: " + str2);
                try {
                    if (StringsKt.startsWith(str2, "intent://", false)) {
                        Intent parseUri = Intent.parseUri(str2, Intent.URI_INTENT_SCHEME);
                        parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector and adding BROWSABLE restricts the
                        // parsed intent to implicit resolution among browsable activities.
                        parseUri.setComponent(null);
                        parseUri.setSelector(null);
                        if (parseUri.resolveActivity(browserActivity2.getPackageManager()) != null) {
                            browserActivity2.startActivity(parseUri);
                        } else {
                            String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                            if (stringExtra != null) {
                                browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                            } else {
                                String str3 = parseUri.getPackage();
                                if (str3 != null) {
                                    browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(str3))));
                                } else {
                                    // This toast-only path still falls through to dismissing the
                                    // dialog below, unlike the exception path.
                                    Toast.makeText(browserActivity2, "Could not open Play Store", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        browserActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str2)));
                    }
                    // Reached after any path that did not throw, including the one that only
                    // showed a toast.
                    dialog2.dismiss();
                    return;
                } catch (Exception e) {
                    Log.e(browserActivity2.tag, "Error handling Play Store URL from popup JS interface: " + e.getMessage(), e);
                    Toast.makeText(browserActivity2, "Could not open Play Store", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                BrowserActivity browserActivity3 = this.activity;
                String str4 = this.url;
                Dialog dialog3 = this.dialog;
                String str5 = browserActivity3.tag;
                Log.d(str5, "Popup JS interface received wallet URL: " + str4);
                try {
                    // The inner try separates a launch that no app handles from errors while
                    // building the intent; only a successful launch dismisses the dialog.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str4));
                    try {
                        browserActivity3.startActivity(intent);
                        dialog3.dismiss();
                        return;
                    } catch (Exception e2) {
                        Log.e(str5, "No app could handle the wallet URL from popup JS interface: " + e2.getMessage(), e2);
                        Toast.makeText(browserActivity3, "No app found to handle this wallet URL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e3) {
                    Log.e(str5, "Error creating intent for wallet URL from popup JS interface: " + e3.getMessage(), e3);
                    Toast.makeText(browserActivity3, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
