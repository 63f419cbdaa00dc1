// Stand-in for emoji2's internal loading classes (metadata loader, its callback, the deferred load
// task, async handler creation) under the names the app's code gives them.
package app.startup

import android.os.Handler
import android.os.Looper
import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

// Holds the executor that an emoji font load runs on.
class MetadataLoader(val authority: String) {
    val lock = Any()
    var executor: Executor? = null

    // Reading the font's metadata is emoji2's work, which this stand-in does not do.
    fun load(callback: LoadCallback) {
        callback.failed(UnsupportedOperationException("Emoji font metadata from $authority is not read here"))
    }
}

// Hands the load's outcome on and lets the loading executor's threads go.
class LoadCallback(val callback: EmojiCompat.MetadataRepoLoaderCallback, val executor: ThreadPoolExecutor) {
    fun failed(t: Throwable) {
        try {
            callback.onFailed(t)
        } finally {
            executor.shutdown()
        }
    }
}

// The deferred emoji load; there is no EmojiCompat instance here to load.
class EmojiLoadTask : Runnable {
    override fun run() {}
}

object AsyncHandlers {
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}

// A key press as the engine's keyboard manager describes it.
class KeyPress(val physicalKey: Long, val logicalKey: Long)
