/*
 * Runs DispatchRunnable with different argument sets and kind numbers and checks the start-up work
 * each combination does: emoji font loading with no provider, a messaging service handling an
 * intent, building an app snapshot, setting messaging auto-init, and an emoji lifecycle observer.
 * Each test builds its inputs, calls run() on the test thread, and reads the outcome from a
 * TaskCompletionSource, a failure list, a shared singleton or the paused main looper. Failures
 * land in the source as exceptions rather than being thrown, except in the intent case.
 */
package app.startup

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import coreplugin.AppSnapshot
import fontconfig.FontLoaderConfig
import messagingplugin.AutoInitResult
import messagingplugin.MessagingPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LibraryTasksTest {
    @Test
    fun fontLoadWithoutProviderReportsFailureAndShutsExecutorDown() {
        // Collects each throwable that the loader callback receives, so the test can see how the
        // load failed.
        val failures = ArrayList<Throwable>()
        // Zero core threads and at most one, so the executor holds nothing once it is shut down;
        // the test expects shutdown even though loading failed.
        val executor = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        DispatchRunnable(FontLoaderConfig(RuntimeEnvironment.getApplication()), EmojiCompat.MetadataRepoLoaderCallback { failures.add(it) }, executor, 0).run()
        // single() also fails the test unless exactly one failure was reported.
        assertEquals("EmojiCompat font provider not available on this device.", failures.single().message)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun messageIntentReleasesWaitersEvenWhenHandlingThrows() {
        // done.count reaching 0 shows that anyone waiting on this source was released.
        val source = TaskCompletionSource()
        val service = object : FirebaseMessagingService() {
            // Throwing here checks that the task still finishes its bookkeeping when the handling
            // fails.
            override fun handleIntent(intent: Intent) = throw IllegalStateException("bad message")
        }
        // The exception comes back out of run() rather than being stored in the source.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(service, Intent(), source, 7).run() }
        assertEquals(0L, source.done.count)
        // The source gets no exception even though handling failed; only its latch is counted
        // down.
        assertNull(source.exception)
    }

    @Test
    fun appSnapshotIsBuiltOrItsNullFieldReported() {
        val built = TaskCompletionSource()
        // A full set of inputs: the snapshot copies the name, the options map and the
        // data-collection flag.
        DispatchRunnable(null, FirebaseApp("[DEFAULT]", mapOf("apiKey" to "key"), true), built, 10).run()
        val snapshot = built.result as AppSnapshot
        assertEquals("[DEFAULT]", snapshot.name)
        assertEquals(mapOf("apiKey" to "key"), snapshot.options!!.values)
        assertEquals(true, snapshot.automaticDataCollectionEnabled)
        // No plugin constants are registered, so the snapshot carries an empty map, not null.
        assertEquals(emptyMap<String, Any?>(), snapshot.pluginConstants)

        val failed = TaskCompletionSource()
        // Null options is reported through the source as an exception naming the field, instead of
        // being thrown.
        DispatchRunnable(null, FirebaseApp("[DEFAULT]", null, null), failed, 10).run()
        assertEquals("Nonnull field \"options\" is null.", failed.exception!!.message)
    }

    @Test
    fun autoInitFlagIsSetOrAMissingOrWrongEnabledReported() {
        val set = TaskCompletionSource()
        // enabled=true turns on messaging auto-init, and the source's result is an AutoInitResult.
        DispatchRunnable(MessagingPlugin(), mapOf("enabled" to true), set, 11).run()
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
        assertTrue(set.result is AutoInitResult)

        val missing = TaskCompletionSource()
        // Without an "enabled" entry the source holds a NullPointerException.
        DispatchRunnable(MessagingPlugin(), emptyMap<String, Any>(), missing, 11).run()
        assertTrue(missing.exception is NullPointerException)
        val wrong = TaskCompletionSource()
        // A non-Boolean "enabled" value is reported as a ClassCastException, again through the
        // source.
        DispatchRunnable(MessagingPlugin(), mapOf("enabled" to "yes"), wrong, 11).run()
        assertTrue(wrong.exception is ClassCastException)
    }

    @Test
    fun emojiObserverPostsLoadOnceHalfASecondLaterAndStopsObserving() {
        val removed = ArrayList<LifecycleObserver>()
        // Records every observer removed, so the test can check that the observer removes itself;
        // the state always reads RESUMED.
        val lifecycle = object : Lifecycle() {
            override val currentState = State.RESUMED
            override fun addObserver(observer: LifecycleObserver) {}
            override fun removeObserver(observer: LifecycleObserver) { removed.add(observer) }
        }
        val observer = EmojiInitObserver(EmojiCompatInitializer(), lifecycle)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs anything already queued, so the next scheduled task can only be the one onResume
        // posts.
        looper.idle()

        // Resuming should post one load 500 ms later and unregister the observer straight away.
        observer.onResume(object : LifecycleOwner { override val lifecycle = lifecycle })
        // The paused looper's clock has not moved, so the post is due at exactly now plus 500 ms.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 500), looper.nextScheduledTaskTime)
        assertEquals(listOf<LifecycleObserver>(observer), removed)
        // Advancing 500 ms runs the load; an empty queue and a zero next-task time afterwards show
        // nothing was posted again.
        looper.idleFor(Duration.ofMillis(500))
        assertTrue(looper.isIdle)
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
