// Stand-in for the engine's binary messenger: carries method calls in-process, by channel name,
// both ways.
package io.flutter.plugin.common

class BinaryMessenger {
    // Registered by native code through MethodChannel.setMethodCallHandler.
    val nativeHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    // Registered by the Dart side; native MethodChannel.invokeMethod reaches these.
    val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    // A call made by the Dart side on a channel.
    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        nativeHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
