/*
 * Handles a click on the update button in a dialog: it stops the given animator, opens a fixed
 * update page in a VIEW intent, and closes the dialog only when that launch succeeds.
 */
package app.browser.bridge;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tellalor.app.BrowserActivity;

public final class UpdateClickListener implements View.OnClickListener {
    public final ObjectAnimator animator;
    public final BrowserActivity activity;
    public final Dialog dialog;

    public UpdateClickListener(ObjectAnimator objectAnimator, BrowserActivity browserActivity, Dialog dialog) {
        this.animator = objectAnimator;
        this.activity = browserActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Cancelled before the launch, so the animation stops even when opening the page fails and
        // the dialog stays up.
        this.animator.cancel();
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://download-site.example/update")));
            this.dialog.dismiss();
        } catch (Exception e) {
            Log.e(this.activity.tag, "Error opening update URL: " + e.getMessage(), e);
            Toast.makeText(this.activity, "Could not open update page", Toast.LENGTH_SHORT).show();
        }
    }
}
