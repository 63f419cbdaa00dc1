// Stand-in for Play services' TaskCompletionSource: keeps the result or the error it is given.
package tasks

import java.util.concurrent.CountDownLatch

class CompletionSource {
    val done = CountDownLatch(1)
    var result: Any? = null
        private set
    var error: Exception? = null
        private set

    fun setResult(value: Any?) {
        result = value
        done.countDown()
    }

    fun setError(e: Exception) {
        error = e
        done.countDown()
    }
}
