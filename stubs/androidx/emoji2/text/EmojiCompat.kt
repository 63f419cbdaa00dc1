// Stand-in for emoji2's EmojiCompat (served only as an .aar): the callback told when a load fails.
package androidx.emoji2.text

class EmojiCompat {
    /**
     * Only onFailed here; emoji2's callback also has onLoaded.
     */
    fun interface MetadataRepoLoaderCallback {
        fun onFailed(throwable: Throwable)
    }
}
