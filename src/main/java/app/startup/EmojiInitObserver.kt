package app.startup

import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.emoji2.text.EmojiCompatInitializer
import androidx.lifecycle.d_2
import androidx.lifecycle.n_2
import androidx.lifecycle.s_2

// Posts the emoji load task on the main looper after a short delay, then stops observing the lifecycle.
class EmojiInitObserver(
    val initializer: EmojiCompatInitializer,
    val lifecycle: n_2
) : d_2 {

    /**
     * Posts the task once and then removes this observer, so later callbacks do not post it again.
     */
    override fun a() {
        if (Build.VERSION.SDK_INT >= 28) {
            // Both branches post the same task on the main looper after 500 ms; only the handler
            // construction depends on the SDK level.
            AsyncHandlers.create(Looper.getMainLooper()).postDelayed(EmojiLoadTask(), 500L)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(EmojiLoadTask(), 500L)
        }
        lifecycle.b(this)
    }

    override fun b(owner: s_2) {
    }

    override fun c(owner: s_2) {
    }

    override fun e(owner: s_2) {
    }

    override fun f(owner: s_2) {
    }

    override fun g(owner: s_2) {
    }
}
