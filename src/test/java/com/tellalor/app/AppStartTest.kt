package com.tellalor.app

import android.app.NotificationManager
import android.content.Intent
import channel.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsEngineCreatesChannelAndRegistersHandler() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        launch.putExtra("url", "https://example.org/")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        val manager = context.getSystemService(NotificationManager::class.java)
        assertEquals("Links", manager.getNotificationChannel("browser_links").name)

        val messenger = activity.delegate.engine?.executor?.messenger
        assertNotNull(messenger)
        val result = RecordingResult()
        messenger!!.callFromDart("com.example.custom_browser/browser", MethodCall("onAppLaunch", null), result)
        assertEquals(listOf<Any?>("success", "https://example.org/"), result.calls.single())
    }
}
