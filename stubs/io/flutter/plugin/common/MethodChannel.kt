// Stand-in for the Flutter engine's method channel types (MethodChannel, MethodCall, the handler
// and result), carried over the stand-in BinaryMessenger.
package io.flutter.plugin.common

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.nativeHandlers[name] = handler
    }

    // Sends a call to the Dart side; without a Dart handler on this channel it is not implemented.
    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        val handler = messenger.dartHandlers[name]
        if (handler == null) callback?.notImplemented()
        else handler.onMethodCall(MethodCall(method, arguments), callback ?: Result.IGNORED)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()

        companion object {
            // Where a caller wants no answer.
            val IGNORED = object : Result {
                override fun success(result: Any?) {}
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            }
        }
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * Non-map arguments give null here; Flutter's MethodCall throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
