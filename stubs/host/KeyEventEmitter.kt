// Stand-in for the Flutter engine's key event channel: sends a key event to the Dart side.
package host

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class KeyEventEmitter(val messenger: BinaryMessenger) {
    fun sendKeyEvent(isDown: Boolean, physicalKey: Long, logicalKey: Long, timeStamp: Long) {
        val event = mapOf("physicalKey" to physicalKey, "logicalKey" to logicalKey, "timeStamp" to timeStamp)
        MethodChannel(messenger, "flutter/keydata").invokeMethod(if (isDown) "down" else "up", event, null)
    }
}
