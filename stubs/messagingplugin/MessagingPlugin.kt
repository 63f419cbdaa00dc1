// Stand-in for the Firebase messaging Flutter plugin and its auto-init answer.
package messagingplugin

import com.google.firebase.messaging.FirebaseMessaging

class MessagingPlugin

class AutoInitResult(val plugin: MessagingPlugin, val messaging: FirebaseMessaging)
