// Stand-in for Firebase messaging and its Flutter plugin's generated types, under the names the
// app's code gives them: the messaging instance, a Pigeon message builder, the messaging service
// and emoji2's load callback.
package com.google.firebase.messaging

import android.content.Intent

class FirebaseMessaging {
    var isAutoInitEnabled = false
        private set

    fun i(enabled: Boolean) {
        isAutoInitEnabled = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun c(): FirebaseMessaging = instance
    }
}

// Fields of a Pigeon message as it is built: d name, e data collection flag, f options, g plugin constants.
class A_2(val size: Int) {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
}

// Messaging service; the plugin handles the message intents it is handed.
open class g_2 {
    open fun handleIntent(intent: Intent) {}
}

// Told when a load fails.
fun interface v_2 {
    fun Y(t: Throwable)
}
