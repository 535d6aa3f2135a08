package cardmodel

/**
 * A card number's digits, in groups of four.
 */
object CardNumberFormatter {
    /** The digits in groups of four: "1234567812345678" gives ["1234", "5678", "1234", "5678"]. */
    fun groups(number: String): List<String> = number.filter(Char::isDigit).chunked(4)

    /** The number as shown: its groups with a space between them. */
    fun format(number: String): String = groups(number).joinToString(" ")
}
