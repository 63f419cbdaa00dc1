// Stand-in for emoji2's EmojiCompatInitializer (served only as an .aar); used only as a type.
package androidx.emoji2.text

class EmojiCompatInitializer
