// Stand-in for the Flutter engine host (FlutterActivity, its delegate, engine, Dart executor and
// binary messenger). The Dart side is not here: whoever plays it uses BinaryMessenger directly.
package host

import android.app.Activity
import android.os.Bundle
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult

open class EngineActivity : Activity() {
    val delegate = EngineDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.engine = Engine()
    }
}

class EngineDelegate {
    var engine: Engine? = null
}

class Engine {
    val executor: DartExecutor? = DartExecutor()
}

class DartExecutor {
    val messenger: BinaryMessenger? = BinaryMessenger()
}

// Carries method calls in-process, by channel name, both ways.
class BinaryMessenger {
    // Registered by native code through CallChannel.setMethodCallHandler.
    val nativeHandlers = HashMap<String, MethodCallHandler>()
    // Registered by the Dart side; native CallChannel.call reaches these.
    val dartHandlers = HashMap<String, MethodCallHandler>()

    // A call made by the Dart side on a channel.
    fun callFromDart(channel: String, call: MethodCall, result: MethodResult) {
        nativeHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
