package ir.alriria.hesab.data

import java.math.BigDecimal
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Persian-digit formatting for amounts, counts and Jalali dates.
 */
object PersianFormat {
    private const val DIGITS = "۰۱۲۳۴۵۶۷۸۹"

    // Replaces ASCII digits with Persian ones and "." with the Persian decimal mark.
    private fun persianDigits(text: String): String = buildString {
        text.forEach { c ->
            when (c) {
                in '0'..'9' -> append(DIGITS[c - '0'])
                '.' -> append('٫')
                else -> append(c)
            }
        }
    }

    // Replaces Persian and other Unicode digits with ASCII ones, so typed amounts parse.
    fun latinDigits(text: String): String = text.map { if (it.isDigit()) '0' + it.digitToInt() else it }.joinToString("")

    // Whole number with "٬" between thousands, e.g. -1234567 -> "-۱٬۲۳۴٬۵۶۷".
    private fun grouped(value: Long): String {
        val digits = abs(value).toString().reversed().chunked(3).joinToString("٬").reversed()
        return (if (value < 0) "-" else "") + persianDigits(digits)
    }

    /**
     * Rounds to a whole number, e.g. 1250000.4 -> "۱٬۲۵۰٬۰۰۰ تومان".
     */
    fun toman(amount: Double, withUnit: Boolean = true): String {
        val text = grouped(amount.roundToLong())
        return if (withUnit) "$text تومان" else text
    }

    /**
     * No unit and at most one decimal, e.g. 1500000 -> "۱٫۵ میلیون", 250000 -> "۲۵۰ هزار",
     * 750 -> "۷۵۰".
     */
    fun shortToman(amount: Double): String {
        val size = abs(amount)
        return when {
            size >= 1_000_000_000 -> "${number(oneDecimal(amount / 1_000_000_000))} میلیارد"
            size >= 1_000_000 -> "${number(oneDecimal(amount / 1_000_000))} میلیون"
            size >= 1_000 -> "${number(oneDecimal(amount / 1_000))} هزار"
            else -> toman(amount, withUnit = false)
        }
    }

    private fun oneDecimal(value: Double): Double = (value * 10).roundToLong() / 10.0

    fun number(value: Int): String = persianDigits(value.toString())

    /**
     * A whole value drops its ".0", e.g. 12.0 -> "۱۲", 2.5 -> "۲٫۵".
     */
    fun number(value: Double): String =
        persianDigits(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString())

    /**
     * "2026-12-16" -> "۱۴۰۵/۰۹/۲۵". Text that is not a valid yyyy-MM-dd date comes back unchanged.
     */
    fun isoToJalali(iso: String): String {
        val date = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
        val gy = date.year
        val gm = date.monthValue
        val gd = date.dayOfMonth
        // Day count from a fixed origin, then split into 33-year, 4-year and single-year cycles.
        val monthStart = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The first six months have 31 days, the rest 30 (Esfand 29 or 30).
        val jm: Int
        val jd: Int
        if (days < 186) {
            jm = 1 + days / 31
            jd = 1 + days % 31
        } else {
            jm = 7 + (days - 186) / 30
            jd = 1 + (days - 186) % 30
        }
        return persianDigits("$jy/${jm.toString().padStart(2, '0')}/${jd.toString().padStart(2, '0')}")
    }

    fun todayIso(): String = LocalDate.now().toString()

    /**
     * Plain-text receipt: header, one "name: qty × price = total" line per cart line, final total
     * and footer, joined by "\n".
     */
    fun buildReceiptText(
        shopName: String,
        statusText: String,
        partyName: String,
        cartItems: List<CartLine>,
        finalTotal: Double,
        footer: String,
    ): String {
        val separator = "------------------------------"
        val lines = mutableListOf(shopName, "وضعیت: $statusText", "طرف حساب: $partyName", separator)
        cartItems.forEach { line ->
            lines += "${line.product.name}: ${number(line.quantity)} × ${toman(line.customPrice)} = ${toman(line.lineTotal)}"
        }
        lines += separator
        lines += "مبلغ نهایی: ${toman(finalTotal)}"
        lines += footer
        return lines.joinToString("\n")
    }
}
