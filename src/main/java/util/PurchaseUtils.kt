package util

/**
 * String tests shared by the purchase, font, share and binding code.
 */
object PurchaseUtils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** A purchase counts as made when its token is there. */
    @JvmStatic
    fun isPurchased(purchaseToken: String?): Boolean = isNotEmpty(purchaseToken)

    /** True when the text is a whole number. */
    @JvmStatic
    fun isLong(text: String?): Boolean = text?.toLongOrNull() != null

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun contains(text: String, part: String): Boolean = text.contains(part)

    @JvmStatic
    fun join(vararg parts: Any?): String = parts.joinToString("")

    /** True when this MIME type is the given one, letter case aside. */
    @JvmStatic
    fun String?.sameMime(mime: String): Boolean = this.equals(mime, ignoreCase = true)
}
