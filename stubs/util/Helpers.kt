// Stand-in for emoji2's default font provider lookup.
package util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import app.startup.MetadataLoader

object Helpers {
    class FontProvider(val loader: MetadataLoader)

    // The first system-installed content provider that serves emoji fonts; null when there is none.
    @JvmStatic
    fun findFontProvider(context: Context): FontProvider? {
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        return FontProvider(MetadataLoader(provider.authority))
    }
}
