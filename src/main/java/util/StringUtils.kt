package util

object StringUtils {
    @JvmStatic
    fun concat(first: String?, second: String?): String = first + second
}
