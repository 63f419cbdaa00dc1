// Stand-in for the Firebase core Flutter plugin's app snapshot and options types.
package coreplugin

class AppOptions(val values: Map<String, String>)

class AppSnapshot {
    var name: String? = null
    var options: AppOptions? = null
    var automaticDataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<*, *>? = null

    // Holds the fields as they are read, before the snapshot is built.
    class Builder {
        var name: String? = null
        var options: AppOptions? = null
        var automaticDataCollectionEnabled: Boolean? = null
        var pluginConstants: Map<*, *>? = null
    }
}

object CorePlugin {
    fun toOptions(options: Map<String, String>?): AppOptions? = options?.let { AppOptions(HashMap(it)) }
}
