// Stand-in for FirebaseApp as the core plugin reads it.
package com.google.firebase

class FirebaseApp(val name: String?, val options: Map<String, String>?, private val dataCollection: Boolean?) {
    // An app here is never deleted, so it is always active.
    fun ensureActive() {}

    fun isDataCollectionEnabled(): Boolean? = dataCollection
}
