// Stand-in for the Firebase core Flutter plugin's registry: answers with the constants of the
// plugins that registered (none do here).
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

object FlutterFirebasePluginRegistry {
    private val plugins = HashMap<String, (FirebaseApp) -> Map<String, Any?>>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): TaskCompletionSource {
        val task = TaskCompletionSource()
        task.setResult(plugins.mapValues { (_, constants) -> constants(app) })
        return task
    }
}
