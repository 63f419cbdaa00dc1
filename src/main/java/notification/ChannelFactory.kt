package notification

import android.app.NotificationChannel
import android.app.NotificationManager

// Builds the notification channel that MainActivity registers for links sent by notification.
object ChannelFactory {
    const val CHANNEL_ID = "browser_links"
    const val CHANNEL_NAME = "Links"
    const val CHANNEL_DESCRIPTION = "Links opened from notifications"

    /**
     * Stays DEFAULT unless prepare() runs before create(). Once a channel is registered, the
     * system keeps its importance.
     */
    private var importance = NotificationManager.IMPORTANCE_DEFAULT

    // A link notification is meant to be seen at once, so the channel it goes to is high importance.
    fun prepare() {
        importance = NotificationManager.IMPORTANCE_HIGH
    }

    fun create(): NotificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)

    fun configure(channel: NotificationChannel) {
        channel.description = CHANNEL_DESCRIPTION
    }
}
