/*
 * Fetches a context's notification system service, returned untyped as Any?.
 */
package services

import android.content.Context

object ServiceAccess {
    fun notificationManager(context: Context): Any? = context.getSystemService(Context.NOTIFICATION_SERVICE)
}
