// Stand-in for the Firebase core Flutter plugin's registry: answers with the constants of the
// plugins that registered (none do here).
package io.flutter.plugins.firebase.core

import app.di.executors.AppHandle
import tasks.CompletionSource

object FlutterFirebasePluginRegistry {
    private val plugins = HashMap<String, (AppHandle) -> Map<String, Any?>>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: AppHandle): CompletionSource {
        val task = CompletionSource()
        task.setResult(plugins.mapValues { (_, constants) -> constants(app) })
        return task
    }
}
