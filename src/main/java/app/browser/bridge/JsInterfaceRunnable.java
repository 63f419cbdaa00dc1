/*
 * Carries one URL from page script to a native action, picked by the mode given at construction: a
 * Telegram handler, a plain VIEW intent for wallet links, or a Play Store launch with fallbacks.
 * The activity supplies the log tag. The bridge's activity field supplies the context for starting
 * activities and showing toasts. Every branch logs the URL first and turns a launch failure into a
 * short toast instead of letting the exception escape run().
 */
package app.browser.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tellalor.app.BrowserActivity;

import kotlin.text.StringsKt;

public final class JsInterfaceRunnable implements Runnable {
    // 0: generic URL, 1: wallet URL, otherwise: Play Store URL
    public final int mode;
    public final BrowserActivity activity;
    public final ActivityUrlBridge bridge;
    public final String url;

    public JsInterfaceRunnable(BrowserActivity browserActivity, String str, ActivityUrlBridge activityUrlBridge, int i) {
        this.mode = i;
        this.activity = browserActivity;
        this.url = str;
        this.bridge = activityUrlBridge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = this.activity;
                String str = this.url;
                ActivityUrlBridge activityUrlBridge = this.bridge;
                Log.d(browserActivity.tag, "JS interface received URL: " + str);
                // The URL goes to handleTelegramUrl on the bridge's activity rather than on the
                // activity field, and its boolean result is ignored here.
                activityUrlBridge.activity.handleTelegramUrl(str);
                return;
            case 1:
                BrowserActivity browserActivity2 = this.activity;
                String str2 = this.url;
                ActivityUrlBridge activityUrlBridge2 = this.bridge;
                String str3 = browserActivity2.tag;
                Log.d(str3, "JS interface received wallet URL: " + str2);
                // The two nested tries split the failure cases: the inner one catches a launch
                // that no app handles, the outer one anything thrown while building the intent,
                // and each shows its own toast.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str2));
                    try {
                        activityUrlBridge2.activity.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        Log.e(str3, "No app could handle the wallet URL from JS interface: " + e.getMessage(), e);
                        Toast.makeText(activityUrlBridge2.activity, "No app found to handle this wallet URL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e2) {
                    Log.e(str3, "Error creating intent for wallet URL from JS interface: " + e2.getMessage(), e2);
                    Toast.makeText(activityUrlBridge2.activity, "Error opening wallet link", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                BrowserActivity browserActivity3 = this.activity;
                String str4 = this.url;
                ActivityUrlBridge activityUrlBridge3 = this.bridge;
                Log.d(browserActivity3.tag, "JS interface received Play Store URL: " + str4);
                try {
                    if (StringsKt.startsWith(str4, "intent://", false)) {
                        Intent parseUri = Intent.parseUri(str4, Intent.URI_INTENT_SCHEME);
                        parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector and adding BROWSABLE leaves only
                        // implicit resolution among activities that accept browsable links, so the
                        // URL cannot name a specific component to start.
                        parseUri.setComponent(null);
                        parseUri.setSelector(null);
                        if (parseUri.resolveActivity(activityUrlBridge3.activity.getPackageManager()) != null) {
                            activityUrlBridge3.activity.startActivity(parseUri);
                        } else {
                            String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                            if (stringExtra != null) {
                                activityUrlBridge3.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                            } else {
                                String str5 = parseUri.getPackage();
                                if (str5 != null) {
                                    activityUrlBridge3.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(str5))));
                                } else {
                                    // With nothing left to open, only the toast is shown and run()
                                    // still returns normally.
                                    Toast.makeText(activityUrlBridge3.activity, "Could not open Play Store", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        activityUrlBridge3.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str4)));
                    }
                    return;
                } catch (Exception e3) {
                    // Parse errors from Intent.parseUri and a failed startActivity in any fallback
                    // all end here.
                    Log.e(browserActivity3.tag, "Error handling Play Store URL from JS interface: " + e3.getMessage(), e3);
                    Toast.makeText(activityUrlBridge3.activity, "Could not open Play Store", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
