// Stand-in for the Flutter engine's method channel types (MethodChannel, MethodCall, its handler
// and result), carried over the engine stand-in's BinaryMessenger.
package channel

import host.BinaryMessenger

class CallChannel(val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.nativeHandlers[name] = handler
    }

    // Sends a call to the Dart side; without a Dart handler on this channel it is not implemented.
    fun call(method: String, arguments: Any?, result: MethodResult?) {
        val handler = messenger.dartHandlers[name]
        if (handler == null) result?.notImplemented()
        else handler.onMethodCall(MethodCall(method, arguments), result ?: MethodResult.IGNORED)
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()

    companion object {
        // Where a caller wants no answer.
        val IGNORED = object : MethodResult {
            override fun success(result: Any?) {}
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
    }
}
