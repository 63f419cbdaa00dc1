package tasks

import android.webkit.PermissionRequest
import com.tellalor.app.BrowserActivity

// Grants a page every resource it asked for; run on the UI thread, as PermissionRequest wants.
class PermissionGrantTask(
    val request: PermissionRequest,
    val kind: Int,
    val activity: BrowserActivity
) : Runnable {
    override fun run() {
        // Grants exactly request.resources, no more and no fewer than the page asked for.
        request.grant(request.resources)
    }
}
