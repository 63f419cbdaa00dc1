// Stand-in for Firebase messaging: the messaging instance and the messaging service.
package com.google.firebase.messaging

import android.content.Intent

class FirebaseMessaging {
    /**
     * Starts false; Firebase enables auto-init by default unless the manifest turns it off.
     */
    var isAutoInitEnabled = false

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

// Messaging service; the plugin handles the message intents it is handed.
open class FirebaseMessagingService {
    open fun handleIntent(intent: Intent) {}
}
