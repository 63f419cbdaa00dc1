/*
 * Checks the update prompt that BrowserActivity's background check shows. VersionServer answers
 * the app's https requests inside this JVM: it serves a version in a small JSON body while served
 * is set and fails every fetch as an unknown host when it is null. One test waits for the real
 * background check's dialog and presses its button. The other runs the version comparison directly
 * through DispatchRunnable kind 8 and runs UpdateChecker with no server to see that a failed fetch
 * only logs.
 */
package com.tellalor.app

import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.browser.bridge.UpdateChecker
import app.startup.DispatchRunnable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException

// Answers the app's https requests in this JVM: the version hosts serve `served`, when set.
object VersionServer : URLStreamHandler() {
    @Volatile var served: String? = null

    init {
        // Java lets the URL handler factory be set only once per JVM, and this object's init runs
        // once; other protocols get null and keep their default handlers.
        URL.setURLStreamHandlerFactory { if (it == "https") this else null }
    }

    override fun openConnection(url: URL): URLConnection = object : HttpURLConnection(url) {
        override fun connect() {
            // Refuses every host but version-host-<digits>.example, and every host while nothing
            // is served, so fetches fail as UnknownHostException.
            if (served == null || !url.host.matches(Regex("version-host-\\d+\\.example"))) throw UnknownHostException(url.host)
        }
        // Connects first, so a refused host surfaces here; only the /app-version path answers 200,
        // anything else 404.
        override fun getResponseCode() = connect().let { if (url.path == "/app-version") HTTP_OK else HTTP_NOT_FOUND }
        // The body is a JSON object whose version field is the served string.
        override fun getInputStream() = ByteArrayInputStream("""{"version": "$served"}""".toByteArray())
        override fun disconnect() {}
        override fun usingProxy() = false
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServing() {
        // Clears the served version so later tests' update checks fail instead of showing dialogs.
        VersionServer.served = null
    }

    @Test
    fun newerServedVersionShowsDialogWhoseButtonOpensUpdatePage() {
        // The test expects this served version to be higher than the installed one, so the prompt
        // appears.
        VersionServer.served = "1.0.1"
        val activity = Robolectric.buildActivity(
            BrowserActivity::class.java, Intent(app, BrowserActivity::class.java).putExtra("url", "https://example.org/")
        ).setup().get()
        // Checks started by earlier tests' activities may show dialogs too: take this activity's.
        fun ours() = ShadowDialog.getShownDialogs().firstOrNull { (it.context as ContextWrapper).baseContext === activity }
        // The check runs on its own thread, so this polls for up to 10 seconds, idling the main
        // looper each round so the posted dialog work can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (ours() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dialog = ours()!!
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<ImageView>(R.id.update_image).drawable)
        val button = dialog.findViewById<TextView>(R.id.update_button)
        assertEquals("Update", button.text.toString())

        // Pressing Update opens the update page in another app and dismisses the dialog.
        button.performClick()
        assertEquals("https://download-site.example/update", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun dialogShowsOnlyForAHigherServedVersionAndFailedFetchOnlyLogs() {
        // Not started, so no update check of its own runs.
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).get()
        // A dialog counts as shown only if the shown-dialog count grew during this one synchronous
        // run.
        fun shows(installed: String?, served: String?): Boolean {
            val before = ShadowDialog.getShownDialogs().size
            DispatchRunnable(installed, served, activity, 8).run()
            return ShadowDialog.getShownDialogs().size > before
        }
        // Lower or equal served versions show nothing.
        assertFalse(shows("1.2.0", "1.1.9"))
        assertFalse(shows("1.2.0", "1.2.0"))
        assertTrue(shows("1.2.0", "1.2.0.1"))
        // 1.2.beta is not above 1.2.0, yet 1.beta.6 is above 1.0.5.
        assertFalse(shows("1.2.0", "1.2.beta"))
        assertTrue(shows("1.0.5", "1.beta.6"))
        // With no installed version, no dialog is shown even for 2.0.
        assertFalse(shows(null, "2.0"))

        val shown = ShadowDialog.getShownDialogs().size
        // served is null here, so the fetch fails: no new dialog, and the error is logged under
        // the activity's tag.
        UpdateChecker(activity, 0).run()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowLog.getLogsForTag(activity.tag).any { it.msg.startsWith("Error checking for updates") })
    }
}
