package com.tellalor.app

import io.flutter.plugin.common.MethodChannel

// What the handler answered, as the Dart side would see it.
class RecordingResult : MethodChannel.Result {
    val calls = ArrayList<List<Any?>>()
    override fun success(result: Any?) { calls.add(listOf("success", result)) }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        // Only the message is kept, so tests assert on messages such as UNAVAILABLE, not on codes.
        calls.add(listOf("error", errorMessage))
    }
    override fun notImplemented() { calls.add(listOf("notImplemented")) }
}
