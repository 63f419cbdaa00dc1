// Stand-in for Play services' TaskCompletionSource: keeps the result or the exception it is
// given; Tasks.await waits for it.
package com.google.android.gms.tasks

import java.util.concurrent.CountDownLatch

class TaskCompletionSource {
    val done = CountDownLatch(1)
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    fun setResult(value: Any?) {
        result = value
        done.countDown()
    }

    fun setException(e: Exception) {
        exception = e
        done.countDown()
    }
}

object Tasks {
    // Waits for the task and returns its result, or throws its exception.
    @JvmStatic
    fun await(task: TaskCompletionSource): Any? {
        task.done.await()
        // Throws the exception itself; Play services wraps it in ExecutionException.
        task.exception?.let { throw it }
        return task.result
    }
}
