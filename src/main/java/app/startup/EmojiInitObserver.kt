/*
 * Waits for the first resume of the given lifecycle, then posts an EmojiLoadTask to the main
 * looper 500 ms later and unregisters itself, so the task is posted once.
 */
package app.startup

import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.emoji2.text.EmojiCompatInitializer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

// Posts the emoji load task on the main looper after a short delay, then stops observing the lifecycle.
class EmojiInitObserver(
    val initializer: EmojiCompatInitializer,
    val lifecycle: Lifecycle
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the handler comes from AsyncHandlers; older versions use a plain
            // main-looper Handler with the same 500 ms delay.
            AsyncHandlers.create(Looper.getMainLooper()).postDelayed(EmojiLoadTask(), 500L)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(EmojiLoadTask(), 500L)
        }
        // Removing the observer here keeps later resumes from posting the task again.
        lifecycle.removeObserver(this)
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
