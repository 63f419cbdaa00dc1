// Stand-in for emoji2's background font loader configuration: the context to look providers up in.
package fontconfig

import android.content.Context

class FontLoaderConfig(val source: Context)
